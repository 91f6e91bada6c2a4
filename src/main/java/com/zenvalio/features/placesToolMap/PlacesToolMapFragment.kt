/*
 * Lets the user pick a coordinate on a Mapbox map and hands it back to the previous screen under
 * REQUEST_KEY. onCreateView inflates the binding, sets up the app bar and menu, then builds the
 * map and click listeners. Later handlers reach the map with !!, so they rely on setupMap having
 * run first. A place search result moves the camera and remembers the place's name and point. The
 * location button asks for permission if needed, then centres the camera and drops a pin at the
 * device position. The menu item returns the camera centre; the navigation icon returns only a
 * flag.
 */
package com.zenvalio.features.placesToolMap

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import com.zenvalio.R
import com.zenvalio.core.util.LayoutUtils
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.Priority
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationOptions
import com.mapbox.maps.viewannotation.geometry
import app.ui.actionbar.ActionBarHelper
import app.ui.actionbar.showWordBesideIcon
import app.map.easeCamera
import app.ui.binding.DrawerScreenBinding
import app.ui.fragments.BaseFragment
import com.mapbox.turf.TurfMeasurement
import toolbar.Polyline
import app.liststate.ListStateViewModel
import com.google.android.gms.location.LocationServices
import app.map.MapboxSettings
import app.map.applyMapStyle
import app.map.createMapView
import app.map.zoomIn
import app.map.zoomOut
import app.map.moveCameraTo
import app.navigation.ResultListener

/**
 * Returns a selected coordinate back to the caller via Fragment Result API.
 */
class PlacesToolMapFragment : BaseFragment(true) {

    companion object {
        const val REQUEST_KEY: String = "PlacesToolMapFragment_REQUEST_KEY"
    }

    /**
     * Created in setupMap and read with !! by the click and search handlers afterwards.
     */
    private var mapView: MapView? = null
    /**
     * Holds the one pin on the map, so placeAnnotation can remove it before adding the next.
     */
    private var pinView: ImageView? = null
    private var pinState: Int = 0
    /**
     * Set only by onSearchResult, together with lastPoint; searchTextOrNull needs both to be
     * non-null.
     */
    private var placeName: String? = null
    private var lastPoint: Point? = null

    /**
     * Lazy, so the client is only built with the activity on the first location request.
     */
    private val fusedLocationClient by lazy {
        LocationServices.getFusedLocationProviderClient(requireActivity())
    }

    private val listStateViewModel: ListStateViewModel by viewModels()
    override val appBarProvider: ListStateViewModel get() = listStateViewModel

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_places_tool_map, menu)
            // The item takes the map's centre as the place.
            menu.findItem(R.id.place_picker_search).showWordBesideIcon(::onMenuItemSelected)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.place_picker_search) {
                returnSelection()
            }
            // Returning true marks every item on this menu as consumed, not just the search item.
            return true
        }
    }

    /**
     * Registered as a property initializer so it exists before the fragment is created. Only a
     * fine-location grant goes on to request a position; coarse alone does nothing.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { granted ->
        if (granted[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
            requestCurrentLocation()
        }
    }

    private lateinit var binding: DrawerScreenBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DrawerScreenBinding.inflate(inflater, container, false)

        appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.headerBinding.appBar)).apply {
                applyConfigDefaults(
                    Polyline(R.drawable.ic_back_24),
                    title = getString(R.string.title_search_locations),
                    onNavigationClick = { returnSearchOnly() }
                )
                // Tied to viewLifecycleOwner, so the menu goes away with the view; onDestroy also
                // removes it explicitly.
                addMenuProvider(menuProvider, viewLifecycleOwner)
            }

        setupMap()
        setupClicks()

        return binding.root
    }

    private fun setupClicks() {
        userLocationButton.setOnClickListener {
            // Only moves state 2 to 1; any other value is left as it is.
            if (pinState == 2) {
                pinState = 1
            }
            requestCurrentLocation()
        }

        binding.listRow.setOnClickListener {
            openSearch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        appBarProvider.appBarConfigurator?.removeMenuProvider(menuProvider)
    }

    private fun setupMap() {
        // Starts at longitude 0, latitude 0, zoom 1, with no padding, bearing or pitch, until a
        // search or location fix moves the camera.
        val cameraState = CameraState(
            Point.fromLngLat(0.0, 0.0),
            EdgeInsets(0.0, 0.0, 0.0, 0.0),
            1.0,
            0.0,
            0.0
        )

        mapView = createMapView(
            requireContext(),
            cameraState,
            MapboxSettings(),
        )

        binding.frameBottom.addView(mapView)

        // The listener is attached first, so setting isChecked below applies the stored style
        // whenever it differs from the switch's current state.
        binding.toggleSwitch.setOnCheckedChangeListener { _, isChecked ->
            applyMapStyle(requireContext(), mapView!!, isChecked)
        }
        binding.toggleSwitch.isChecked = LayoutUtils.getMapStyle(requireContext()) == 0

        binding.backButton.setOnClickListener {
            zoomIn(mapView!!)
        }

        binding.forwardButton.setOnClickListener {
            zoomOut(mapView!!)
        }
    }

    private fun openSearch() {
        navigator.openPlacesSearch(
            ResultListener(
                "PLACES_SEARCH_FRAGMENT_LISTENER_KEY"
            ) { _: String, result: Bundle ->
                onSearchResult(result)
            }
        )
    }

    private fun onSearchResult(result: Bundle) {
        // A bundle without the latitude key is ignored, leaving the camera and the remembered
        // place unchanged.
        if (!result.containsKey("com.zenvalio.app.EXTRA_LAT")) {
            return
        }

        val latitude = result.getDouble("com.zenvalio.app.EXTRA_LAT", 0.0)
        // Only latitude was checked, so a missing longitude falls back to 0.0.
        val longitude = result.getDouble("com.zenvalio.app.EXTRA_LNG", 0.0)
        placeName = result.getString("com.zenvalio.app.EXTRA_NAME")

        // fromLngLat takes longitude first, then latitude.
        lastPoint = Point.fromLngLat(longitude, latitude)

        // The larger of the default zoom and the current zoom is used, so easing never zooms out.
        // If the default were 14, a current zoom of 16 stays 16 and a current zoom of 3 becomes
        // 14.
        val options = CameraOptions.Builder()
            .center(lastPoint)
            .zoom(maxOf(resources.getInteger(R.integer.default_map_zoom).toDouble(), mapView!!.mapboxMap.cameraState.zoom))
            .build()

        mapView!!.mapboxMap.easeCamera(options)
    }

    /**
     * Returns the searched place name while the camera is still within 5 km of it.
     */
    private fun searchTextOrNull(): String? {
        val name = placeName
        val point = lastPoint
        if (name == null || point == null) {
            return null
        }

        val center = mapView!!.mapboxMap.cameraState.center
        // Measured from the current camera centre, so panning away after a search drops the name.
        // For example, 4.9 km keeps it and 5.0 km does not.
        val km = TurfMeasurement.distance(center, point, "kilometers")
        if (km < 5.0) {
            // Trims spaces and control characters; a name that is blank after trimming yields
            // null.
            val trimmed = name.trim { it <= ' ' }
            return trimmed.ifEmpty { null }
        }
        return null
    }

    private fun requestCurrentLocation() {
        // Without fine permission it requests both permissions and returns. The launcher callback
        // calls this method again once fine access is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            permissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
            return
        }

        userLocationButton.alpha = 1.0f

        // Accepts a cached fix up to 10 minutes old (600000 ms) at balanced power priority, while
        // asking for fine granularity.
        val request = CurrentLocationRequest.Builder()
            .setGranularity(Granularity.GRANULARITY_FINE)
            .setMaxUpdateAgeMillis(10 * 60 * 1000L)
            .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
            .build()

        // The fix arrives asynchronously and may be null, which onLocationResult ignores.
        fusedLocationClient.getCurrentLocation(request, null)
            .addOnSuccessListener { location: Location? -> onLocationResult(location) }
    }

    private fun onLocationResult(location: Location?) {
        // The view may already be destroyed when the asynchronous fix arrives; in that case
        // nothing is touched.
        if (location == null || view == null) {
            return
        }

        val latLng = Point.fromLngLat(location.longitude, location.latitude)
        mapView?.let { it.moveCameraTo(latLng) }
        placeAnnotation(latLng)
    }

    /**
     * Reads the binding on every access, so it only works after onCreateView has assigned it.
     */
    private val userLocationButton: ImageButton
        get() = binding.userLocationButton

    private fun placeAnnotation(point: Point) {
        // Without a map there is nowhere to put the pin, so it returns silently.
        val manager = mapView?.viewAnnotationManager ?: return
        pinView?.let { manager.removeViewAnnotation(it) }

        val imageView = ImageView(requireContext())
        imageView.setImageResource(R.drawable.ic_navbar_native_location)
        imageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        pinView = imageView

        val options = ViewAnnotationOptions.Builder()
            .geometry(point)
            .build()
        manager.addViewAnnotation(imageView, options)
    }

    private fun returnSelection() {
        // The selection is the camera centre, not the pin, so the user picks a place by panning.
        val center = mapView!!.mapboxMap.cameraState.center

        val result = bundleOf(
            "com.zenvalio.location.LATITUDE" to center.latitude(),
            "com.zenvalio.location.LONGITUDE" to mapView!!.mapboxMap.cameraState.center.longitude(),
            "com.zenvalio.location.SEARCH_LONGITUDE" to true
        )

        // Attaches the searched name only while the camera is still near that place.
        val text = searchTextOrNull()
        if (text != null) {
            result.putString("com.zenvalio.app.EXTRA_LOCATION_TEXT", text)
        }

        // The result is set before navigating back, so the caller's listener receives it as this
        // screen leaves.
        setFragmentResult(REQUEST_KEY, result)
        navigator.navigateBack()
    }

    private fun returnSearchOnly() {
        // Sent from the navigation icon; it carries only a flag and no coordinates.
        setFragmentResult(
            REQUEST_KEY,
            bundleOf("com.zenvalio.location.SEARCH_LATITUDE" to true)
        )
        navigator.navigateBack()
    }
}
