/*
 * Runs the travel tracker screen: the user picks one of their trips, switches location tracking on
 * or off in the TravelTracker singleton, and views or changes the tracking mode and upload delay.
 * A cursor loader reads the signed-in user's trips, onTripsLoaded stores them in the view model
 * state, and it decides which trip the second spinner selects. Turning tracking on goes through
 * enableTracking, which checks trips, location permission, GPS and the trip's start date before
 * startTripTracking runs. The view model state, the singleton and the one shared dialog field are
 * read and written by many methods, and each such change ends in updateTrackerUi. The binding must
 * be inflated in onCreateView before any other method touches views.
 */
package com.zenvalio.features.tracker

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.SimpleCursorAdapter

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.setFragmentResult
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs

import app.ui.actionbar.ActionBarHelper
import app.follow.ui.TransportSpinnerAdapter
import app.api2.PremiumCallback
import app.ui.fragments.BaseFragment
import app.common.Optional
import app.data.repository.DatabaseManager
import app.ui.binding.DetailFormBinding
import app.dialog.TrackerDelayDialogFragment
import app.dialog.TrackerSettingsDialogFragment
import icons.MapGestures
import navargs.TrackerFragmentArgs
import app.navigation.ResultListener
import app.travel.TravelTracker
import app.trip.edit.NewEditTripSharedViewModel
import tracker.TrackerViewModel

import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.features.webView.WebViewLauncher
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as the loader's callbacks for the trip cursor and receives premium events through onEvent
 * and onNotification, which both act only for request type 366.
 */
class TrackerFragment : BaseFragment(true), LoaderManager.LoaderCallbacks<Cursor>, PremiumCallback {
    /**
     * Koin builds the view model lazily, on first access, with the navigation argument's data as
     * its parameter.
     */
    private val trackerViewModel by viewModel<TrackerViewModel> {
        parametersOf(navArgs<TrackerFragmentArgs>().value.data)
    }
    /**
     * Replaced by a new SequenceCounter value each time setupMapSpinner runs. onTripsLoaded
     * ignores any loader whose id no longer matches, so a result from an older loader cannot
     * overwrite the trip list.
     */
    private var loaderId: Int = 0
    /**
     * Holds the started, future-trip, mismatch and location-disabled dialogs, one at a time. The
     * permission rationale dialog is not stored here, so onStop does not cancel it.
     */
    private var dialog: AlertDialog? = null
    /**
     * Snackbar on the screen's own container, used by showSnackbar and showSettingsSnackbar; a new
     * one dismisses the previous one first.
     */
    private var snackbar: Snackbar? = null
    /**
     * Snackbar anchored inside the delay sheet, kept apart from snackbar so messages about the
     * delay appear over the sheet.
     */
    private var fragmentSnackbar: Snackbar? = null
    /**
     * Set when showDelayDialog opens the sheet or onCreateView finds a re-created one. onEvent and
     * onNotification dereference it with !!, so both need it to be set.
     */
    private var trackerDelayDialogFragment: TrackerDelayDialogFragment? = null
    private lateinit var binding: DetailFormBinding
    /**
     * Created in setupMapSpinner with no cursor; onTripsLoaded swaps in each loaded cursor.
     */
    private var cursorAdapter: SimpleCursorAdapter? = null

    private val mapItemSelectedListener: AdapterView.OnItemSelectedListener = object :
        AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
            if (view == null) {
                return
            }
            val cursor = cursorAdapter!!.cursor
            if (cursor == null || cursor.isClosed) {
                return
            }
            cursor.moveToPosition(i)
            getViewModel().update(selected = Optional.of(Map(cursor)))
            updateTrackerUi()

            //change tracker switch
            if (TravelTracker.getInstance().isTrackerActive()) {
                val map: Map? = getViewModel().state.selectedMap
                if (!TextUtils.equals(map!!.id, TravelTracker.getInstance().tripId)) {
                    setSwitchChecked(binding.trackerSwitch, false)
                    stopTracking()
                }
            }
        }

        override fun onNothingSelected(adapterView: AdapterView<*>?) {
        }
    }

    // Permission launchers
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            if (granted[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                // From Android Q on, a fine location grant leads back into
                // requestLocationPermission, which now finds fine location granted and moves on to
                // the background request. Before Q the grant alone enables tracking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) requestLocationPermission()
                else enableTracking()
            } else {
                // showSettingsSnackbar also calls stopTracking, so a denial switches tracking off
                // as well as the switch.
                setSwitchChecked(binding.trackerSwitch, false)
                showSettingsSnackbar()
            }
        }


    /**
     * Both launchers are property initialisers, so they are registered while the fragment is being
     * constructed, which registerForActivityResult requires. A grant re-enters enableTracking,
     * which checks every precondition again.
     */
    private val backgroundPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) enableTracking() else showSettingsSnackbar()
        }

    override fun setStatusBar(color: Int, isLight: Boolean) {
        // isLight is ignored: the base class always receives false.
        super.setStatusBar(color, false)
        barController.applyStatusBarColor()
    }
    private fun setupToolbar() {
        // The view model merges its app bar settings into the helper, and the back chevron runs
        // the same navigateBack as the system back key.
        val actionBarHelper = getViewModel().mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.toolbar.appBarLayout, true)
        )
        actionBarHelper.setup(MapGestures(R.drawable.i_chevron_left)) {
            navigateBack()
        }
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // Refreshes the delay sheet with the selected map and shows the message inside it; both
        // the sheet and the selected map must be non-null.
        if (requestType == 366) {
            trackerDelayDialogFragment!!.updateTrip(getViewModel().state.selectedMap!!)
            showDelayMessage(message)
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // Only the current loader id, with a signed-in user, gets a real query. Maps are filtered
        // to the user's map ids and ordered newest update first; for ids a and b the selection
        // becomes um_id_api IN('a','b'). Any other case gets a bare Loader, which by itself loads
        // nothing.
        return if (id == loaderId && DatabaseManager.getInstance().currentUser != null) {
            val baseUri = ZenvaLioContentProvider.MAPS_URI
            val projection = Map.MAP_PROJECTION
            val ids =
                "'" + TextUtils.join(
                    "','",
                    DatabaseManager.getInstance().currentUser!!.mapIds) + "'"
            val selection = "um_id_api IN(" + ids + ")"
            CursorLoader(
                requireContext(),
                baseUri,
                projection,
                selection,
                null,
                "user_maps.updated_on DESC"
            )
        } else {
            Loader(requireContext())
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {

    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        onTripsLoaded(loader, data)
    }

    private fun onTripsLoaded(loader: Loader<Cursor>, data: Cursor?) {
        // Closed cursors, null results and results from superseded loaders are dropped before any
        // state changes.
        if (data == null || data.isClosed || loader.id != loaderId) {
            return
        }
        // readMaps reads every row into the state's trip list and leaves the cursor past its last
        // row.
        val maps: MutableList<Map> = readMaps(data)
        getViewModel().update(trips = Optional.of(maps))
        if (data.count != 0) {
            hideEmptyState()
            // Rewinds the cursor so the Map built below and the scans that follow start at the
            // first row.
            data.moveToFirst()
            cursorAdapter!!.swapCursor(data)
            val isTrackerActive: Boolean = TravelTracker.getInstance().isTrackerActive()
            if (isTrackerActive) {
                // Tracking is running: the tracked trip is looked for among the rows and selected
                // in the spinner, which also fires the spinner's listener; that listener finds
                // matching ids and leaves tracking running.
                var position: Int
                var found = false
                while (!data.isAfterLast) {
                    val map: Map = Map(data)
                    if (map.id == TravelTracker.getInstance().tripId) {
                        position = data.position
                        binding.secondSpinner.setSelection(position)
                        getViewModel().update(selected = Optional.of(map))

                        val activeTripId: String? = getViewModel().state.tripId
                        // A trip id held in state that differs from the tracked trip only brings
                        // up a warning; the tracked trip stays selected.
                        if (activeTripId != null && !TextUtils.equals(activeTripId, map.id)) {
                            //show warning
                            showTrackingMismatchDialog()
                        }
                        found = true
                        break
                    }
                    data.moveToNext()
                }
                // the tracked trip is no longer among the user's trips
                if (!found) {
                    stopTracking()
                }
            } else if (getViewModel().state.tripId == null) {
                // No tracking and no trip id in state: the first row becomes the selection.
                getViewModel().update(selected = Optional.of(Map(data)))
            } else {
                // A trip id is held in state, such as one stored from the trip picker result: the
                // matching row is selected, and the id is cleared below whether or not a row
                // matched, so later loads do not select it again.
                var position: Int
                while (!data.isAfterLast) {
                    val map2: Map = Map(data)
                    if (map2.id == getViewModel().state.tripId) {
                        position = data.position
                        getViewModel().update(selected = Optional.of(map2))
                        binding.secondSpinner.setSelection(position)
                        break
                    }
                    data.moveToNext()
                }
                getViewModel().update(trip = Optional.empty())
            }
        } else {
            // No trips: the caption, which opens the trip picker, replaces the card, and the
            // selection is cleared.
            showEmptyState()
            cursorAdapter!!.swapCursor(data)
            getViewModel().update(selected = Optional.empty())
        }
        // Runs on every accepted result, empty or not, so the card, mode and delay texts follow
        // the new selection.
        updateTrackerUi()
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // Copies the delay days and the no-delay flag from the event's metadata into the selected
        // map, refreshes the delay sheet and saves the map in the background. The selected map and
        // the sheet must both exist.
        if (requestType == 366) {
            getViewModel().state.selectedMap!!.trackerDelayDays =
                metaData.getInt("com.zenvalio.app.EXTRA_TRACKER_DELAY_DAYS")
            getViewModel().state.selectedMap!!.trackerNoDelayCf =
                metaData.getBoolean("com.zenvalio.app.EXTRA_TRACKER_NO_DELAY_CF")
            trackerDelayDialogFragment!!.updateTrip(getViewModel().state.selectedMap!!)
            DatabaseManager.getInstance().updateMapAsync(getViewModel().state.selectedMap)
        }
    }

    // View Creation and Lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // When logged out, onRefresh runs and neither the toolbar nor the click listeners are set
        // up; the back callback is registered in both cases.
        binding = DetailFormBinding.inflate(inflater)
        // A delay sheet the system re-created along with this screen is the one later answers update.
        trackerDelayDialogFragment = trackerDelayDialogFragment
            ?: childFragmentManager.findFragmentByTag("tracker_delay_dialog_fragment") as TrackerDelayDialogFragment?
        
        val isLoggedOut = DatabaseManager.getInstance().isLoggedOut()
        if (isLoggedOut) {
            onRefresh()
        } else {
            setupToolbar()
            setupClickListeners()
        }
        registerBackPressCallback()
        
        return binding.root
    }

    private fun setupClickListeners() {
        // The footer and the settings menu item both open the settings sheet.
        binding.footerLayout.setOnClickListener {
            showSettingsDialog()
        }
        
        // The card is visible only while tracking runs with a starting time; tapping it passes
        // through all of enableTracking's checks again.
        binding.cardView.setOnClickListener {
            enableTracking()
        }
        
        binding.imageView.setOnClickListener {
            openHelpPage()
        }
        // The help icon's word beside it opens the help page too.
        binding.root.findViewById<View>(R.id.detail_form_help_label).setOnClickListener {
            openHelpPage()
        }
        
        // The constraint layout holding the delay text opens the delay sheet.
        binding.constraintLayout.setOnClickListener {
            showDelayDialog()
        }
    }

    /**
     * A change made here never reaches the switch's listener, because that listener acts only
     * while buttonView.isPressed is true, that is on a touch.
     */
    private fun setSwitchChecked(switchCompat: SwitchCompat, checked: Boolean) {
        switchCompat.isChecked = checked
    }

    private fun navigateBack() {
        // Posts an empty result under the fixed key so a listener on the caller's side can react,
        // then opens the main menu.
        setFragmentResult("TRACKER_FRAGMENT_RESULT_LISTENER_KEY", androidx.core.os.bundleOf())
        navigator.openMainMenu()
    }

    // Override for options menu handling
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.item_settings -> {
                showSettingsDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Lifecycle Methods
    override fun onResume() {
        super.onResume()
        // Logs a screen_view event with a fixed screen name and class, then refreshes the card,
        // mode and delay texts from the singleton and the current selection.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        val bundle = Bundle()
        bundle.putString("screen_name", "tracker")
        bundle.putString("screen_class", "TrackerActivity")
        firebaseAnalytics.logEvent("screen_view", bundle)
        
        updateTrackerUi()
    }

    private fun registerBackPressCallback() {
        // Tied to the view's lifecycle and enabled from the start, so while the view exists system
        // back always runs navigateBack; the callback is removed along with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            }
        )
    }

    override fun onStart() {
        // Runs on every start, so the spinners, the trip loader and the switch are rebuilt each
        // time the screen comes back into view.
        super.onStart()
        setupViews()
    }

    override fun onStop() {
        super.onStop()
        // Cancelled on stop so the shared dialog does not outlive the visible fragment and its
        // cancel listener unchecks the switch.
        if (dialog?.isShowing == true) dialog?.cancel()
    }

    // Setup Methods
    private fun setupViews() {
        // The switch is synced to the tracker before its listener is attached. The trip loader
        // only starts here, so the selection it makes arrives later through onTripsLoaded.
        applyGradient()
        setupSpinner()
        setupMapSpinner()
        setupSwitch()
        
        showLastTrackedTime()
        autoStartTracking()
        updateTrackerUi()
    }

    private fun applyGradient() {
        // Measures the title with unconstrained specs to get its natural size before layout; the
        // gradient runs diagonally across that size, and CLAMP repeats the end colours beyond it.
        binding.titleView.measure(0, 0)
        val width = binding.titleView.measuredWidth.toFloat()
        val height = binding.titleView.measuredHeight.toFloat()
        val startColor = Color.parseColor("#0088CC")
        val endColor = Color.parseColor("#00C2E2")
        val gradient = LinearGradient(0f, 0f, width, height, startColor, endColor, Shader.TileMode.CLAMP)
        binding.titleView.paint.shader = gradient
    }

    private fun setupSwitch() {
        // The checked state is set before the listener exists, so it causes no tracking action.
        setSwitchChecked(binding.trackerSwitch, TravelTracker.getInstance().isTrackerActive())
        
        binding.trackerSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                // Turning on leaves the switch checked while permission or start-date dialogs are
                // pending; each of those dialogs unchecks it when cancelled.
                if (isChecked) {
                    enableTracking()
                } else {
                    stopTrackingIfActive()
                }
            }
        }
    }

    private fun setupSpinner() {
        // The transport spinner starts at the tracker's current transport, and
        // WaypointSelectionListener writes each new choice back to it.
        val adapter = TransportSpinnerAdapter(requireContext())
        val spinner = binding.spinner
        spinner.adapter = adapter
        spinner.setSelection(adapter.getPosition(TravelTracker.getInstance().transport))
        spinner.onItemSelectedListener = WaypointSelectionListener()
    }

    private fun setupMapSpinner() {
        // The old loader is destroyed and the new one gets a fresh id, so callbacks still pending
        // for the old id are ignored in onTripsLoaded.
        loaderManager.destroyLoader(loaderId)
        loaderId = SequenceCounter.next()
        loaderManager.initLoader(loaderId, null, this)

        // Binds the um_map_name column to text1; the adapter has no cursor until the first load
        // finishes.
        val adapter = SimpleCursorAdapter(
            requireContext(),
            R.layout.spinner_item_2lines,
            null,
            arrayOf("um_map_name"),
            intArrayOf(android.R.id.text1),
            0
        )
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_2lines)
        cursorAdapter = adapter

        binding.secondSpinner.adapter = cursorAdapter
        binding.secondSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Both user picks and setSelection calls from onTripsLoaded arrive here. A null view
            // or a cursor that is closed or cannot move to the row leaves the state unchanged.
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, j: Long) {
                if (view == null) return
                
                val cursor = cursorAdapter?.cursor
                if (cursor != null && !cursor.isClosed && cursor.moveToPosition(i)) {
                    getViewModel().update(selected = Optional.of(Map(cursor)))
                    updateTrackerUi()
                    // If another trip than the tracked one is now selected, tracking stops.
                    checkTrackingMismatch()
                }
            }
            
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // The caption is visible only in the empty state, where it is the way to pick a trip.
        binding.captionView.setOnClickListener {
            showTripPicker()
        }

    }

    // Permission and Dialog Methods
    // true while the permission has not been granted
    private fun hasFineLocationPermission(): Boolean {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
    }

    // true while the permission has not been granted
    private fun hasBackgroundLocationPermission(): Boolean {
        return androidx.core.content.ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Shown only while the delay dialog's view exists. The snackbar is anchored to that view, lies
     * above the sheet (which has its own elevation) and replaces any earlier one still showing.
     */
    private fun showDelayMessage(delayMessage: String) {
        if (trackerDelayDialogFragment != null && trackerDelayDialogFragment!!.getView() != null) {
            if (fragmentSnackbar != null && fragmentSnackbar!!.isShown) {
                fragmentSnackbar!!.dismiss()
            }
            fragmentSnackbar = SnackbarFactory.makeSnackbar(
                requireContext() ,
                2,
                trackerDelayDialogFragment!!.requireView() ,
                delayMessage ,
                Snackbar.LENGTH_LONG
            )
            fragmentSnackbar!!.view.elevation = (trackerDelayDialogFragment!!.requireView().parent as View).elevation + 1
            fragmentSnackbar!!.show()
        }

    }

    fun updateTrackerModus(trackerModus: Int) {
        // Stores the new accuracy, refreshes the mode text and icon, and restarts tracking only if
        // it is running.
        TravelTracker.getInstance().accuracy = trackerModus
        updateTrackerUi()
        restartTrackerService()
    }

    fun openTrackerAccuracyHint() {
        // Opens a fixed support article through openUrl.
        openUrl("https://support.travelapp.example/hc/articles/4409281220242")
    }

    private fun openHelpPage() {
        openUrl("https://www.travelapp.example/app/help/travel-tracker")
    }

    fun openUrl(url: String) {
        // Opens the link in the app's web view, with no extra data.
        val webViewLauncher = WebViewLauncher(mainActivity, url)
        webViewLauncher.openInWebView(WebViewLauncher.AdditionalWebViewData.create())
    }

    fun setTrackerDelay(trip: Map, delayDays: Int, noDelayCf: Boolean) {
        val context = requireContext()
        // Offline, the message appears inside the delay sheet, the sheet is reset to the given
        // trip, and storage is not called.
        if (!NetworkUtils.isOnline(context)) {
            showDelayMessage(getString(R.string.error_no_internet))
            trackerDelayDialogFragment?.updateTrip(trip)
            return
        }
        // Online, the change goes to storage; this method does not itself update the selected map
        // or the sheet.
        storage.setTrackerDelay(trip, delayDays, noDelayCf)
    }

    // Tracking Control Methods
    private fun enableTracking() {
        // The checks run in this order: trips exist, location permission, GPS on, then the start
        // date. Only the no-trips case unchecks the switch right away; the other cases leave that
        // to their dialogs or permission callbacks.
        if (getViewModel().state.maps.isNullOrEmpty()) {
            showSnackbar(getString(R.string.tracker_no_trips))
            setSwitchChecked(binding.trackerSwitch, false)
            return
        }
        
        if (LocationUtil.isLocationPermissionMissing(requireContext())) {
            requestLocationPermission()
            return
        }
        
        if (LocationUtil.isGpsDisabled(requireContext())) {
            showLocationDisabledDialog()
            return
        }
        
        // A trip that starts after today asks whether to track now or from its start date.
        if (isTripInFuture()) {
            showTripConfirmDialog()
        } else {
            startTripTracking(getViewModel().state.selectedMap!!, null)
        }
    }

    /**
     * A null startTime means start now, and only in that case does the "started" dialog appear.
     * The UI is refreshed again 500 ms later on the current thread's looper, if the fragment is
     * still added.
     */
    private fun startTripTracking(map: Map, startTime: Long?) {
        TravelTracker.getInstance().startingTime = startTime
        TravelTracker.getInstance().setTrip(map.id, map.name, false)
        TravelTracker.getInstance().start()

        Handler().postDelayed( { if (isAdded) this@TrackerFragment.updateTrackerUi() }, 500)

        setSwitchChecked(binding.trackerSwitch, true)
        if (startTime == null) {
            dialog?.setOnDismissListener(null)
            dialog?.dismiss()
            dialog = AlertDialog.Builder(requireContext()).create()
            dialog!!.setTitle(getResources().getString(R.string.tracker_dialog_title_started))
            dialog!!.setMessage(getResources().getString(R.string.tracker_dialog_text_started , map.name))
            dialog!!.setButton(-1, getResources().getString(R.string.app_gotit_2)) { d: DialogInterface, _ ->
                run {
                    d.dismiss()
                }
            }
            dialog!!.setOnShowListener { showListener ->
                run {
                    val positiveButton = dialog!!.getButton(-1)
                    positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD)
                }
            }
            dialog!!.show()
        }
    }

    private fun stopTrackingIfActive() {
        if (TravelTracker.getInstance().isTrackerActive()) {
            stopTracking()
        }
    }

    private fun stopTracking() {
        // Clearing the starting time first makes updateTrackerUi hide the started card.
        val tracker: TravelTracker = TravelTracker.getInstance()
        tracker.startingTime = null
        TravelTracker.getInstance().stopTracking()
        setSwitchChecked(binding.trackerSwitch , false)
        updateTrackerUi()
    }

    private fun autoStartTracking() {
        // Starts nothing; when tracking is already running it only asks again for a lost
        // permission or for GPS to be turned on.
        if (TravelTracker.getInstance().isTrackerActive()) {
            if (LocationUtil.isLocationPermissionMissing(requireContext())) {
                requestLocationPermission()
            } else if (LocationUtil.isGpsDisabled(requireContext())) {
                showLocationDisabledDialog()
            }
        }
    }

    // Location Service Methods
    private fun requestLocationPermission() {
        // Before Q there is a rationale dialog and then a fine and coarse request; from Q on the
        // request goes in two steps.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requestFineLocation()
        } else {
            requestBackgroundLocation()
        }
    }

    private fun requestBackgroundLocation() {
        // Despite their names, these helpers return true while the permission is missing. Fine
        // location is requested first, with no rationale; its callback comes back here for the
        // background step. When both are granted, neither request is made.
        if (hasFineLocationPermission()) {
            locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }
        if (hasBackgroundLocationPermission()) {
            showPermissionRationaleDialog {
                backgroundPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
    }

    private fun requestFineLocation() {
        showPermissionRationaleDialog {
            locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }

    private fun showPermissionRationaleDialog(onRequestPermission: () -> Unit) {
        // Continue runs the request. Not now, back or a tap outside cancels the dialog, and its
        // cancel listener unchecks the switch. A button that only dismisses does not fire that
        // listener, so Continue leaves the switch on.
        val alertDialog = AlertDialog.Builder(requireContext()).create()
        alertDialog.setView(getLayoutInflater().inflate(R.layout.dialog_location_permission, null))
        alertDialog.setButton(-1, getResources().getString(R.string.app_continue)) { _: DialogInterface, _ ->
            onRequestPermission()
        }
        alertDialog.setButton(-2, getResources().getString(R.string.app_not_now)) { d: DialogInterface, _ ->
            d.cancel()
        }
        alertDialog.setOnShowListener {
            val positiveButton = alertDialog.getButton(-1)
            positiveButton.setTypeface(positiveButton.getTypeface(), Typeface.BOLD)
        }
        alertDialog.setOnCancelListener { setSwitchChecked(binding.trackerSwitch, false) }
        alertDialog.show()
    }

    private fun onFragmentResultListener(resultKey: String, result: Bundle) {
        // A result without a map or map id is ignored. Otherwise the picked id is stored in state
        // and the loader restarts, so onTripsLoaded can select that trip.
        val map: Map? = result.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")
        if (map?.id != null) {
            getViewModel().update(trip = Optional.of(map.id))
            loaderManager.restartLoader(loaderId, null, this)
        }
    }

    private fun showSettingsDialog() {
        // The tag check keeps a second tap on the menu item or the footer from opening a second
        // sheet.
        if (childFragmentManager.findFragmentByTag("tracker_settings_dialog_fragment") != null) {
            return
        }
        val dialogFragment = TrackerSettingsDialogFragment()
        dialogFragment.show(childFragmentManager, "tracker_settings_dialog_fragment")
    }

    private fun showTripPicker() {
        // The picker opens with the current selection, and its result, under key "1", goes to
        // onFragmentResultListener.
        if (!isVisible()) {
            return
        }
        val tripPickerModel: NewEditTripSharedViewModel.NewEditTripSharedArgs =
            NewEditTripSharedViewModel.NewEditTripSharedArgs(getViewModel().state.selectedMap)
        val resultListener = ResultListener("1", ::onFragmentResultListener)
        navigator.navigate(tripPickerModel , listOf(resultListener))
    }

    private fun showDelayDialog() {
        // The tag check stops duplicate sheets, and a selected trip is required. The new sheet is
        // kept so that later events can update it.
        if (childFragmentManager.findFragmentByTag("tracker_delay_dialog_fragment") != null) {
            return
        }
        if (getViewModel().state.selectedMap == null) {
            showSnackbar(getString(R.string.tracker_no_trips))
            return
        }
        trackerDelayDialogFragment = TrackerDelayDialogFragment.newInstance(getViewModel().state.selectedMap!!)
        trackerDelayDialogFragment!!.show(childFragmentManager, "tracker_delay_dialog_fragment")
    }

    // UI Update Methods
    private fun showLastTrackedTime() {
        val lastTrackedTime = TravelTracker.getInstance().lastSync

        // lastSync is the time of the last upload of tracked places; -1 means nothing has been
        // uploaded yet, and it is shown as "-".
        val selectedTime = if (lastTrackedTime == -1L) {
            "-"
        } else {
            DateFormat.getDateTimeInstance().format(Date(lastTrackedTime))
        }

        binding.priceView.text = getString(R.string.tracker_last_upload , selectedTime)
    }

    /**
     * Public, and called from many paths, including a delayed post. The card shows only when
     * tracking runs with a starting time: starting from the trip's start date shows that date,
     * starting now shows nothing.
     */
    fun updateTrackerUi() {
        val startingTime: Long? = TravelTracker.getInstance().startingTime
        val isTrackerActive = TravelTracker.getInstance().isTrackerActive()
        if (isTrackerActive && startingTime != null) {
            binding.cardView.setVisibility(View.VISIBLE)
            binding.startedView.text = getString(
                R.string.tracker_started_on,
                DateFormat.getDateInstance(DateFormat.MEDIUM).format(startingTime)
            )
        } else {
            binding.cardView.setVisibility(View.GONE)
        }

        val modusText: String
        val modusIcon: Int
        // Accuracy 0 and 2 have their own text and icon; every other value uses the default ones.
        when (TravelTracker.getInstance().accuracy) {
            0 -> {
                modusText = getString(R.string.tracker_modus_0)
                modusIcon = R.drawable.ic_tracker_modus_0
            }
            2 -> {
                modusText = getString(R.string.tracker_modus_2)
                modusIcon = R.drawable.ic_tracker_modus_2
            }
            else -> {
                modusText = getString(R.string.tracker_modus_default)
                modusIcon = R.drawable.ic_tracker_modus_default
            }
        }
        binding.modeView.text = modusText
        binding.modeIconView.setCompoundDrawablesRelativeWithIntrinsicBounds(modusIcon, 0, 0, 0)

        if (getViewModel().state.selectedMap != null) {
            // A missing delay counts as 0. Only 1, 3 and 7 have labels, so 0 or 5, for example,
            // show the no-delay text. With no selected trip the delay text keeps its previous
            // value.
            val delayDays: Int? = if (getViewModel().state.selectedMap!!.trackerDelayDays != null) {
                getViewModel().state.selectedMap!!.trackerDelayDays
            } else {
                0
            }
            val delayText = when (delayDays) {
                1 -> R.string.delay_1_day
                3 -> R.string.delay_3_days
                7 -> R.string.delay_7_days
                else -> R.string.tracker_no_delay
            }
            binding.delayView.text = getString(delayText)
        }
    }

    private fun showSettingsSnackbar() {
        // Stops tracking first. The message depends on the SDK level, and the action opens this
        // app's system details page, where permissions can be granted.
        stopTracking()
        val settingsId = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)          R.string.error_location_denied
        else           R.string.error_background_denied_r29

        if (snackbar != null && snackbar!!.isShown) {
            snackbar!!.dismiss()
        }
        snackbar = SnackbarFactory.makeSnackbar(requireContext() ,
                                        0 ,
                                        binding.snackbarContainer ,
                                        getString(settingsId) ,
                                        Snackbar.LENGTH_LONG)
        snackbar!!.setAction(R.string.settings) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.setData(Uri.fromParts("package", requireActivity().getPackageName(), null))
            startActivity(intent)
        }
        snackbar!!.show()
    }

    private fun showSnackbar(text: String) {
        // The previous snackbar is dismissed first, so messages replace each other instead of
        // queueing.
        if (snackbar != null && snackbar!!.isShown) {
            snackbar!!.dismiss()
        }
        snackbar = SnackbarFactory.makeSnackbar(requireContext() , 0 , binding.snackbarContainer , text , Snackbar.LENGTH_LONG)
        snackbar!!.show()
    }

    // Dialog methods
    private fun showTripConfirmDialog() {
        // All dialogs share one field, so the previous dialog is dismissed, without its dismiss
        // listener, before it is replaced.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = AlertDialog.Builder(requireContext()).create()
        dialog!!.setMessage(getResources().getString(R.string.tracker_dialog_future))
        // Later starts tracking with the trip's start date in millis as the starting time. Any
        // exception, including one from a missing selection, is recorded in Crashlytics instead of
        // being thrown.
        dialog!!.setButton(-2, getResources().getString(R.string.dialog_button_later)) { d : DialogInterface, _ ->
            run {
                d.dismiss()
                try {
                    val selected: Map = getViewModel().state.selectedMap!!
                    val inMillis = getViewModel().state.selectedMap!!.startDateMillis
                    startTripTracking(selected, inMillis)
                } catch (ex: java.lang.Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }
            }
            null
        }
        // Now starts tracking at once, which also shows the started dialog.
        dialog!!.setButton(-1, getResources().getString(R.string.dialog_button_now)) { d: DialogInterface, _ ->
            run {
                d.dismiss()
                val selected: Map = getViewModel().state.selectedMap!!
                startTripTracking(selected, null)
            }
            null
        }
        // Only cancelling, by back or a tap outside, unchecks the switch; both buttons dismiss
        // without it.
        dialog!!.setOnCancelListener { setSwitchChecked(binding.trackerSwitch, false) }
        dialog!!.show()
    }

    private fun showTrackingMismatchDialog() {
        // The warning gives no choice; the tracked trip stays selected and tracking keeps running.
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = AlertDialog.Builder(requireContext()).create()
        dialog!!.setTitle(getResources().getString(R.string.tracker_dialog_mismatch_title))
        dialog!!.setMessage(getResources().getString(R.string.tracker_dialog_mismatch_text))
        dialog!!.setButton(-1, getResources().getString(R.string.app_gotit_2)) { d: DialogInterface, _ ->
            run {
                d.dismiss()
            }
            null
        }
        dialog!!.show()
    }

    private fun showLocationDisabledDialog() {
        dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = AlertDialog.Builder(requireContext()).create()
        dialog!!.setTitle(getResources().getString(R.string.error_location_disabled_title))
        dialog!!.setMessage(getResources().getString(R.string.error_location_disabled_message))
        dialog!!.setButton(-2, getResources().getString(R.string.app_cancel)) { d: DialogInterface, _ ->
            run {
                d.dismiss()
            }
            null
        }
        // Opens the system location settings.
        dialog!!.setButton(-1, getResources().getString(R.string.app_gotit_2)) { d: DialogInterface, _ ->
            run {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
                d.dismiss()
            }
            null
        }
        // Set on dismiss, so either button unchecks the switch, including after a visit to the
        // settings; the user has to turn the switch on again.
        dialog!!.setOnDismissListener { setSwitchChecked(binding.trackerSwitch, false) }
        dialog!!.show()
    }

    // UI Helper Methods
    private fun showEmptyState() {
        // The card is hidden and the caption, which opens the trip picker, is shown.
        binding.priceCard.setVisibility(View.GONE)
        binding.captionView.setVisibility(View.VISIBLE)
    }

     private fun readMaps(data: Cursor?): MutableList<Map> {
        // Needs a non-null cursor; reads every row from the first and leaves the cursor past the
        // last row.
        val maps: MutableList<Map> = ArrayList<Map>()
        data!!.moveToFirst()
        while (!data.isAfterLast) {
            maps.add(Map(data))
            data.moveToNext()
        }
        return maps
    }

    private fun checkTrackingMismatch() {
        // With no selected trip, its null id differs from any tracked trip id that is set, so
        // tracking stops.
        if (TravelTracker.getInstance().isTrackerActive()) {
            val map = getViewModel().state.selectedMap
            if (map?.id != TravelTracker.getInstance().tripId) {
                setSwitchChecked(binding.trackerSwitch, false)
                stopTracking()
            }
        }
    }

    private fun restartTrackerService() {
        // Only a running tracker is restarted: it stops now and starts again 2000 ms later on the
        // current thread's looper. resumeTracking touches only the tracker singleton, not the
        // views.
        if (!TravelTracker.getInstance().isTrackerActive()) {
            return
        }
        TravelTracker.getInstance().stopTracking()

        Handler().postDelayed({ this@TrackerFragment.resumeTracking() }, 2000)
    }

    private fun resumeTracking() {
        TravelTracker.getInstance().start()
    }

    private fun hideEmptyState() {
        binding.priceCard.setVisibility(View.VISIBLE)
        binding.captionView.setVisibility(View.GONE)
    }

    private fun isTripInFuture(): Boolean {
        // Zero-padded year-month-day strings sort in date order, so compareTo is above 0 only when
        // the start date is after today; a trip that starts today is not in the future. startDate
        // is compared as a string, so it must use the same form.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime())
        val startDate = getViewModel().state.selectedMap!!.startDate
        return startDate.compareTo(today) > 0
    }

    fun getViewModel(): TrackerViewModel {
        return trackerViewModel
    }

    companion object
}
