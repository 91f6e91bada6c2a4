/*
 * Shows a map for one trip, or for the account when the view model has no current map, and adds
 * footprints, route lines, places and the user's own location on top. Data flows from the view
 * model's mapData LiveData through observeMapEvents to a 150 ms debounce and then into the
 * controller's map manager. Location flows from the user location button or onResume through a
 * permission check to a fused location callback, which moves the camera according to
 * locationState. The controller, the binding and the cached map are set up in onCreateView, and
 * every later lifecycle callback depends on that having happened.
 */
package com.zenvalio.features.tripMap

import app.ui.actionbar.ActionBarHelper
import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.commit
import androidx.navigation.fragment.navArgs
import app.api.Resource
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.util.LayoutUtils
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.flyTo
import com.mapbox.maps.toCameraOptions
import app.maps.model.MapCoordinatesModel
import app.ui.binding.MainBarBinding
import app.footprint4.ModelToCoordinateWithIds
import app.ui.fragments.BaseFragment
import app.map.setMapPadding
import navigation.Destination.EditRouteArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import app.data.repository.DatabaseManager
import app.navigation.ResultListener
import app.footprints.TripSliderFragment
import app.map2.InsetCalculator
import app.map2.MapViewModel
import app.map2.TripMapController
import app.map2.TripNavArgs
import app.map2.toJson
import kotlin.math.max

/**
 * Fields that last for the fragment's whole life hold the location state, the footprint mode and
 * the debounce handler. The Mapbox view and its controller are rebuilt on each onCreateView.
 */
class TripMapFragment : BaseFragment(true) {
    private val viewModelDelegate = navArgs<TripNavArgs>()
    private lateinit var binding: MainBarBinding
    /**
     * Assigned in setupMapManager during onCreateView. onResume, onStop, onDestroyView and
     * updateMapPadding read it, so they rely on the view having been created first.
     */
    private lateinit var accountMapManager: TripMapController

    /**
     * The first value returned by getCurrentMap is cached and used by every later read in this
     * fragment, including the null checks that pick trip or account behaviour.
     */
    private val mapLazy = lazy { appBarProvider.getCurrentMap() }
    private val map by mapLazy

    /**
     * Koin builds the view model with the nav args' id from buildKoinParams, so the first access
     * needs the fragment's arguments to be present.
     */
    private val mapViewModelLazy = viewModel<MapViewModel> { buildKoinParams() }

    /**
     * Used only by scheduleMapUpdate. Its removeCallbacksAndMessages(null) clears every pending
     * post on this handler.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun addMapFragment() {
        childFragmentManager.commit {
            val tripSliderFragment = TripSliderFragment.newInstance(viewModel)
            replace(R.id.trip_fragment_container, tripSliderFragment)
        }
    }

    /**
     * Opens route editing for the current trip, starting from the current camera position.
     */
    private fun editRoute() {
        // Only an explicit false shows the message; a null result falls through.
        if (map?.route == false) {
            coreUtil.showMessageRes(R.string.message_only_routes)
            return
        }


        // The edit button is wired only when canEditRoute found a non-null map, which is why the
        // assertion holds on this path. Centre and zoom are read at click time, so the editor
        // opens on the area currently in view.
        navigator.navigateTo(
            EditRouteArgs(
                editMap = map!!,
                latitude = accountMapManager.mapView.mapboxMap.cameraState.center.latitude(),
                longitude = accountMapManager.mapView.mapboxMap.cameraState.center.longitude(),
                zoom = accountMapManager.mapView.mapboxMap.cameraState.zoom
            ),
            resultListener = ResultListener("EDIT_ROUTE_FRAGMENT_LISTENER_RESULT", listener = { requestKey, result ->
                handleCameraStateResult(requestKey, result)
            })
        )
    }

    /**
     * The camera state comes back serialized under that key. If it is missing or of another type,
     * the safe cast gives null and the camera stays where it was. Map data is reloaded in either
     * case.
     */
    private fun handleCameraStateResult(requestKey: String, result: Bundle) {
        val cameraState =
            result.getSerializable("com.zenvalio.app.EXTRA_CAMERA_STATE") as? CameraState
        cameraState?.let {
            val camera = cameraState.toCameraOptions()
            accountMapManager.mapView.mapboxMap.setCamera(camera)
        }

        ensureLocationEnabled()
    }

    /**
     * Holds the single active callback so that a later startLocationUpdates call and onPause can
     * unregister it. It stays null until permission has been granted once.
     */
    private var locationCallback: LocationCallback? = null

    /**
     * Creates a new instance of FusedLocationProviderClient for location updates.
     *
     * @return Initialized FusedLocationProviderClient.
     */
    private fun createLocationClient(): FusedLocationProviderClient {
        return LocationServices.getFusedLocationProviderClient(requireContext())
    }

    /**
     * Created on first use. requireContext at that moment needs the fragment to be attached.
     */
    private val locationClientLazy = lazy { createLocationClient() }

    private val locationClient by locationClientLazy

    /**
     * The controller must create and initialize its views before mapView can be added to the
     * container.
     */
    private fun setupMapManager() {
        accountMapManager = TripMapController(
            appBarProvider,
            this,
        )

        accountMapManager.createMapViews()
        accountMapManager.initialize()

        // Add the Mapbox view to the map container
        binding.tripMap.addView(accountMapManager.mapView)
    }

    /**
     * The edit button appears only for maps the current user owns or shares. The other three
     * buttons are always shown once a map exists.
     */
    private fun setupButtons() {
        if (canEditRoute()) {
            binding.buttonEditRoute.setVisible(true)
            binding.buttonEditRoute.setClickAction { editRoute() }
        }

        binding.hideFootprintsButton.setVisible(true)
        binding.hideFootprintsButton.setClickAction {
            toggleFootprintVisibility()
        }

        binding.otherSideOfEarthButton.setVisible(true)
        binding.otherSideOfEarthButton.setOnClickListener {
            accountMapManager.addLocationAnnotation()
        }

        binding.userLocationButton.setVisible(true)
        binding.userLocationButton.setOnClickListener {
            // Turning state 2 back into 1 makes the next fix recenter without changing the zoom.
            // State 0 is left as it is, so the very first fix still does the zooming fly-in.
            if (locationState == 2) {
                locationState = 1
            }
            startLocationUpdates()
        }
    }

    private fun canEditRoute(): Boolean =
        map != null && map!!.isOwnedOrSharedWith(DatabaseManager.getInstance().currentUser?.id)

    override val appBarProvider: MapViewModel by mapViewModelLazy

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated before anything else because setupMapManager and every later step write into
        // this binding.
        binding = MainBarBinding.inflate(inflater, container, false)

        appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.toolbarInclude.appBar
            ),
        )
            .applyActionBarConfig(
                title = map?.name ?: appBarProvider.userInfo?.name
            )

        setupMapManager()

        // Without a map, the slider child, the padding and the buttons are all skipped here. A
        // later configuration change still calls updateMapPadding.
        if (map != null) {
            addMapFragment()
            updateMapPadding()
            setupButtons()
        }

        // Pushes the overlay container below the status bar plus the action bar.
        binding.otherCrapContainer.updatePadding(
            top = LayoutUtils.getStatusBarHeight(requireContext()) +
                    LayoutUtils.getActionBarHeight(requireContext())
        )

        observeMapEvents()

        return binding.root
    }

    /**
     * Loading and Empty are ignored. An error shows a message only when it carries one, and a
     * Success with null data changes nothing.
     */
    private fun observeMapEvents() {
        appBarProvider
            .mapData
            .observe(viewLifecycleOwner) { event ->
                when (event) {
                    is Resource.Empty -> {}
                    is Resource.Error -> event.errorMessage?.let {
                        coreUtil.showMessage(it)
                    }

                    is Resource.Loading -> {}
                    is Resource.Success -> {
                        event.data?.let { scheduleMapUpdate(it) }
                    }
                }
            }
    }

    private fun trackScreenView() {
        val screenName = if (map != null) {
            "trip/map" // Screen name for a trip's map
        } else {
            "account/map" // Default screen name for the account map
        }

        analytics.logEvent(
            "screen_view",
            mapOf(
                "screen_name" to screenName,
                "screen_class" to "AccountMapFragment"
            )
        )
    }

    /**
     * Each new Success cancels the update still pending, so only the last data within 150 ms is
     * drawn. For example, events at 0 ms and 100 ms lead to one update at 250 ms using the second
     * event's data.
     */
    private fun scheduleMapUpdate(mapData: MapCoordinatesModel) {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ updateMapCoordinates(mapData) }, 150)
    }

    private fun updateMapCoordinates(mapData: MapCoordinatesModel) {
        // The post runs 150 ms after it was scheduled, and by then the fragment may no longer be
        // active.
        if (!isFragmentActive()) return

        val mapManager = accountMapManager.mapManager
        // Routes from the view model are converted with the current user's id and this map's id.
        // If getRoutes returns null, null footprints are passed on.
        mapManager.updateFootprints(
            footprints = appBarProvider.getRoutes()?.map { ModelToCoordinateWithIds(
                appBarProvider.userInfo?.id,
                map?.id).convert(it) }?.toList(),
            routes = mapData.mapRoutePaths?.toJson(),
            places = mapData.userPlaces,
            map = map
        )
        accountMapManager.mapManager.setDefaultZoom(40f)
        accountMapManager.mapManager.refreshWhenStyleReady()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateMapPadding()
    }

    // Permission launcher for handling location permissions
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Only the fine location grant counts, so a grant of coarse location alone is treated
            // as a denial, and a denial does nothing.
            onPermissionResult(it[Manifest.permission.ACCESS_FINE_LOCATION] == true)
        }

    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            startLocationUpdates()
        }
    }

    // Reloads the map data and reports a missing network connection
    private fun ensureLocationEnabled() {
        // The reload is started before the network check, so a missing connection shows an error
        // but does not cancel the request.
        appBarProvider.loadMapData()

        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            coreUtil.showGenericError()
        }
    }

    /**
     * Sets up location updates. If the permission is not granted, requests it from the user.
     */
    private fun startLocationUpdates() {
        // Check for location permissions
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The answer arrives through permissionLauncher and onPermissionResult, which calls
            // this method again once the permission has been granted.
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }

        binding.userLocationButton.alpha = 1.0f // Ensure the button is fully visible

        // The callback and request are built again on every call, replacing any earlier callback.
        locationCallback?.let { locationClient.removeLocationUpdates(it) }
        run {
            // Define a callback to handle location updates
            locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    locationResult.lastLocation?.let { location ->
                        val coordinate =
                            Point.fromLngLat(location.longitude, location.latitude)
                        // In state 0 the first fix flies in over 2 s with a zoom of at least 11; a
                        // current zoom of 8 becomes 11, while 14 stays 14. State 1 recenters at
                        // the current zoom, and state 2 leaves the camera alone and only moves the
                        // marker.
                        if (locationState == 0) {
                            val cameraOptions = CameraOptions.Builder()
                                .center(coordinate)
                                .zoom(max(11.0, accountMapManager.mapView.mapboxMap.cameraState.zoom))
                                .build()
                            accountMapManager.mapView.mapboxMap.flyTo(
                                cameraOptions,
                                MapAnimationOptions.Builder()
                                    .duration(2000) // 2 second duration for the animation
                                    .build()
                            )
                        } else if (locationState == 1) {
                            val cameraOptions = CameraOptions.Builder()
                                .center(coordinate)
                                .build()
                            accountMapManager.mapView.mapboxMap.flyTo(
                                cameraOptions
                            )
                        }
                        // Every fix sets state 2, so later fixes from the same request only update
                        // the marker.
                        locationState = 2

                        accountMapManager.updateUserLocation(coordinate)
                    }
                }
            }

            // Set up a location request with high accuracy
            val locationRequest = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY, 3_000L
            ).setMaxUpdates(2)
                .setWaitForAccurateLocation(true)
                .setMaxUpdateDelayMillis(-1L)
                .build()

            // Remove any existing updates before requesting new ones
            locationClient.removeLocationUpdates(locationCallback as LocationCallback)

            // Start receiving location updates
            locationClient.requestLocationUpdates(
                locationRequest,
                locationCallback as LocationCallback,
                Looper.getMainLooper()
            )
        }
    }

    // Footprint display mode: 0 shows footprints and route, 1 only the route, 2 neither
    private var footprintMode = 0

    /**
     * Cycles the footprint mode and updates the icon and the visibility of footprints and route.
     */
    private fun toggleFootprintVisibility() {
        // Cycles the mode through 0, 1, 2 and back to 0, so three taps return to the starting
        // state.
        footprintMode++
        if (footprintMode == 3) footprintMode = 0
        val resId = (footprintMode < 2).pick(
            R.drawable.ic_multi_pin_footprint,
            R.drawable.ic_multi_pin_line
        )

        binding.hideFootprintsButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                resId
            )
        )

        // Mode 0 shows footprints and the route line, mode 1 shows only the line, and mode 2 shows
        // neither.
        accountMapManager.setFootprintsVisible(footprintMode == 0)
        accountMapManager.setPolylineVisible(footprintMode < 2)
    }

    /**
     * Shows the bar again and hands the current camera state to the view model. accountMapManager
     * must already be initialized at this point.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        barController.setVisibility(View.VISIBLE)
        accountMapManager.mapView.mapboxMap.cameraState.let {
            appBarProvider.updateMapState(cameraState = it)
        }
    }

    override fun onPause() {
        super.onPause()

        // Location updates stop while the fragment is paused. The callback is kept so that
        // onResume can register a fresh one.
        locationCallback?.let { locationClient.removeLocationUpdates(it) }
    }

    /**
     * Logs the screen view, reloads the map data and resumes location updates and the map.
     */
    override fun onResume() {
        super.onResume()
        trackScreenView()

        // Tells observers of the footprint coordinates URI that its data has changed.
        requireActivity().contentResolver.notifyChange(ZenvaLioContentProvider.FOOTPRINT_COORDINATES_URI, null)

        checkLocationOnResume()
        // Location is restarted only if a fix was requested or received before, so a first visit
        // does not prompt for permission.
        if (locationState != 0) {
            startLocationUpdates()
        }
        accountMapManager.mapManager.onResume()
    }

    override fun onStop() {
        super.onStop()

        // The map manager is paused when the fragment stops and resumed again in onResume.
        accountMapManager.mapManager.onPause()
    }

    // 0: no location received yet, 1: recentering requested, 2: location acquired
    private var locationState = 0

    private fun checkLocationOnResume() {
        ensureLocationEnabled()
    }

    /**
     * Passes the nav args' id as the single Koin parameter for MapViewModel.
     */
    private fun buildKoinParams(): ParametersHolder = parametersOf(viewModel.id)

    /**
     * The bottom padding is the bottom inset minus the top inset; for example, 56 px and 16 px
     * give 40 px, and the top inset also goes to setMapPadding. The bottom inset comes from
     * InsetCalculator when there is no map and from a dimension resource otherwise. Any exception
     * is caught here and the padding is left as it was.
     */
    private fun updateMapPadding() {
        try {
            val topInset = resources.getDimension(R.dimen.trip_map_fragment_padding).toInt()
            val bottomInset =
                if (map == null) {
                    InsetCalculator(resources).getTopOffset()
                } else {
                    resources.getDimension(
                        R.dimen.default_navigation_bottom_height
                    ).toInt()
                }

            binding.tripMap.setPadding(
                binding.tripMap.paddingLeft,
                binding.tripMap.paddingTop,
                binding.tripMap.paddingRight,
                bottomInset - topInset
            )
            setMapPadding(accountMapManager.mapView, topInset)
        } catch (e: Exception) {
        }
    }

    /**
     * The nav args are read through the delegate on each access, so they need the fragment's
     * arguments to be set.
     */
    private val viewModel get() = viewModelDelegate.value
}
