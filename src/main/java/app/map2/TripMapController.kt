/*
 * Owns the trip map's MapView and its FootprintMapController, routes map clicks to callouts and
 * footprint navigation, and moves the camera from MapViewModel state. createMapViews must run
 * before initialize or any other public method, because both properties are lateinit. initialize
 * registers the click handlers and restores a saved callout, then positions the camera, then
 * observes the selected coordinate. Whether a starting camera exists decides between an animated
 * intro and a direct restore of the selection.
 */
package app.map2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.footprint4.ModelToFootprint
import app.map.CallOutAnnotation
import app.map.FootprintMapController
import app.map.MapIcons
import app.map.buildMapView
import app.map.flyTo
import app.map.getOrCreateGeoJsonSource
import app.map.setLayerVisibility
import app.map.spinCameraWithCallback
import app.map.zoomInTo
import app.ui.fragments.BaseFragment
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.pick
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapView
import com.mapbox.maps.ViewAnnotationOptions
import com.mapbox.maps.toCameraOptions
import com.mapbox.maps.viewannotation.geometry
import properties.LayerColors
import layers.StyleLayers
import builders.CircleLayerBuilder
import kotlin.math.roundToInt

internal class TripMapController(
    private val viewModel: MapViewModel,
    private val fragment: BaseFragment,
) {

    lateinit var mapView: MapView
        private set

    lateinit var mapManager: FootprintMapController
        private set

    /**
     * The value is resolved on its first read, which happens in createMapView, so later changes to
     * mapStateLiveData do not change it.
     */
    private val initialCameraState: CameraState? by lazy { resolveInitialCameraState() }
    private var annotationView: View? = null

    /**
     * These ids stay the same across calls to updateUserLocation, so its layer is added once and
     * its source is reused.
     */
    private val userLocationLayerId = "userLocationLayer"
    private val userLocationSourceId = "userLocationSource"

    /* ---------------- INIT ---------------- */

    private fun createMapView(): MapView {
        return buildMapView(
            context = fragment.requireContext(),
            cameraState = initialCameraState,
            interactive = true
        )
    }

    private fun createMapManager(): FootprintMapController {
        return FootprintMapController(fragment.requireContext(), mapView)
    }

    /**
     * mapView is assigned first because createMapManager reads it.
     */
    fun createMapViews() {
        mapView = createMapView()
        mapManager = createMapManager()
    }

    fun initialize() {
        configureMapManager()
        setupCamera()
        observeCoordinates()
    }

    /* ---------------- CAMERA ---------------- */

    private fun resolveInitialCameraState(): CameraState? {
        val viewState = viewModel.mapStateLiveData.value
        return when {
            // A camera saved in the view state wins over the navigation argument, and the result
            // is null only when neither exists.
            viewState != null && viewState.cameraState != null -> viewState.cameraState
            else -> viewModel.navArgs.cameraState
        }
    }

    private fun setupCamera() {
        // With no starting camera the map zooms in, then spins, then fits the footprints. With
        // one, the view already opens on that camera, so only the selection is restored, posted to
        // run on the view's queue.
        if (initialCameraState == null) {
            fragment.requireContext().zoomInTo(mapView) { moveToInitialCamera() }
        } else {

            mapView.post { restoreSelection() }
        }
    }

    private fun moveToInitialCamera() {
        // These steps run as animation callbacks, after which the fragment may no longer be
        // active.
        if (!fragment.isFragmentActive()) return

        with(mapView.mapboxMap) {
            spinCameraWithCallback(this) {
                applySelectedFootprint()
            }
        }
    }

    private fun applySelectedFootprint() {
        val footprint = viewModel.navArgs.initialFootprint
        mapManager.fitCamera(resetLimits = footprint == null)

        if (footprint != null) {
            mapManager.focusFootprint(footprint)
        }
    }

    private fun restoreSelection() {
        if (!fragment.isFragmentActive()) return
        val footprint = viewModel.navArgs.initialFootprint
        // resetLimits is true only when mapStateLiveData holds no camera and there is no initial
        // footprint. A camera that came only from navArgs still counts as none here.
        mapManager.fitCamera(resetLimits = viewModel.mapStateLiveData.value?.cameraState == null && footprint == null)
        if (footprint != null) {
            mapManager.focusFootprint(footprint)
        }
    }

    private fun observeCoordinates() {
        viewModel.footprintLiveData.observe(
            fragment.viewLifecycleOwner
        ) { coordinate ->
            if (coordinate != null) {
                val footprint = ModelToFootprint(
                    viewModel.userInfo?.id,
                    viewModel.getCurrentMap()?.id
                ).convert(coordinate)

                // The current camera options are passed only when their zoom is above 0.0. A zoom
                // of 0.0 or a missing zoom passes null.
                val camera = mapView.mapboxMap.cameraState.toCameraOptions()
                mapManager.focusFootprint(
                    footprint,
                    cameraOptions = ((camera.zoom ?: 0.0) > 0.0).pick(camera, null)
                )
            } else {
                mapManager.resetView(true)
            }
        }
    }

    /* ---------------- INTERACTIONS ---------------- */

    private fun configureMapManager() {

        // New clicks go through handleCalloutFeature and clearing goes to onMapCleared, then any
        // callOutFeature in the saved view state is shown again.
        mapManager.setOnMapClick(
            ::handleCalloutFeature,
            ::onMapCleared
        )

        (viewModel.mapStateLiveData.value)?.let { vs ->
            vs.callOutFeature?.let { callOutFeature ->
                mapManager.showCallOut(createCallOut(callOutFeature), true)
            }
        }
    }

    /**
     * Restored callouts use onFootprintClicked and new ones use onFeatureSelected. Both open the
     * footprint unless its layer value is userPlacesLayer.
     */
    private fun createCallOut(feature: Feature): CallOutAnnotation {
        return mapManager.createCallOut(feature) { footprintId, source ->
            onFootprintClicked(footprintId, source)
        }
    }

    private fun handleCalloutFeature(
        feature: Feature
    ): CallOutAnnotation {
        // The callout is built first, then the feature and the current camera are passed to
        // updateMapState.
        val callOut = mapManager.createCallOut(feature) { id, map ->
            onFeatureSelected(id, map)
        }
        flyToFeature(feature)
        return callOut
    }

    @Suppress("UNCHECKED_CAST")
    private fun onFeatureSelected(
        id: String,
        map: LinkedTreeMap<String, Any?>?
    ) {
        // A missing layer or a null map also opens the footprint.
        when (map?.get("layer") as String?) {
            "userPlacesLayer" -> {
                // no-op
            }

            else -> openFootprint(id)
        }
    }

    private fun onMapCleared() {
        flyToFeature(mapManager.selectedFeature)
    }

    private fun onFootprintClicked(id: String, source: LinkedTreeMap<String, Any?>?) {
        when {
            // Like onFeatureSelected, this checks the value under "layer".
            source != null &&
                    source["layer"] == "userPlacesLayer" -> Unit

            else -> openFootprint(id)
        }
    }

    /* ---------------- DATA ---------------- */

    private fun openFootprint(id: String) {
        // The navigator gets a new Footprint with only its id set.
        val footprint = Footprint()
        footprint.id = id
        fragment.navigator.showFootprint(footprint)
    }

    private fun flyToFeature(feature: Feature?) {
        // The feature and current camera are recorded in the view model, and the camera is not
        // moved here.
        viewModel.updateMapState(feature, mapView.mapboxMap.cameraState)
    }

    fun addLocationAnnotation() {
        val center = mapView.mapboxMap.cameraState.center
        // Point on the opposite side of the globe from the current center
        val lat = -center.latitude()
        val lng = center.longitude()
        // Shifting by 180 keeps the longitude within -180..180. A center of 40, -74 (lat, lng)
        // gives -40, 106, and a longitude of 30 gives -150.
        val adjustedLng = if (lng < 0) lng + 180 else lng - 180

        val point = Point.fromLngLat(adjustedLng, lat)

        mapView.flyTo(point = point, duration = 1500L, zoom = 3.0)

        val viewAnnotationManager = mapView.viewAnnotationManager
        // The marker from an earlier call is removed first, so this method leaves at most one
        // marker on the map.
        annotationView?.let { viewAnnotationManager.removeViewAnnotation(it) }

        val inflater = LayoutInflater.from(fragment.requireContext())
        val annotationView = inflater.inflate(R.layout.draggable_marker, null)

        // The marker is 90 dp square, converted to pixels.
        val size = dpToPx(90f, fragment.requireContext()).roundToInt()
        annotationView.layoutParams = ViewGroup.LayoutParams(size, size)
        this.annotationView = annotationView

        val options = ViewAnnotationOptions.Builder()
            .geometry(point)
            .build()

        viewAnnotationManager.addViewAnnotation(annotationView, options)
    }

    fun setFootprintsVisible(visible: Boolean) {
        // Nothing happens while no style is available. The footprint, cluster and count layers
        // switch together.
        val style = mapManager.styleOrNull ?: return

        setLayerVisibility(
            style,
            "footprintsLayer",
            visible
        )

        setLayerVisibility(
            style,
            "clusters",
            visible
        )

        setLayerVisibility(
            style,
            "count",
            visible
        )
    }

    fun setPolylineVisible(visible: Boolean) {
        val style = mapManager.styleOrNull ?: return

        setLayerVisibility(
            style,
            "polylineTransportLayer",
            visible
        )
    }

    fun updateUserLocation(
        point: Point
    ) = with(mapManager) {
        // An exception while adding the layer or the data is printed, and mapManager is still
        // returned.
        try {
            startPulse()

            styleOrNull?.let { style ->
                if (StyleLayers.getLayer(style, userLocationLayerId) == null) {
                    // The circle layer and its "userLocation" image are added only when the layer
                    // is missing, and the layer is placed relative to footprintsLayer.
                    CircleLayerBuilder(
                        userLocationLayerId,
                        userLocationSourceId
                    ).apply {
                        sourceLayer("userLocation")
                        color(LayerColors.DEFAULT)
                        visible(true)
                        strokeVisible(true)
                    }.also { layer ->
                        StyleLayers.addLayer(style, layer, "footprintsLayer")
                        style.addImage("userLocation", MapIcons.createFallbackIcon(fragment.requireContext()))
                    }
                }

                val feature = Feature.fromGeometry(
                    point,
                    null,
                    "userLocation"
                )

                // Each call replaces the source data with one feature, so only the latest point
                // stays.
                style.getOrCreateGeoJsonSource(userLocationSourceId)
                    .featureCollection(FeatureCollection.fromFeatures(listOf(feature)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this@TripMapController.mapManager
    }

}
