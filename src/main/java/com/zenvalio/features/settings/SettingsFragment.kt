package com.zenvalio.features.settings

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.zenvalio.R
import app.ui.binding.FragmentContainerBinding
import app.ui.fragments.BaseFragment
import app.liststate.ListStateViewModel
import app.navigation.MainNavigator
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.prefs.PreferenceChangeEvent
import java.util.prefs.PreferenceChangeListener
import toolbar.Polyline

/**
 * Settings host. Hosts a PreferenceFragmentCompat and opens preference
 * sub-pages in the same container.
 */
class SettingsFragment : BaseFragment(true), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback, PreferenceChangeListener {

    override val appBarProvider: ListStateViewModel by viewModel()
    private lateinit var binding: FragmentContainerBinding

    private fun addPreferenceFragment(savedInstanceState: Bundle?) {
        // On restore, the fragment manager re-creates the child fragment itself, so replacing it
        // here would discard the restored one.
        if (savedInstanceState != null) return

        // Host the preference fragment in the container
        childFragmentManager.beginTransaction().replace(R.id.fragment_container, MapStylePreferenceFragment()).commit()
    }

    private fun setupToolbar() {
        val self: ListStateViewModel = appBarProvider
        val actionBarHelper = ActionBarHelper(
            mainActivity,
            binding.headerBinding.appBarLayout,
        )
        actionBarHelper.applyConfigDefaults(
            Polyline(R.drawable.ic_back_24),
            title = requireContext().getString(R.string.settings),
        )
        self.mergeAppBarConfigurator(actionBarHelper)
    }

    /**
     * Handle preference clicks to navigate to sub-pages within the fragment container.
     */
    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val args = pref.extras
        // The library invokes this callback only for preferences that declare a fragment class, so
        // the non-null assertion holds here.
        val fragment = childFragmentManager.fragmentFactory.instantiate(
            requireContext().classLoader,
            pref.fragment!!,
        )
        // extras creates an empty Bundle when none is set, so the sub-page always receives
        // non-null arguments.
        fragment.arguments = args
        // Set the calling preference fragment as the target to receive results from the sub-fragment
        fragment.setTargetFragment(caller, 0)

        // The sub-page takes the place of the list in the same container. The back-stack entry
        // lets Back bring the list back.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .addToBackStack(null) // adding to back stack allows back navigation
            .commit()
        // Returning true tells the preference library that navigation was handled here.
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentContainerBinding.inflate(inflater)
        // This must follow inflation because the toolbar setup reads binding.headerBinding.
        setupToolbar()
        addPreferenceFragment(savedInstanceState)
        return binding.mainContainer
    }

    override fun preferenceChange(preferenceChangeEvent: PreferenceChangeEvent) {
    }

    /**
     * Preference fragment whose "map_style_preference" entry is handled by the
     * navigation service when clicked. It takes no constructor arguments, so the fragment manager
     * can re-create it on restore; the navigation service is the hosting settings screen's.
     */
    class MapStylePreferenceFragment : PreferenceFragmentCompat() {

        private val navigationService: MainNavigator get() = (requireParentFragment() as SettingsFragment).navigator

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // Add the settings preferences from XML
            addPreferencesFromResource(R.xml.settings_pref)

            // When this preference is clicked, hand over to the navigation service

            val pref = findPreference<Preference>("map_style_preference")
            // Returning true consumes the click, so the preference's default click handling does
            // not run.
            pref?.setOnPreferenceClickListener { _ ->
                navigationService.openDrawer()
                true
            }
        }
    }
}
