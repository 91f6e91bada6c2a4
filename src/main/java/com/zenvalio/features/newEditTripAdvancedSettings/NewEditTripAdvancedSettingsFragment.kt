/*
 * Shows a trip's advanced settings, reached with a trip passed through navigation arguments. Three
 * switches write flags into NewEditTripViewModel, and six rows open web pages for other settings,
 * built from the trip id. The save icon and the back button both end in saveAndReturn, which sends
 * the current flags to the previous screen as a fragment result and navigates back. onCreateView
 * builds the header, switches and rows, and onResume registers the back handler.
 */
package com.zenvalio.features.newEditTripAdvancedSettings

import appbar.IconResource
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import app.ui.actionbar.ActionBarHelper
import com.zenvalio.R
import com.zenvalio.features.webView.WebViewLauncher
import app.ui.binding.SettingsItemsBinding
import app.ui.fragments.BaseFragment
import navargs.NewEditTripNavArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.trip2.NewEditTripViewModel

class NewEditTripAdvancedSettingsFragment : BaseFragment(true) {
    private lateinit var binding: SettingsItemsBinding
    private var backCallback: OnBackPressedCallback? = null
    /**
     * The trip from the navigation arguments is the Koin parameter for the view model, and
     * getState is read again on each use, so every read sees the latest updateSettings call.
     */
    private val viewModel: NewEditTripViewModel by viewModel {
        parametersOf(navArgs<NewEditTripNavArgs>().value.trip)
    }

    /**
     * The view model that holds the switch state is also this screen's app bar provider.
     */
    override fun getAppBarProvider(): NewEditTripViewModel {
        return this.viewModel
    }

    /**
     * Nothing is stored here. The flags go under request key "1124" to whichever screen listens
     * for it, and they are read at call time, so they include every switch change. A null flag
     * goes into the bundle as null, while the switches show null as off.
     */
    private fun saveAndReturn() {
        setFragmentResult(
            "1124",
            bundleOf(
                "com.zenvalio.map.EXTRA_ROUTE" to viewModel.getState().isRoute,
                "com.zenvalio.map.EXTRA_COUNT_DAYS" to viewModel.getState().isCountDaysEnabled,
                "com.zenvalio.map.EXTRA_COMMENTS_DISABLED" to viewModel.getState().areCommentsDisabled
            )
        )
        // The result is set before navigating back, so it is already there when the previous
        // screen comes back.
        navigator.navigateBack()
    }

    private fun setupSwitchListeners() {
        // Each switch passes only its own named argument to updateSettings.
        binding.tripRouteSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            viewModel.updateSettings(isRoute = isChecked)
        }
        binding.tripCountDaysSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            viewModel.updateSettings(isCountDaysEnabled = isChecked)
        }
        binding.tripCommentsDisabledSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            viewModel.updateSettings(areCommentsDisabled = isChecked)
        }
        // Null counts as off. The listeners are already attached, so a switch that flips here
        // writes the same value back through updateSettings.
        setSwitchState(binding.tripRouteSwitch, viewModel.getState().isRoute == true)
        setSwitchState(binding.tripCountDaysSwitch, viewModel.getState().isCountDaysEnabled == true)
        setSwitchState(binding.tripCommentsDisabledSwitch, viewModel.getState().areCommentsDisabled == true)
    }

    private fun registerBackCallback() {
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed. Each
        // onResume replaces the previous one.
        backCallback?.remove()
        // The callback starts enabled, so while this view exists a back press saves the flags and
        // returns instead of doing the default back navigation.
        dispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                saveAndReturn()
            }
        }.also { backCallback = it })
    }

    private fun openCategories() {
        // Without a trip id no page URL can be built, so tapping the row does nothing.
        if (viewModel.getState().tripId == null) {
            return
        }
        // Categories is the only page opened with javascriptBackButton set to true.
        openWebPage(
            "https://trips.example/account/trips/" + viewModel.getState().tripId + "/categories",
            getString(R.string.enable_and_disable_and_reorder_categories),
            withAppApiAccessToken = true,
            javascriptBackButton = true
        )
    }

    private fun openDistanceUnits() {
        val tripId = viewModel.getState().tripId
        if (tripId == null) {
            return
        }
        val title = getString(R.string.advanced_settings_entry_distance_units)
        val url =
            "https://trips.example/account/trips/" + tripId + "/settings/distance-units"
        openWebPage(
            url,
            title,
            withAppApiAccessToken = true,
            javascriptBackButton = false
        )
    }

    private fun openExcludeFollowers() {
        val tripId = viewModel.getState().tripId
        if (tripId == null) {
            return
        }
        // The privacy value is added to the query as it is; if it is null, string concatenation
        // writes the word null.
        val privacy = viewModel.getState().tripPrivacy
        val title = getString(R.string.exclude_followers)
        val url =
            "https://trips.example/account/trips/" + tripId + "/settings/exclude-followers?privacy=" + privacy
        openWebPage(
            url,
            title,
            withAppApiAccessToken = true,
            javascriptBackButton = false
        )
    }

    private fun openGpxImport() {
        val tripId = viewModel.getState().tripId
        if (tripId == null) {
            return
        }
        val url =
            "https://trips.example/account/trips/" + tripId + "/settings/gpx-import"
        // This page is opened with no title, unlike the rows that use a string resource.
        openWebPage(
            url,
            null,
            withAppApiAccessToken = true,
            javascriptBackButton = false
        )
    }

    private fun openDistance() {
        val tripId = viewModel.getState().tripId
        if (tripId == null) {
            return
        }
        val title = getString(R.string.distance_between_footprints)
        val url =
            "https://trips.example/account/trips/" + tripId + "/settings/distance"
        openWebPage(
            url,
            title,
            withAppApiAccessToken = true,
            javascriptBackButton = false
        )
    }

    private fun openTracker() {
        val tripId = viewModel.getState().tripId
        if (tripId == null) {
            return
        }
        val url =
            "https://trips.example/account/trips/" + tripId + "/settings/tracker"
        // This page is opened with no title, like the GPX import page.
        openWebPage(
            url,
            null,
            withAppApiAccessToken = true,
            javascriptBackButton = false
        )
    }

    private fun setupActionBar() {
        // The header gets a save icon and the advanced settings title, and tapping the icon runs
        // saveAndReturn, the same as pressing back.
        viewModel.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.includedHeader.appBar
            )
        ).applyActionBarConfig(
            IconResource(R.drawable.vec_t_save_selector),
            getString(R.string.advanced_settings)
        ) { saveAndReturn() }
        // The save icon's word (the app bar's navigation word).
        binding.includedHeader.appBar.findViewById<TextView>(R.id.nav_label).setText(R.string.button_save)
    }

    /**
     * Each row opens its own web page; every one of those methods checks for a trip id first.
     */
    private fun setupClickListeners() {
        binding.gpxImportRow.setOnClickListener { openGpxImport() }
        binding.trackerRow.setOnClickListener { openTracker() }
        binding.distanceUnitsRow.setOnClickListener { openDistanceUnits() }
        binding.distanceRow.setOnClickListener { openDistance() }
        binding.excludeFollowersRow.setOnClickListener { openExcludeFollowers() }
        binding.categoriesRow.setOnClickListener { openCategories() }
    }

    private fun setSwitchState(switch: SwitchCompat, isChecked: Boolean) {
        // Setting isChecked runs the change listener only when the value changes, so setting a
        // switch to the state it already has does not call updateSettings.
        switch.isChecked = isChecked
    }

    /**
     * Puts the token flag, title and JavaScript back-button flag into AdditionalWebViewData, then
     * opens the URL through the main activity.
     */
    fun openWebPage(
        url: String,
        title: String?,
        withAppApiAccessToken: Boolean,
        javascriptBackButton: Boolean
    ) {
        val data = WebViewLauncher.AdditionalWebViewData(
            withAppApiAccessToken,
            title,
            javascriptBackButton = javascriptBackButton
        )
        WebViewLauncher(mainActivity, url).openInWebView(data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // binding is lateinit and each setup method below reads it, so it must be assigned before
        // they run.
        binding = SettingsItemsBinding.inflate(inflater, container, false)

        setupActionBar()
        setupSwitchListeners()
        setupClickListeners()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The back handler is registered here instead of in onCreateView, so each time the screen
        // resumes it gets a new callback tied to the current view.
        registerBackCallback()
    }
}
