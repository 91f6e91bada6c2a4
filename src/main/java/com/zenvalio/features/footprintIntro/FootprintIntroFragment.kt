package com.zenvalio.features.footprintIntro

import app.ui.actionbar.ActionBarHelper
import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.NavOptions
import androidx.preference.PreferenceManager
import appbar.IconResource
import com.zenvalio.R
import app.liststate.ListStateViewModel
import androidx.fragment.app.viewModels
import app.ui.fragments.BaseFragment
import app.ui.binding.ButtonPanelBinding
import app.data.repository.DatabaseManager
import java.util.Calendar

/**
 * Screen displayed before the first footprint is taken.
 */
class FootprintIntroFragment : BaseFragment(true) {
   companion object {

      /**
       * Determines if the footprint intro should be displayed. It is shown at most once per day
       * while the user has no footprints; showing it records the current time.
       * @return Whether to show the footprint intro
       */
      fun shouldShowIntro(context: Context): Boolean {
         // Both synced and offline footprints must be absent. Either one means the user already
         // has a footprint.
         if (DatabaseManager.getInstance().getCurrentUser().footprintCount == 0 && !DatabaseManager.getInstance().hasOfflineFootprints()) {

            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            val lastIntro = preferences.getLong("com.zenvalio.app.SHARED_PREF_LAST_FOOTPRINT_INTRO.", 0)

            val currentCal = Calendar.getInstance()
            // Shown again only after more than one full day has passed. A missing key reads as 0,
            // so the first check passes. Example: last shown at 10:00 yesterday means it shows at
            // 10:01 today but not at 09:59.
            if (lastIntro < (currentCal.timeInMillis - DateUtils.DAY_IN_MILLIS)) {
               // The time is saved before returning true, so a positive check counts as a display.
               // A second call the same day returns false.
               preferences.edit()
                     .putLong("com.zenvalio.app.SHARED_PREF_LAST_FOOTPRINT_INTRO.", currentCal.timeInMillis)
                     .apply()

               return true
            }
         }
         return false
      }
   }


   private lateinit var binding: ButtonPanelBinding
   private val viewModel: ListStateViewModel by viewModels()

   override fun getAppBarProvider(): ListStateViewModel = viewModel
   override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {
      // Inflate the layout for this fragment
      binding = ButtonPanelBinding.inflate(layoutInflater)

      getAppBarProvider().mergeAppBarConfigurator(
         ActionBarHelper(
            mainActivity, binding.headerBinding.appBar
         )
      ).applyActionBarConfig(IconResource(R.drawable.ic_footprint_counter_1))

      registerBackHandler()
      initListeners()

      return binding.root
   }

   private fun initListeners() {
      binding.actionButton.setOnClickListener {
         showIntroOrNavigate()
      }
   }

   /**
    * Navigates to the next screen if there are no pending footprints; otherwise navigates
    * with everything up to and including the main fragment popped from the back stack.
    */
   private fun showIntroOrNavigate() {

      val pendingFootprints = DatabaseManager.getInstance().getCurrentUser().pendingFootprints
      // A null list is treated the same as an empty one.
      if (pendingFootprints == null || pendingFootprints.size == 0) {
         navigator.navigateNext()
      } else {
         navigator.navigateWithOptions(showFooterContent = true) { builder ->
            applyNavOptions(builder)
         }
      }
   }

   private fun applyNavOptions(builder: NavOptions.Builder): NavOptions.Builder {
      return builder.apply {
         // The inclusive pop removes the main fragment and every entry above it before navigating.
         setPopUpTo(R.id.nav_main_fragment, true)
      }
   }

   private fun registerBackHandler() {
      // Bound to viewLifecycleOwner, so the callback is dropped when the view is destroyed.
      mainActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner,
         object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
               // Any exception from navigateBack is caught, so a back press here does not
               // propagate it.
               try {
                  navigator.navigateBack()
               } catch (e: Exception) {
                  "onBackPressHandler: $e"
               }
            }
         }
      )
   }
}
