/*
 * Lets the user pick a place, and optionally a date, on a Mapbox map, then hands the choice back
 * to the previous screen as a fragment result. When the view-model state holds a trip, the
 * fragment asks storage for its footprints and later redraws the stored path JSON as polylines and
 * waypoints once the map style is ready. Tapping a waypoint sends its rounded coordinates to
 * storage, and onNotification can then offer a date sheet. The style field must be set by a style
 * callback before refreshPolyline draws anything, and lastJson stops identical JSON from being
 * redrawn. The result always carries the camera centre, plus the last search name and a date when
 * present.
 */
package com.zenvalio.features.findOnMap

import app.ui.actionbar.ActionBarHelper
import app.ui.actionbar.showWordBesideIcon
import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import app.api2.PremiumCallback
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.LayoutUtils
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.buildPrefixedKey
import com.zenvalio.core.util.showSnackbar
import com.zenvalio.core.util.pick
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.analytics.FirebaseAnalytics
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraChanged
import com.mapbox.maps.CameraChangedCallback
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import com.mapbox.maps.viewannotation.geometry
import com.mapbox.maps.viewannotation.viewAnnotationOptions
import app.data.repository.DatabaseManager
import app.ui.binding.DrawerScreenBinding
import app.dialog.WideBottomSheetDialog
import app.ui.fragments.BaseFragment
import app.map.CameraFitter
import app.map.RouteLayerManager
import app.map.addMapControls
import app.map.loadMapStyle
import app.map.queryFeatureAt
import app.map.setLayerVisibility
import app.map.startBearingAnimation
import app.map.zoomIn
import app.map.zoomOut
import navigation.FindOnMapFragmentArgs
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import search.PlacesSearchScreen
import app.pribedor.FindOnMapArgsLazy
import java.text.ParseException
import kotlin.math.roundToInt

class FindOnMapFragment : BaseFragment(true), PremiumCallback {

    private lateinit var binding: DrawerScreenBinding

    /**
     * Created on first use, so isSatelliteMode is read only once; later style toggles do not
     * rebuild the manager.
     */
    private val layers: RouteLayerManager by lazy {
        createLayerController()
    }

    private val args: FindOnMapFragmentArgs by navArgs()

    /**
     * The view model is built with the navigation argument trip through provideParameters.
     */
    override val appBarProvider: FindOnMapArgsLazy by viewModel { provideParameters(this) }

    companion object {}

    private val fusedLocationClient: FusedLocationProviderClient by lazy {
        provideLocationClient(this)
    }

    /**
     * Holds the date sheet currently shown, so a newer one can dismiss it before replacing it.
     */
    private var dialog: BottomSheetDialog? = null

    /**
     * Starts from LayoutUtils in onCreate and is then set by applySatelliteStyle whenever the
     * switch changes.
     */
    private var mapStyle: Int = 0
    /**
     * The only location marker on the map; addMarker removes this view before adding a new one.
     */
    private var markerView: ImageView? = null

    private var locationMode: Int = 0

    /**
     * Name from the last search result; it is not cleared when the user pans away, so it is
     * returned with whatever centre is current.
     */
    private var searchPlace: String? = null

    /**
     * JSON last drawn by refreshPolyline; null means nothing has been drawn yet, so the next
     * refresh counts as a change.
     */
    private var lastJson: String? = null

    private lateinit var mapboxView: MapView
    /**
     * Null until a getStyle callback runs; refreshPolyline and updateLabelVisibility do nothing
     * while it is null.
     */
    private var style: Style? = null

    /**
     * The MapView that already has this fragment's click listener, kept so repeated refreshes do
     * not register duplicate listeners.
     */
    private var clickListenerMapView: MapView? = null

    private val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_find_on_map, menu)
            // The item takes the map's centre as the place.
            menu.findItem(R.id.menu_search).showWordBesideIcon(::onMenuItemSelected)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.menu_search -> {
                    // A null date makes the result carry only the location fields, with no date
                    // extra.
                    returnLocationResult(null)
                }
            }
            // Every item is reported as handled, including any id other than the search item.
            return true
        }
    }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            onPermissionResult(this, granted[Manifest.permission.ACCESS_FINE_LOCATION] == true)
        }

    private fun onLocateButtonClick(fragment: FindOnMapFragment, view: View?) {
        if (fragment.locationMode == 2) {
            fragment.locationMode = 1
        }

        fragment.requestCurrentLocation()
    }

    private fun onPermissionResult(fragment: FindOnMapFragment, pass: Boolean) {
        if (pass) {
            fragment.requestCurrentLocation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mapStyle = LayoutUtils.getMapStyle(requireContext())

        // Footprints are requested only for a trip; with no trip the map never shows a path.
        if (appBarProvider.currentState.trip != null) {
            requestFootprintData()
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DrawerScreenBinding.inflate(inflater)

        setupMap()

        setupClickListeners()

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addMenuProvider in setupToolbar, which runs on each onStart.
        appBarProvider.appBarConfigurator?.removeMenuProvider(menuProvider)
    }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "footprint/find_on_map")
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "PribeDorActivity")
        FirebaseAnalytics.getInstance(requireContext()).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun onStart() {
        super.onStart()
        // The toolbar is rebuilt on every start because the app bar is shared through
        // appBarProvider.
        setupToolbar()
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // Request type 290 triggers a path reload 500 ms later, without forcing, so identical
        // stored JSON is skipped.
        if (requestType == 290) {
            // reload the stored path once the new data has been written
            Handler(Looper.getMainLooper()).postDelayed({ reloadAfterDelay(this@FindOnMapFragment) }, 500L)
        } else if (requestType == 364) {
            val date = metaData.getString("date", null)

            if (date != null) {
                try {
                    // An unparseable date is dropped here, and a ParseException is caught below,
                    // so in either case no sheet appears.
                    if (Footprint.parseDate(date) == null) return
                    // Only one date sheet is visible at a time; the older one is dismissed before
                    // the new one is built.
                    if (this.dialog != null) {
                        dialog!!.dismiss()
                    }

                    val dialog = WideBottomSheetDialog(requireContext())
                    dialog.setContentView(layoutInflater.inflate(R.layout.layout_duplicate_date, null))

                    val btnDateContinue = dialog.findViewById<View>(R.id.btn_date_continue)!!
                    btnDateContinue.setOnClickListener { v: View ->
                        onFootprintSheetSelected(
                            dialog,
                            this@FindOnMapFragment,
                            date,
                            v,
                        )
                    }

                    val btnDateCancel = dialog.findViewById<View>(R.id.btn_date_cancel)!!
                    btnDateCancel.setOnClickListener { v: View ->
                        onSheetCancelClicked(
                            dialog,
                            v,
                        )
                    }

                    dialog.show()

                    this.dialog = dialog
                } catch (ex: ParseException) {
                    // could not check date
                }
            }
        }
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // Every event except type 364 is shown to the user as a snackbar with its message.
        if (requestType != 364) {
            coreUtil.showSnackbar(message, 0)
        }
    }

    private fun createLayerController(): RouteLayerManager {
        // The route's waypoints are drawn so a tap on one can ask for its date.
        return RouteLayerManager(requireContext(), isSatelliteMode).apply { setFlags(waypoints = true) }
    }

    private val isSatelliteMode: Boolean
        get() = LayoutUtils.isEnabled(mapStyle)

    private fun setupClickListeners() {
        val listener: View.OnClickListener = View.OnClickListener { v: View ->
            onSearchButtonClick(
                this,
                v,
            )
        }
        // listRow opens place search and menuButton centres on the device location.
        binding.listRow.setOnClickListener(listener)

        val locationListener: View.OnClickListener =
            View.OnClickListener { v: View ->
                onLocateButtonClick(
                    this,
                    v,
                )
            }
        binding.menuButton.setOnClickListener(locationListener)
    }

    private fun onSearchButtonClick(fragment: FindOnMapFragment, view: View) {
        fragment.openSearch()
    }

    private fun openSearch() {
        val screen = PlacesSearchScreen("PLACES_SEARCH_FRAGMENT_LISTENER_KEY") { requestKey: String, result: Bundle ->
            onSearchResult(this, requestKey, result)
        }
        navigator.navigate(screen)
    }

    private fun onSearchResult(fragment: FindOnMapFragment, requestKey: String, result: Bundle) {
        // Results without a latitude extra are ignored, so closing search without a choice leaves
        // the camera and searchPlace unchanged.
        if (result.containsKey("com.zenvalio.app.EXTRA_LAT")) {
            val latitude: Double = result.getDouble("com.zenvalio.app.EXTRA_LAT", 0.0)
            val longitude: Double = result.getDouble("com.zenvalio.app.EXTRA_LNG", 0.0)

            // The zoom is the larger of the resource value and the current zoom, so flying never
            // zooms out; at current zoom 16 above the resource value, 16 is kept.
            val cameraOptions = CameraOptions.Builder()
                .center(Point.fromLngLat(longitude, latitude))
                .zoom(
                    fragment.resources.getInteger(R.integer.search_result_zoom).toDouble()
                        .coerceAtLeast(fragment.mapboxView.mapboxMap.cameraState.zoom),
                )
                .build()

            val animationOptions = MapAnimationOptions.Builder()
                .duration(2000L)
                .build()

            fragment.mapboxView.mapboxMap.flyTo(cameraOptions, animationOptions)

            fragment.searchPlace = result.getString("com.zenvalio.app.EXTRA_NAME")
        }
    }

    private fun reloadAfterDelay(fragment: FindOnMapFragment) {
        fragment.refreshPolyline(false)
    }

    private fun refreshPolyline(force: Boolean) {
        // The stored path is read only for a trip and once a style exists; the preference key
        // joins the fixed prefix, the logged user id and buildPrefixedKey of the trip id.
        if (!isFragmentActive()) return
        if (appBarProvider.currentState.trip != null && this.style != null) {
            val preferences: SharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(requireContext())

            // The path is stored under the logged-in user's id, as the server call writes it.
            val userId: String =
                DatabaseManager.getInstance().loggedUserId
            val tripId: String = appBarProvider.currentState.trip!!.id

            val key: String = "com.zenvalio.app.DrawerFragment.SHARED_PREF_PATH_JSON." + userId + "." +
                buildPrefixedKey(mapId = tripId)
            val json = preferences.getString(key, null)
            val previousJson: String? = lastJson
            // changed is true when nothing has been drawn yet or the stored text differs; with
            // lastJson "[a]" and stored "[a]" it is false and a non-forced call returns.
            val changed: Boolean =
                !(previousJson != null && TextUtils.equals(previousJson, json))

            if (!force) {
                if (!changed) {
                    return
                }
            }

            // Missing JSON leaves the current drawing and lastJson as they are, so the next call
            // still sees a change.
            if (json != null) {
                val jsonArray = JSONArray(json)
                lastJson = json
                layers.clearPolylines()
                layers.loadPolylines(jsonArray)

                val cameraFitter = CameraFitter()

                // The camera is fitted to the path only when the state is not a manual location;
                // otherwise the fitter stays empty and the camera is untouched.
                layers.render(
                    this.style!!,
                    fitter = if (!appBarProvider.currentState.isManualLocation) cameraFitter else null,
                )
                if (!cameraFitter.isEmpty()) mapboxView.mapboxMap.setCamera(cameraFitter.buildCameraOptions(requireContext(), mapboxView.mapboxMap))

                // Identity check: a new MapView gets one listener, while later refreshes on the
                // same view skip registration.
                if (clickListenerMapView !== mapboxView) {
                    clickListenerMapView = mapboxView
                    mapboxView.mapboxMap.addOnMapClickListener { point: Point ->
                        onMapClick(
                            this,
                            point,
                        )
                    }
                }
            }
        }
    }

    private fun onMapClick(fragment: FindOnMapFragment, point: Point): Boolean {
        // Looks only at the waypoints layer within a 5 dp radius around the tap, converted to
        // pixels and rounded.
        queryFeatureAt(
            fragment.mapboxView,
            listOf("polylineWaypointsLayer"),
            point,
            dpToPx(5.0f, fragment.requireContext()).roundToInt(),
        ) { feature: Feature? ->
            onFeatureClick(
                fragment,
                feature,
            )
        }
        // The click is always reported as consumed, whether or not a waypoint was found.
        return true
    }

    private fun getLocationClient(): FusedLocationProviderClient {
        return fusedLocationClient
    }

    private fun onFeatureClick(fragment: FindOnMapFragment, feature: Feature?) {
        // A tap that hits no waypoint does nothing.
        feature ?: return

        val point: Point = feature.geometry() as Point
        fragment.mapboxView.mapboxMap.flyTo(
            CameraOptions.Builder()
                .center(point)
                .build(),
        )

        // round coordinates to four decimal places
        val lat: Float = (feature.getNumberProperty("lat")
            .toFloat() * 10000.0f).roundToInt() / 10000.0f
        val lng: Float = (feature.getNumberProperty("lng")
            .toFloat() * 10000.0f).roundToInt() / 10000.0f

        // Relies on the state still holding a trip, which is true when waypoints were drawn from
        // that trip's path.
        fragment.storage.getLocationDateRequest(
            fragment.appBarProvider.currentState.trip!!.id,
            lat,
            lng,
        )
    }

    private fun onFootprintSheetSelected(
        sheet: WideBottomSheetDialog,
        fragment: FindOnMapFragment,
        date: String,
        view: View,
    ) {
        // The sheet is closed before the result is sent and the screen is popped.
        sheet.dismiss()
        fragment.returnLocationResult(date)
    }

    private fun onSheetCancelClicked(
        sheet: WideBottomSheetDialog,
        view: View,
    ) {
        sheet.dismiss()
    }

    private fun requestCurrentLocation() {
        // Without fine location both fine and coarse permissions are requested; the launcher
        // callback calls this method again on a fine grant.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            this.permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        } else {
            binding.menuButton.alpha = 1.0f
            // Accepts a cached fix up to 600000 ms (ten minutes) old at balanced power priority
            // while asking for fine granularity.
            val build: CurrentLocationRequest = CurrentLocationRequest.Builder()
                .setGranularity(Granularity.GRANULARITY_FINE)
                .setMaxUpdateAgeMillis(600000L)
                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .build()

            // Only success is handled; a failed task leaves the map as it is.
            getLocationClient().getCurrentLocation(build, null)
                .addOnSuccessListener { location: Location? ->
                    moveToLocation(
                        this,
                        location,
                    )
                }
        }
    }

    private fun moveToLocation(fragment: FindOnMapFragment, location: Location?) {
        // getCurrentLocation can succeed with no fix, or after the view is gone. In that case the
        // camera and marker stay as they are.
        if (location == null || fragment.view == null) return
        val point: Point = Point.fromLngLat(location.longitude, location.latitude)

        // The camera is animated to the point and the pulsing marker is placed there.
        fragment.mapboxView.startBearingAnimation(point)
        fragment.addMarker(point)
    }

    private fun addMarker(point: Point) {
        val manager: ViewAnnotationManager = mapboxView.viewAnnotationManager

        // Remove old marker if exists
        markerView?.let { manager.removeViewAnnotation(it) }

        val marker = ImageView(requireContext())
        marker.setImageResource(R.drawable.marker_pulsing_circle_anim)
        marker.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.markerView = marker

        // Build annotation options
        val options = viewAnnotationOptions {
            geometry(point)
        }

        // Add the annotation
        manager.addViewAnnotation(marker, options)
    }

    /**
     * Uses the host activity, so the client lives as long as the activity and not just this
     * fragment.
     */
    private fun provideLocationClient(fragment: FindOnMapFragment): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(fragment.requireActivity())
    }

    private fun provideParameters(fragment: FindOnMapFragment): ParametersHolder {
        return parametersOf(fragment.args.trip)
    }

    private val trimmedLocationText: String?
        get() {
            // Blank names count as absent: "   " gives null, while " Paris " is returned
            // untrimmed.
            val place = this.searchPlace ?: return null
            if (place.trim().isNotEmpty()) return this.searchPlace
            return null
        }

    private fun setupMap() {
        // The initial camera is centred on the state's location with no padding, before any path
        // fit or search moves it.
        val cameraState = CameraState(
            appBarProvider.currentState.location,
            EdgeInsets(0.0, 0.0, 0.0, 0.0),
            resources.getInteger(R.integer.tracker_camera_bearing).toDouble(),
            0.0,
            0.0,
        )
        mapboxView = addMapControls(
            requireContext(),
            cameraState,
        )

        binding.frameBottom.addView(mapboxView)

        val satelliteSwitch: SwitchCompat = binding.satelliteSwitch
        // The switch starts checked when the stored map style is 0.
        satelliteSwitch.isChecked = LayoutUtils.getMapStyle(requireContext()) == 0
        satelliteSwitch.setOnCheckedChangeListener { button: CompoundButton, z: Boolean ->
            onSatelliteToggled(
                this,
                button,
                z,
            )
        }

        // backButton zooms in and forwardButton zooms out.
        binding.backButton.setOnClickListener { v: View -> onZoomInClick(this, v) }
        binding.forwardButton.setOnClickListener { v: View -> onZoomOutClick(this, v) }

        // The first style load stores the style, draws the path and starts the label-visibility
        // subscription.
        mapboxView.mapboxMap.getStyle { style: Style -> onStyleLoaded(this, style) }
    }

    private fun onSatelliteToggled(
        fragment: FindOnMapFragment,
        button: CompoundButton,
        z: Boolean,
    ) {
        // The new style loads first; the getStyle callback then stores it and redraws.
        loadMapStyle(fragment.requireContext(), fragment.mapboxView, z)
        fragment.mapboxView.mapboxMap.getStyle { style: Style -> applySatelliteStyle(fragment, z, style) }
    }

    private fun applySatelliteStyle(fragment: FindOnMapFragment, z: Boolean, style: Style) {
        fragment.style = style
        fragment.mapStyle = z.pick(0, 1)
        // Forced, so the path is drawn onto the new style even though the stored JSON has not
        // changed since lastJson.
        fragment.refreshPolyline(true)
    }

    private fun onZoomInClick(fragment: FindOnMapFragment, view: View) {
        zoomIn(fragment.mapboxView)
    }

    private fun onZoomOutClick(fragment: FindOnMapFragment, view: View) {
        zoomOut(fragment.mapboxView)
    }

    private fun onStyleLoaded(fragment: FindOnMapFragment, style: Style) {
        fragment.style = style
        fragment.refreshPolyline(false)
        // Called on each initial style load, so label visibility starts tracking after the first
        // draw.
        fragment.subscribeCameraChanges()
    }

    private fun subscribeCameraChanges() {
        val callback = CameraChangedCallback { updateLabelVisibility(this, it) }
        mapboxView.mapboxMap.subscribeCameraChanged(callback)
    }

    private fun updateLabelVisibility(fragment: FindOnMapFragment, camera: CameraChanged) {
        val style: Style = fragment.style ?: return
        val zoom: Double = fragment.mapboxView.mapboxMap.cameraState.zoom
        // Waypoints show only above zoom 8; at exactly 8.0 they stay hidden.
        val visible: Boolean = zoom > 8.0
        setLayerVisibility(
            style,
            "polylineWaypointsLayer",
            visible,
        )
    }

    private fun setupToolbar() {
        // The screen's action bar settings are merged into the view model's configurator before
        // the title and back action are set.
        val actionBarHelper = this.appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(this.mainActivity, binding.headerBinding.appBarLayout),
        )
        actionBarHelper.applyActionBarConfig(
            title = getString(R.string.string_pick_the_date),
            onNavigationClick = { onToolbarBack(this) },
        )
        // Tied to viewLifecycleOwner, so the menu goes away with the view; onDestroy also removes
        // it explicitly.
        actionBarHelper.addMenuProvider(menuProvider, viewLifecycleOwner)
    }

    private fun onToolbarBack(fragment: FindOnMapFragment) {
        fragment.navigator.popBackStack()
    }

    private fun returnLocationResult(dateString: String?) {
        val result = Bundle()
        // Coordinates come from the camera centre at the time of the call, not from the marker or
        // the tapped waypoint.
        result.putDouble(
            "com.zenvalio.location.LATITUDE",
            mapboxView.mapboxMap.cameraState.center.latitude(),
        )
        result.putDouble(
            "com.zenvalio.location.LONGITUDE",
            mapboxView.mapboxMap.cameraState.center.longitude(),
        )
        // This flag is always true in the result, whichever path produced it.
        result.putBoolean("com.zenvalio.location.SEARCH_LONGITUDE", true)

        val locationText = trimmedLocationText
        if (locationText != null) {
            result.putString("com.zenvalio.app.EXTRA_LOCATION_TEXT", locationText)
        }

        if (dateString != null) {
            result.putString("com.zenvalio.location.EXTRA_DATE", dateString)
        }

        // The result is sent under request key "101", and the screen pops right away.
        setFragmentResult("101", result)
        navigator.popBackStack()
    }

    private fun requestFootprintData() {
        // With no network nothing is requested, and no path appears until a later reload finds
        // stored JSON.
        if (storage.isNetworkAvailable()) {
            val userId: String = DatabaseManager.getInstance().loggedUserId
            // Only called from onCreate after a trip was checked to exist, so this non-null
            // assertion holds there.
            val trip = appBarProvider.currentState.trip!!

            storage.requestUserMapFootprints(
                userId,
                trip.id,
            )
        }
    }
}
