/*
 * Runs a five-page onboarding tour in a ViewPager that advances itself, with buttons to start or
 * skip. onResume starts the auto-advance timer on a main-looper handler and sends logged-in users
 * on to the main screen; onPause cancels the timer. The page listener starts the selected page's
 * animation and stops the previous one. pagerRunnable is shared by startAutoScroll and
 * stopAutoScroll, and is first assigned in onResume, which comes before any onPause.
 */
package com.zenvalio.features.home

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import appbar.MapGestures
import com.zenvalio.R
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.ui.MainActivity
import app.ui.fragments.BaseFragment
import app.ui.binding.OnboardingBinding2
import app.liststate.ListStateViewModel
import app.data.repository.DatabaseManager
import app.onboarding.OnboardingFragment

class HomeFragment : BaseFragment(true) {
   companion object {}

   override val screenName = "home"
   private val handler = Handler(Looper.getMainLooper())
   private lateinit var pagerRunnable: Runnable

   private lateinit var binding: OnboardingBinding2
   private val viewModel: ListStateViewModel by viewModels()
   override fun getAppBarProvider(): ListStateViewModel = viewModel

   /**
    * The passed color and isLight are ignored: the status bar always uses colorPrimaryDark with
    * light set to true.
    */
   override fun setStatusBar(
      @ColorInt color: Int,
      isLight: Boolean
   ) {
      super.setStatusBar(
         ContextCompat.getColor(
            requireContext(),
            R.color.colorPrimaryDark
         ), true
      )
   }

   override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View {
      binding = OnboardingBinding2.inflate(inflater, container, false)

      binding.nextButton.setOnClickListener {
         navigator.navigateToStart()
      }
      // The app bar setup needs mainActivity, so it is skipped when another activity hosts this
      // fragment.
      if (activity !is MainActivity) return binding.root

      getAppBarProvider().mergeAppBarConfigurator(
         ActionBarHelper(
            mainActivity,
            null
         ).apply { applyActionBarConfig(MapGestures()) }
      )
      return binding.root
   }


   override fun onPause() {
      super.onPause()
      stopAutoScroll()
   }

   override fun onResume() {
      super.onResume()
      startAutoScroll()

      if (!DatabaseManager.getInstance().isLoggedOut()) {
         navigator.navigateToMain()
      }
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      val pager = binding.pager
      val adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
         override fun getCount(): Int {
            // Five pages, so the last index is 4, the value the auto-scroll runnable stops at.
            return 5
         }

         override fun getItem(position: Int): OnboardingFragment {
            return OnboardingFragment.newInstance(position)
         }
      }
      pager.adapter = adapter
      pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
         // Holds the page whose animation is running; it starts at 0 to match startFirstTour.
         private var lastPosition = 0
         override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
         // instantiateItem hands back the page fragment the adapter already holds for that
         // position, or creates it.
         override fun onPageSelected(position: Int) {
            (pager.adapter?.instantiateItem(binding.pager, position) as OnboardingFragment).startAnimation()
            if (!isFragmentActive()) return
            if (lastPosition != position) {
               (pager.adapter?.instantiateItem(binding.pager, lastPosition) as OnboardingFragment).stopAnimation()
               lastPosition = position
            }
         }

         override fun onPageScrollStateChanged(state: Int) {
            // A drag cancels auto-scroll until the next onResume starts it again.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) stopAutoScroll()
         }
      })
      // Deferred with post so page 0 is started after the adapter has been attached and laid out.
      pager.post { startFirstTour(pager, binding) }
      binding.skipButton.setOnClickListener {
         navigator.navigateToSkip()
      }
   }

   private fun startFirstTour(pager: ViewPager, binding: OnboardingBinding2) {
      (pager.adapter?.instantiateItem(binding.pager, 0) as OnboardingFragment).startAnimation()
   }

   /**
    * Advances the tour pages automatically until the last page is reached.
    */
   private fun startAutoScroll() {
      // A new runnable is built on each resume. The first advance comes after 7.5 s and then one
      // every 4 s, so page 4 is reached at 19.5 s and the next run stops there.
      pagerRunnable = object : Runnable {
         override fun run() {
            // If the fragment is no longer active, it cancels itself instead of moving the pager.
            if (!isFragmentActive()) {
               stopAutoScroll()
               return
            }

            if (binding.pager.currentItem == 4) {
               handler.removeCallbacks(this)
            } else {
               binding.pager.currentItem = binding.pager.currentItem + 1
               handler.postDelayed(this, 4000)
            }
         }
      }
      handler.postDelayed(pagerRunnable, 7500)
   }

   private fun stopAutoScroll() {
      handler.removeCallbacks(pagerRunnable)
   }


}
