/*
 * Shows the tracker settings page for one trip, taken from the navigation arguments, and lets the
 * user switch location tracking on or off, open the trip editor, delete the trip or open help.
 * Every action reads the trip from the view model's state, while tracking itself is driven through
 * the shared TravelTracker instance. Turning the switch on runs a chain of permission requests and
 * dialogs, then a location services check, then an optional choice of start date, and finally
 * startTracking; permission results re-enter that chain through onRequestPermissionsResult. The
 * dialog field keeps the most recent of the page's own dialogs so a newer one can hide it and
 * onStop can cancel it.
 */
package com.zenvalio.features.newTripTracker

import actionbar.AppBarConfigurator
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import args.ArgsViewModel
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.features.webView.WebViewLauncher
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.binding.SettingsPageBinding
import app.ui.fragments.BaseFragment
import appbar.IconResource
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import app.navigation.ResultListener
import app.prisalia.NewTripTrackerViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.data.repository.DatabaseManager
import routes.TripEditorRoute
import tracker.TrackerViewModelFactory
import app.travel.TravelTracker

class NewTripTrackerFragment : BaseFragment(true) {

    // Views
    private lateinit var binding: SettingsPageBinding

    // Dialog
    private var dialog: AlertDialog? = null

    // Snackbar
    private var snackbar: Snackbar? = null
    /**
     * Koin builds the view model with the trip from the navigation arguments, so the state's trip
     * is the one this page was opened for.
     */
    private val viewModel: NewTripTrackerViewModel by viewModel {
        parametersOf(navArgs<ArgsViewModel>().value.trip)
    }

    /**
     * Returns the same view model as the viewModel property, and every method here reads the
     * current trip through it.
     */
    override fun getAppBarProvider(): NewTripTrackerViewModel = viewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SettingsPageBinding.inflate(inflater)

        // Set up the app bar
        setupAppBarLayout()

        // Set initial selected page indicator
        setInitialSelection()

        // Set up click listeners
        setupClickListeners()
        // The callback is tied to viewLifecycleOwner, so it is removed when the view is destroyed
        // and does not pile up when the view is recreated.
        registerBackHandler()

        return binding.getRoot()
    }

    private fun setupAppBarLayout() {
        val viewModel = getAppBarProvider()
        val activity = mainActivity
        val appBarLayout = binding.headerBinding.appBar

        // The up button, with its word, leads where Back leads: the trip screen.
        viewModel.mergeAppBarConfigurator(AppBarConfigurator(activity, appBarLayout))
            .applyActionBarConfig(IconResource(R.drawable.ic_arrow_back), showUpArrow = true, onNavigationClick = ::navigateToTripScreen)
    }

    private fun setInitialSelection() {
        // Marks the second indicator position as selected if the indicator counts from zero, or
        // the first if it counts from one.
        binding.pageIndicator.setSelected(1)
    }

    private fun setupClickListeners() {
        // Fires for both user taps and programmatic changes; onTrackerSwitchChanged tells them
        // apart.
        binding.toggleSwitch.setOnCheckedChangeListener { buttonView, isChecked -> onTrackerSwitchChanged(buttonView, isChecked) }

        binding.iconImage.setOnClickListener { view -> onHelpClicked(view) }
        // The help icon's word beside it opens the help page too.
        binding.root.findViewById<View>(R.id.iconImageLabel).setOnClickListener { view -> onHelpClicked(view) }

        binding.actionButton.setOnClickListener { view -> onStartTripClicked(view) }

        // Tapping the title stops tracking of this trip, if it is the active one, and then opens
        // the editor.
        binding.titleText.setOnClickListener { view -> onStopTripClicked(view) }

        binding.contentRow.setOnClickListener { view -> onDeleteTripClicked(view) }
    }


    /**
     * Always updates the button text first, even for programmatic changes, and only then acts if
     * the user pressed the switch. This keeps setSwitchChecked and refreshTrackerSwitch from
     * starting or stopping tracking by themselves. Unchecking stops the tracker only when it is
     * tracking this trip. Checking while another trip is being tracked shows an error and reverts
     * the switch. Any other check starts the permission chain.
     */
    private fun onTrackerSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        binding.actionButton.setText(if (isChecked) R.string.button_stop_trip else R.string.start_trip)
        if (!buttonView.isPressed) return

        val trackerInstance = TravelTracker.getInstance()
        if (!isChecked) {
            if (trackerInstance.isActiveTrip(getAppBarProvider().getState().trip.id)) {
                stopTracking()
            }
        } else if (trackerInstance.isTrackerActive() &&
            !TravelTracker.getInstance().isActiveTrip(getAppBarProvider().getState().trip.id)
        ) {
            showErrorDialog(getString(R.string.tracker_active_title), getString(R.string.tracker_active_message), getString(R.string.got_it))
            // Reverts the switch because only one trip can be tracked here at a time; if this
            // re-enters the listener, the unchecked branch finds this trip inactive and stops
            // nothing.
            setSwitchChecked(binding.toggleSwitch, false)
        } else {
            startTrackingIfPermitted()
        }
    }

    private fun onHelpClicked(view: View) {
        openHelpPage()
    }

    private fun onStartTripClicked(view: View) {
        startTripActivity()
    }

    private fun onStopTripClicked(view: View) {
        stopTrackingAndEdit()
    }

    private fun onDeleteTripClicked(view: View) {
        deleteTrip()
    }

    private fun registerBackHandler() {
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateToTripScreen()
                }
            }
        )
    }

    /**
     * An empty result array, as when the request is interrupted, changes nothing and leaves the
     * switch as it is. Only the first result is checked, so for the fine-plus-coarse request the
     * fine location result decides.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            REQUEST_FOREGROUND_LOCATION -> {
                if (grantResults.isNotEmpty()) {
                    when (grantResults[0]) {
                        // With foreground access granted, showLocationRationale runs again; on Q
                        // and above it now finds fine location held and goes on to ask for
                        // background access.
                        PackageManager.PERMISSION_GRANTED -> showLocationRationale()
                        else -> showPermissionSnackbar()
                    }
                }
            }
            REQUEST_BACKGROUND_LOCATION -> {
                if (grantResults.isNotEmpty()) {
                    when (grantResults[0]) {
                        // Goes back through startTrackingIfPermitted, so the location services and
                        // start date checks still run before tracking starts.
                        PackageManager.PERMISSION_GRANTED -> startTrackingIfPermitted()
                        else -> showPermissionSnackbar()
                    }
                }
            }
        }
    }

    /**
     * Request all location permissions required by the app.
     */
    private fun showLocationRationale() {
        // Before Q there is no separate background permission, so one explanation dialog asks for
        // fine and coarse location under the background code, and a grant leads straight to
        // startTrackingIfPermitted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Build an AlertDialog for pre-Q devices
            val permissionDialog = AlertDialog.Builder(requireContext()).create().apply {
                setView(this@NewTripTrackerFragment.layoutInflater.inflate(R.layout.activity_tracking_permission, null))
                setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok)) { _, _ ->
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                        REQUEST_BACKGROUND_LOCATION
                    )
                }
                // Cancelling rather than dismissing makes the cancel listener below run, so the
                // switch turns off.
                setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel_string)) { dialog, _ -> dialog.cancel() }
                setOnShowListener {
                    // Bold the OK button
                    getButton(DialogInterface.BUTTON_POSITIVE).apply {
                        setTypeface(typeface, Typeface.BOLD)
                    }
                }
                setOnCancelListener { setSwitchChecked(binding.toggleSwitch, false) }
            }
            permissionDialog.show()
        } else {
            // Android Q and above
            val hasFineLoc = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            // On Q and above, foreground location must be granted before background location can
            // be requested, so this asks for it first.
            if (!hasFineLoc) {
                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    REQUEST_FOREGROUND_LOCATION
                )
            } else {
                val permissionDialog = AlertDialog.Builder(requireContext()).create().apply {
                    setView(this@NewTripTrackerFragment.layoutInflater.inflate(R.layout.activity_tracking_permission, null))
                    setButton(AlertDialog.BUTTON_POSITIVE, resources.getString(R.string.ok)) { _, _ ->
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                            REQUEST_BACKGROUND_LOCATION
                        )
                    }
                    setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.cancel_string)) { dialog, _ -> dialog.cancel() }
                    setOnShowListener {
                        getButton(DialogInterface.BUTTON_POSITIVE).apply {
                            setTypeface(typeface, Typeface.BOLD)
                        }
                    }
                    setOnCancelListener { setSwitchChecked(binding.toggleSwitch, false) }
                }
                permissionDialog.show()
            }
        }
    }

    /**
     * Displays a Snackbar if permission is denied.
     */
    private fun showPermissionSnackbar() {
        // Stops tracking and unchecks the switch before telling the user why.
        stopTracking()
        val resourceId = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            R.string.tracking_permission_summary_api_28
        } else {
            R.string.tracking_permission_summary_api_29
        }

        // Removes a snackbar that is still shown, so repeated denials do not stack them.
        snackbar?.let {
            if (it.isShown) { it.dismiss() }
        }

        // LENGTH_INDEFINITE keeps the message up until its action is used or startTracking
        // dismisses it.
        snackbar = SnackbarFactory.makeSnackbar(
            requireContext(),
            0,
            binding.getRoot(),
            getString(resourceId),
            Snackbar.LENGTH_INDEFINITE
        )
        snackbar!!.setAction(R.string.enable_action) { view -> openAppSettings(view) }
        // It lies above the page's forward button, which stays reachable while it shows.
        snackbar!!.setAnchorView(binding.actionButton)
        snackbar!!.show()
    }

    /**
     * Opens the app's system settings page from the Snackbar's "Enable" action.
     */
    private fun openAppSettings(view: View) {
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The package URI points the system settings screen at this app's own details page.
            data = Uri.fromParts("package", requireActivity().packageName, null)
        }
        startActivity(intent)
    }

    /**
     * Opens the trip editor for the current trip and listens for its result.
     */
    private fun launchTripEditor(){
        // The editor's result comes back through the listener to onFragmentResult, which updates
        // the trip in the view model.
        navigator.navigateForResult(
            TripEditorRoute.Edit(getAppBarProvider().getState().trip),
            createResultListener()
        )
    }

    /**
     * Sets the button text itself as well, because assigning isChecked to its current value does
     * not call the switch listener.
     */
    private fun setSwitchChecked(switch: SwitchCompat, isChecked: Boolean){
        binding.actionButton.setText(if (isChecked) R.string.button_stop_trip else R.string.start_trip)
        switch.isChecked = isChecked
    }

    private fun startTripActivity(){
        launchTripEditor()
    }


    private fun createResultListener(): ResultListener {
        // Pairs this request key with onFragmentResult.
        return ResultListener("REQUEST_CODE_NEW_EDIT_TRIP_TRACKER", ::onFragmentResult)
    }

    /**
     * Handles the trip editor's result and updates the trip.
     * @param requestKey key
     * @param bundle bundle with data
     * */
    private fun onFragmentResult(requestKey: String, bundle: Bundle) {
        // getParcelable returns null when the bundle has no value under this key, and that null is
        // passed to updateTrip unchanged.
        val result = bundle.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")
        getAppBarProvider().updateTrip(result)
    }

    private fun openHelpPage(){
        WebViewLauncher(
            mainActivity,
            "https://travelapp.example/app/help/travel-tracker"
        ).openInWebView()
    }

    private fun deleteTrip(){
        navigator.deleteTripWithCallback(
            TrackerViewModelFactory.SharedArgs(getAppBarProvider().getState().trip.id)
        ) { refreshTrackerSwitch() }
    }

    override fun onStop() {
        super.onStop()
        // Only the dialog held in the dialog field is cancelled; for the start date dialog this
        // runs its cancel listener and turns the switch off.
        if (dialog?.isShowing == true) dialog?.cancel()
    }

    fun showErrorDialog(title: String?, message: String?, button: String?) {
        try {
            // Any exception while building or showing the dialog is swallowed, so a failure simply
            // shows nothing.
            val alertDialog = AlertDialog.Builder(requireContext()).create()
            if (title != null) {
                alertDialog.setTitle(title)
            }
            alertDialog.setMessage(message)
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, button) { dialog, _ -> dialog.dismiss() }
            alertDialog.setOnShowListener {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).apply { setTypeface(typeface, Typeface.BOLD) }
            }
            alertDialog.show()
        } catch (e: Exception) {
            // Failures while showing the dialog are ignored
        }
    }

    /*******************
     * TRIP TRACKING SERVICE Methods *
     ********************/

    private fun stopTrackingAndEdit() {
        // The editor opens whether or not tracking was running.
        if (TravelTracker.getInstance().isActiveTrip(getAppBarProvider().getState().trip.id)) {
            stopTracking()
        }
        launchTripEditor()
    }

    /**
     * Starts tracking the current trip once permissions and location services allow it.
     *
     * Otherwise shows the permission flow or the location services dialog. If the trip
     * starts after today's date, asks whether to track from the trip's start date.
     */
    private fun startTrackingIfPermitted() {
        if (LocationUtil.isLocationPermissionMissing(requireContext())) {
            showLocationRationale()
        } else if (LocationUtil.isGpsDisabled(requireContext())) {
            showLocationServicesDialog()
        } else {
            // Get the local device date which will be used to compare with the current trip's
            // start date
            val currentDate = Calendar.getInstance()
            // A fixed-width, zero-padded year-month-day form sorts as text in calendar order, so
            // compareTo can stand in for a date comparison. Locale.US keeps the digits ASCII, and
            // the trip's start date must be stored in the same form.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val localDate = dateFormat.format(currentDate.time)
            val tripStartDateString = getAppBarProvider().getState().trip.startDate // string in YYYY-MM-DD format
            // A positive result means the trip starts after today. An equal date gives zero and
            // tracking starts at once.
            if (tripStartDateString.compareTo(localDate) > 0) {
                // Trip start date is later than current device date
                dialog?.hide()
                dialog = AlertDialog.Builder(requireContext()).create().apply {
                    setMessage(resources.getString(R.string.new_trip_tracker_past_dialog_message))
                    setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.yes)) { dialog, _ ->
                        dialog.dismiss()
                        // Track from the trip's start date
                        try {
                            // If reading the start date throws, the error is recorded and tracking
                            // does not start, while the switch stays as it was.
                            val definedDate = getAppBarProvider().getState().trip.getStartDateMillis()
                            startTracking(definedDate)
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                    setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.skip_string)) { dialog, _ ->
                        dialog.dismiss()
                        startTracking(null)
                    }
                    // Both buttons dismiss rather than cancel, so the switch turns off only on
                    // back, an outside touch or onStop.
                    setOnCancelListener { setSwitchChecked(binding.toggleSwitch, false) }
                }
                dialog?.show()
            } else {
                // Trip has started, you can track immediately
                startTracking(null)
            }
        }
    }

    /**
     * Displays a dialog to prompt the user to enable location services from device settings.
     * Provides a way to either open device settings or cancel.
     */
    private fun showLocationServicesDialog() {
        dialog?.hide()
        dialog = AlertDialog.Builder(requireContext()).create().apply {
            setTitle(resources.getString(R.string.gps_dialog_title))
            setMessage(resources.getString(R.string.gps_dialog_message))
            setButton(DialogInterface.BUTTON_NEGATIVE, resources.getString(R.string.no_string)) { dialog, _ -> dialog.dismiss() }
            setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.gps_dialog_settings_text)) { dialog, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                dialog.dismiss()
            }
            // Runs on every close, including after opening settings, so the user turns the switch
            // on again once location is enabled.
            setOnDismissListener { setSwitchChecked(binding.toggleSwitch, false) }
            // The dialog here is the fragment's field, assigned by the time the dialog is shown.
            setOnShowListener { dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).apply { setTypeface(typeface, Typeface.BOLD) } }
        }
        dialog?.show()
    }

    /**
     * Starts location tracking for the current trip.
     *
     * Shows an info dialog when no starting time is given.
     *
     * @param time An optional starting time to set for the tracker
     */
    private fun startTracking(time: Long?) {
        // The starting time goes to the tracker before start; null means track from now.
        TravelTracker.getInstance().setStartingTime(time)
        TravelTracker.getInstance().setTrip(
            getAppBarProvider().getState().trip.id,
            getAppBarProvider().getState().trip.name,
            true
        )
        TravelTracker.getInstance().start()
        setSwitchChecked(binding.toggleSwitch, true)
        // With the permission given and the tracker running, the request to allow location goes.
        snackbar?.dismiss()
        // The confirmation dialog appears only for immediate starts; a start from the trip's start
        // date shows nothing more.
        if (time == null) {
            dialog?.hide()
            dialog = AlertDialog.Builder(requireContext()).create().apply {
                setTitle(resources.getString(R.string.tracker_dialog_title_started))
                setMessage(resources.getString(R.string.tracker_dialog_text_started, getAppBarProvider().getState().trip.name))
                setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.app_gotit_2)) { dialog, _ -> dialog.dismiss() }
                setOnShowListener { dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).apply { setTypeface(typeface, Typeface.BOLD) } }
            }
            dialog?.show()
        }
    }

    /**
     * Stops location tracking and resets tracker UI.
     *
     * Called when the user disables tracking or when location permission is denied.
     */
    private fun stopTracking() {
        // Clears any start time left from an earlier start from the trip's start date before
        // stopping.
        TravelTracker.getInstance().setStartingTime(null)
        TravelTracker.getInstance().stopTracking()
        setSwitchChecked(binding.toggleSwitch, false)
    }

    private fun refreshTrackerSwitch(){
        // This is not a user press, so the switch listener only updates the button text.
        binding.toggleSwitch.isChecked = TravelTracker.getInstance().isActiveTrip(
            getAppBarProvider().getState().trip.id
        )
    }

    /**
     * Navigates to the trip screen of the current trip, clearing the back stack.
     */
    private fun navigateToTripScreen() {
        // POP_ENTIRE_STACK asks the trip screen to clear the back stack, so Back does not return
        // here.
        navigator.navigateToTrip(
            DatabaseManager.getInstance().getCurrentUser(),
            getAppBarProvider().getState().trip,
            TripFragment.PendingAction.POP_ENTIRE_STACK
        )
    }

    companion object {
        // Permission request codes
        private const val REQUEST_FOREGROUND_LOCATION = 34
        private const val REQUEST_BACKGROUND_LOCATION = 35
    }
}
