package app.footprint.edit

import android.location.Location
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.ui.binding.NewEditFootprintBinding
import com.zenvalio.R
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import app.common.Optional
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.min
import app.map.MapIcons
import app.map.applyMapPadding
import app.map.centerOnUserLocation
import app.map.createMapView
import app.map.getOrCreateGeoJsonSource
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfTransformation

/**
 * Handles the map of the footprint edit screen.
 *
 * Responsibilities:
 *  • Creating and configuring the Mapbox [MapView]
 *  • Style source/layer setup
 *  • Updating the user location icon
 *  • Calling [updateAccuracyCircle] for radius visualization
 *  • Camera animations + padding
 *  • Waiting for the style with a timeout
 *
 * External components call into this to:
 *  - Create/release the map
 *  - Respond to location updates
 *  - Save the camera state
 */
class FootprintMapController(
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding,
) {

    private var mapView: MapView? = null

    /** Ongoing coroutine waiting for style readiness (may be cancelled). */
    private var styleJob: Job? = null

    /** Completes once when the Mapbox style is loaded. */
    private var styleDisposable: CompletableDeferred<Style> = CompletableDeferred()

    // ----------------------------------------------------------------------
    // Accuracy Circle Rendering
    // ----------------------------------------------------------------------

    /**
     * Draws (or clears) the GPS accuracy ring.
     *
     * Only displayed when:
     *  • radius > 15 meters
     *  • a last location is known
     *
     * Implementation detail:
     *  - A circle polygon is generated in GeoJSON
     *  - This is inserted into `accuracyCircleSource`
     *  - A layer is created below the user-location layer
     */
    private fun updateAccuracyCircle(
        style: Style,
        point: Point,
        accuracy: Double,
    ) {
        // Both branches reuse the single source under this id, so each update replaces the
        // previous ring rather than adding one.
        val source = style.getOrCreateGeoJsonSource(
            "accuracyCircleSource"
        )

        // Rings of 15 m or less are not drawn. A known location is also required, so a fix
        // placed from cachedLocation alone gets no ring.
        val shouldShow =
            accuracy > 15.0 &&
                fragment.appBarProvider.footprintState.location != null

        if (!shouldShow) {
            // An empty collection clears any ring left from an earlier, less accurate fix while
            // keeping the source for later updates.
            source.featureCollection(FeatureCollection.fromFeatures(emptyList()))
            return
        }

        val feature = Feature.fromGeometry(
            TurfTransformation.circle(point, accuracy, 64, TurfConstants.UNIT_METERS)
        )
        source.featureCollection(FeatureCollection.fromFeature(feature))

        // Ensure the circle layer exists (create once)
        if (style.getLayer("accuracyCircleLayer") == null) {
            // The layer is added only when missing, so later calls only swap the source data.
            // updateLocation draws the user icon first, so the user location layer already exists
            // when this layer is placed relative to it.
            style.addLayerBelow(
                FillLayer(
                    "accuracyCircleLayer",
                    "accuracyCircleSource"
                )
                    .fillColor(
                        ContextCompat.getColor(
                            fragment.requireContext(),
                            R.color.mapboxBlue
                        )
                    )
                    .fillOpacity(0.3),
                "userLocationLayer"
            )
        }
    }

    // ----------------------------------------------------------------------
    // User Location Icon
    // ----------------------------------------------------------------------

    /**
     * Renders the icon at the user’s current GPS position.
     *
     * Structure:
     *  - `userLocationLayer` → layer bound to `userLocationSource`
     *  - The icon is registered as a style image
     */
    private fun updateUserLocation(
        style: Style,
        point: Point,
    ) {
        val source = style.getOrCreateGeoJsonSource(
            "userLocationSource"
        )

        // The feature id, the layer's image name and the registered image all use "userLocation";
        // they must stay in step.
        source.featureCollection(
            FeatureCollection.fromFeature(
                Feature.fromGeometry(point, null, "userLocation")
            )
        )

        // Create the icon layer if needed
        if (style.getLayer("userLocationLayer") == null) {
            val layer = SymbolLayer(
                "userLocationLayer",
                "userLocationSource"
            )
            layer.iconImage("userLocation")
            layer.iconAnchor(IconAnchor.CENTER)
            layer.iconAllowOverlap(true)
            layer.iconIgnorePlacement(true)

            style.addLayer(layer)

            // The image is registered only together with the new layer, so it is added once per
            // style.
            style.addImage(
                "userLocation",
                MapIcons.createDefaultIcon(fragment.requireContext())
            )
        }
    }

    // ----------------------------------------------------------------------
    // Centering Camera
    // ----------------------------------------------------------------------

    /**
     * Flies the camera to the given point, or sets it directly when the
     * camera plugin is unavailable. Respects the map padding.
     */
    private fun moveCamera(point: Point) {
        // Mapbox EdgeInsets run top, left, bottom, right, so only the bottom edge is padded, by
        // the nav margin from getMapPadding.
        val options = CameraOptions.Builder()
            .center(point)
            .zoom(11.0)
            .padding(EdgeInsets(0.0, 0.0, getMapPadding().toDouble(), 0.0))
            .build()

        val camera = mapView?.getPlugin<CameraAnimationsPlugin>("MAPBOX_CAMERA_PLUGIN_ID")
        if (camera != null) {
            val anim = MapAnimationOptions.Builder().duration(2_000L).build()
            camera.flyTo(options, anim)
        } else {
            // Without the camera plugin the camera jumps to the same options with no animation.
            mapView?.getMapboxMap()?.setCamera(options)
        }
    }

    // ----------------------------------------------------------------------
    // Utility (style wait + padding + gesture config)
    // ----------------------------------------------------------------------

    /**
     * Waits for the style load to complete, but only for [timeoutMs].
     * Returns null on timeout.
     */
    private suspend fun awaitStyle(timeoutMs: Long = 3_000): Style? =
        withTimeoutOrNull(timeoutMs) { styleDisposable.await() }

    /** Bottom padding of the map. */
    private fun getMapPadding(): Float {
        val r = fragment.resources
        return r.getDimension(R.dimen.footprint_nav_margin)
    }

    /**
     * Disables the map gestures and applies the map padding.
     */
    private fun configureGestures() {
        mapView?.let { mv ->
            mv.getPlugin<GesturesPlugin>("MAPBOX_GESTURES_PLUGIN_ID")?.apply {
                rotateEnabled = false
                scrollEnabled = false
                pitchEnabled = false
                pinchToZoomEnabled = false
            }
            mv.applyMapPadding(getMapPadding())
        }
    }

    /**
     * Centers on the user location, then shows the last location
     * or, failing that, the fallback location.
     */
    private fun centerOnLastKnownLocation() {
        // Requires mapView to be set; ensureMapView assigns it before calling this. location
        // wins over cachedLocation, and if both are null nothing is drawn.
        centerOnUserLocation(
            context = fragment.requireContext(),
            mapView = mapView!!,
            zoom = 1.0
        ) {
            val loc = fragment.appBarProvider.footprintState.location
                ?: fragment.appBarProvider.footprintState.cachedLocation
            loc?.let { updateLocation(it) }
        }
    }

    /**
     * Called by the map when the style has loaded.
     * Completes [styleDisposable] if not already completed, then replaces it.
     */
    private fun onStyleLoaded(style: Style) {
        // Completing only once keeps a second load from throwing off waiters. The fresh deferred
        // means later awaitStyle calls wait for the next style load or time out.
        if (!styleDisposable.isCompleted) {
            styleDisposable.complete(style)
        }
        styleDisposable = CompletableDeferred()
    }

    /**
     * Runs [block] with the map style on each of four attempts where it is
     * available; waits with a growing delay after attempts where it is not.
     */
    private fun whenStyleReady(block: (Style) -> Unit) {
        // Cancelling first leaves one pending block at a time, so a newer location replaces one
        // still waiting for the style.
        styleJob?.cancel()
        styleJob = fragment.lifecycleScope.launch {
            val maxAttempts = 3
            for (attempt in 0..maxAttempts) {
                val style = mapView?.getMapboxMap()?.getStyle()
                    ?: run {
                        // A released map is rebuilt here before waiting, so the wait has a style
                        // load to observe.
                        ensureMapView()
                        awaitStyle()
                    }

                if (style != null) {
                    block(style)
                } else {
                    // Delays grow 0, 100, 200, 300 ms for attempts 0 to 3. Each miss can also
                    // spend up to the 3 000 ms style timeout.
                    delay(100L * attempt)
                }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Public API
    // ----------------------------------------------------------------------

    /** Creates the map and style pipeline if absent. */
    fun ensureMapView() {
        val f = fragment
        // Runs once per map view. Gestures and padding are set before the view joins the layout.
        if (mapView == null) {
            mapView = createMapView(
                context = f.requireContext(),
                location = f.appBarProvider.footprintState.location,
                onStyleLoaded = ::onStyleLoaded
            )
            configureGestures()
            binding.topContainer.addView(mapView)

            // With a saved footprint location the map is created at that location. Otherwise it
            // first centers on the device.
            if (f.appBarProvider.footprintState.location == null) {
                centerOnLastKnownLocation()
            }
        }
    }

    /** Cancels the style-ready coroutine. */
    fun cancelStyleJob() {
        styleJob?.cancel()
    }

    /** Removes reference to the map. */
    fun releaseMapView() {
        // Only the reference is cleared; the next ensureMapView builds a new map view.
        mapView = null
    }

    /** Saves the current camera state into the view model. */
    fun saveCameraState() {
        val cameraState = mapView?.getMapboxMap()?.cameraState
        fragment.appBarProvider.updateFootprint(
            cameraState = Optional.ofNullable(cameraState)
        )
    }

    /**
     * Entry point for new GPS locations.
     *
     * Only runs while the fragment is active; updates the location icon,
     * the accuracy circle and the camera once the style is ready.
     */
    fun updateLocation(location: Location) {
        val f = fragment
        // Updates that arrive while the fragment is inactive are dropped, and no map is created
        // for them.
        if (!f.isFragmentActive()) return

        ensureMapView()
        f.locationController.hideLocationStatus()
        // The place line below the map names the point the map shows.
        binding.descriptionField.text = LocationUtil.formatPoint(Point.fromLngLat(location.longitude, location.latitude))

        whenStyleReady { style ->
            val point = Point.fromLngLat(location.longitude, location.latitude)
            // Caps the ring radius at 400 m; for example, an accuracy of 950 m is drawn as 400 m.
            val accuracy = min(
                400.0,
                location.accuracy.toDouble()
            )

            updateUserLocation(style, point)
            updateAccuracyCircle(style, point, accuracy)
            moveCamera(point)
        }
    }
}
