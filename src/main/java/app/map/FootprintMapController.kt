package app.map

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import app.countryflags.CountryFlagLayer
import app.labelpoint.DescriptionDialog
import app.maps.model.UserPlaceModel
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.FootprintCoordinate
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.LayoutUtils
import org.json.JSONArray
import kotlin.math.max

/**
 * Draws a traveller's data on one map view and handles taps on it: the footprints (clustered,
 * each with its picture), the route (see [RouteLayerManager]), the user's saved places and the
 * visited countries with their flags (see [CountryFlagLayer]). Data set here is drawn on the next
 * refresh, once the style has loaded.
 *
 * A tapped footprint or place opens a call-out made by the screen; the globe of the profile map
 * can turn slowly until the user touches it.
 */
class FootprintMapController(
    private val context: Context,
    private val mapView: MapView,
) {
    private val main = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private val darkMode = LayoutUtils.getMapStyle(context) == 1
    private val routes = RouteLayerManager(context, darkMode).apply {
        setFlags(hints = true, transport = true, caps = true)
    }
    private val flags = CountryFlagLayer(context)

    @Volatile
    private var coordinates: List<FootprintCoordinate> = emptyList()

    @Volatile
    private var places: List<UserPlaceModel> = emptyList()

    private var callOut: CallOutAnnotation? = null
    private var onFeatureClick: ((Feature) -> CallOutAnnotation)? = null
    private var onMapCleared: (() -> Unit)? = null
    private var rotation: ValueAnimator? = null
    private var rotationCancelled = false
    private var rotationPaused = false
    private var pulse: ValueAnimator? = null
    private var fitPaddingDp = DEFAULT_FIT_PADDING_DP

    /** The footprint picked on the map or in a list, or null. */
    var selectedFootprint: Footprint? = null
        private set

    /** The feature whose call-out is open, or null. */
    var selectedFeature: Feature? = null
        private set

    /** The style once it has loaded, else null. */
    val styleOrNull: Style? get() = mapView.mapboxMap.getStyle()

    init {
        mapView.mapboxMap.addOnMapClickListener { point ->
            onMapClicked(point)
            false
        }
    }

    // ---- data ----

    /**
     * Replaces everything drawn: footprints, route (encoded polylines as the server sends them),
     * saved places and visited countries. Left out or null, a kind is drawn empty. May be called
     * off the main thread.
     */
    fun setLayerData(
        coordinates: List<FootprintCoordinate?>? = null,
        polylines: JSONArray? = null,
        places: List<UserPlaceModel>? = null,
        statistics: kotlin.collections.Map<String, DescriptionDialog>? = null,
    ) {
        this.coordinates = coordinates.orEmpty().filterNotNull()
        this.places = places.orEmpty()
        main.post {
            routes.clearPolylines()
            polylines?.let { routes.loadPolylines(it) }
            flags.setCountries(statistics)
        }
    }

    /**
     * Sets a trip's footprints, its route (the server's polylines, then the trip's own waypoints
     * not uploaded yet) and the saved places.
     */
    fun updateFootprints(
        footprints: List<FootprintCoordinate>?,
        routes: JSONArray?,
        places: List<UserPlaceModel>?,
        map: Map?,
    ) {
        coordinates = footprints.orEmpty()
        this.places = places.orEmpty()
        setRoute(routes, map)
    }

    /** Sets a trip's footprints and the route it had stored, with the trip's waypoints not uploaded yet. */
    fun showCoordinatesWithoutUpdatingRoute(coordinates: List<FootprintCoordinate>?, pathJsonArray: JSONArray?, map: Map) {
        this.coordinates = coordinates.orEmpty()
        setRoute(pathJsonArray, map)
    }

    private fun setRoute(polylines: JSONArray?, map: Map?) {
        routes.clearPolylines()
        polylines?.let { routes.loadPolylines(it) }
        map?.let { routes.addTrip(it) }
    }

    /** Padding in dp around the content when the camera is fitted to it. */
    fun setDefaultZoom(paddingDp: Float) {
        fitPaddingDp = paddingDp
    }

    // ---- drawing ----

    /** Draws the data once the style has loaded; may be called off the main thread. */
    fun refreshWhenStyleReady() {
        main.post { mapView.mapboxMap.getStyle { style -> render(style) } }
    }

    /** Draws the data once the style has loaded and, with [zoomToPoint], fits the camera to it. */
    fun refreshLayers(zoomToPoint: Boolean = false) {
        mapView.mapboxMap.getStyle { style ->
            render(style)
            if (zoomToPoint) fitCamera(false)
        }
    }

    /** Draws the data once the style has loaded; with [showAnnotations] the open call-out is shown again. */
    fun setupLayers(showAnnotations: Boolean, animate: Boolean) {
        mapView.mapboxMap.getStyle { style ->
            render(style)
            if (showAnnotations) callOut?.show(animate)
        }
    }

    private fun render(style: Style) {
        addFootprintLayers(style)
        val features = coordinates.mapNotNull { footprintFeature(it) }
        features.forEach { feature ->
            val iconId = feature.getStringProperty("icon-id")
            if (!style.hasStyleImage(iconId)) {
                addIconToStyle(context, style, feature, iconId, !feature.hasProperty("icon-url"), false, false)
            }
        }
        style.getSourceAs<GeoJsonSource>(FOOTPRINTS_SOURCE)?.featureCollection(FeatureCollection.fromFeatures(features))
        getOrCreateGeoJsonSource(style, PLACES_SOURCE).featureCollection(
            FeatureCollection.fromFeatures(places.map { placeFeature(it) })
        )
        routes.render(style, CLUSTERS_LAYER)
        flags.refresh(style)
        showSelection(style)
    }

    /** The footprint source (clustered) and its layers, below the places and the selection. */
    private fun addFootprintLayers(style: Style) {
        if (!style.styleSourceExists(FOOTPRINTS_SOURCE)) {
            style.addSource(
                GeoJsonSource.Builder(FOOTPRINTS_SOURCE)
                    .cluster(true)
                    .clusterRadius(CLUSTER_RADIUS)
                    .clusterMaxZoom(CLUSTER_MAX_ZOOM)
                    .build()
            )
        }
        if (!style.styleLayerExists(CLUSTERS_LAYER)) {
            style.addLayer(
                CircleLayer(CLUSTERS_LAYER, FOOTPRINTS_SOURCE)
                    .filter(Expression.has("point_count"))
                    .circleColor(ContextCompat.getColor(context, R.color.markerColor))
                    .circleRadius(18.0)
                    .circleStrokeColor(ContextCompat.getColor(context, R.color.white))
                    .circleStrokeWidth(2.0)
            )
        }
        if (!style.styleLayerExists(COUNT_LAYER)) {
            style.addLayer(
                SymbolLayer(COUNT_LAYER, FOOTPRINTS_SOURCE)
                    .filter(Expression.has("point_count"))
                    .textField(Expression.get("point_count_abbreviated"))
                    .textSize(13.0)
                    .textColor(ContextCompat.getColor(context, R.color.white))
                    .textAllowOverlap(true)
                    .textIgnorePlacement(true)
            )
        }
        if (!style.styleLayerExists(FOOTPRINTS_LAYER)) {
            style.addLayer(LayerUtils.iconLayer(FOOTPRINTS_LAYER, FOOTPRINTS_SOURCE).filter(Expression.not(Expression.has("point_count"))))
        }
        if (!style.styleLayerExists(PLACES_LAYER)) {
            style.addImage(PLACE_ICON, createStopBitmap(context) ?: createFallbackIcon(context))
            getOrCreateGeoJsonSource(style, PLACES_SOURCE)
            style.addLayerBelow(LayerUtils.iconLayer(PLACES_LAYER, PLACES_SOURCE), CLUSTERS_LAYER)
        }
        LayerUtils.addLayer(style, SELECTION_LAYER, SELECTION_SOURCE, FOOTPRINTS_LAYER)
    }

    private fun footprintFeature(coordinate: FootprintCoordinate): Feature? {
        if (coordinate.lat == 0f && coordinate.lng == 0f) return null
        val id = coordinate.footprintId ?: coordinate.buildKey()
        return Feature.fromGeometry(Point.fromLngLat(coordinate.lng.toDouble(), coordinate.lat.toDouble()), null, id).apply {
            addStringProperty("icon-id", "footprint-$id")
            coordinate.icon?.takeIf { it.isNotEmpty() }?.let { addStringProperty("icon-url", it) }
            addBooleanProperty("planned", coordinate.planned)
            coordinate.name?.let { addStringProperty("callOutTitle", it) }
            coordinate.userId?.let { addStringProperty("userId", it) }
            addStringProperty("layer", FOOTPRINTS_LAYER)
        }
    }

    private fun placeFeature(place: UserPlaceModel): Feature =
        Feature.fromGeometry(Point.fromLngLat(place.lng, place.lat), null, place.id).apply {
            addStringProperty("icon-id", PLACE_ICON)
            addStringProperty("callOutTitle", place.name)
            addStringProperty("layer", PLACES_LAYER)
            addBooleanProperty(PLACES_LAYER, true)
        }

    // ---- selection and call-outs ----

    /**
     * Sets what a tap does: [onClick] makes the call-out for the tapped footprint or place, which
     * is then shown; [onClear] runs when a tap hits nothing and the open call-out is closed.
     */
    fun setOnMapClick(onClick: (Feature) -> CallOutAnnotation, onClear: () -> Unit) {
        onFeatureClick = onClick
        onMapCleared = onClear
    }

    /**
     * A call-out for [feature] in [callOutView]; a tap on it calls [onClick] with the feature's id
     * and its properties.
     */
    fun createCallOut(
        feature: Feature,
        callOutView: MapboxCallOutView = MapboxCallOutView(context),
        onClick: (String, LinkedTreeMap<String, Any?>) -> Unit,
    ): CallOutAnnotation = CallOutAnnotation(context, mapView.viewAnnotationManager, feature, false, callOutView) { tapped ->
        onClick(tapped.id().orEmpty(), propertiesOf(tapped))
    }

    /** Closes the open call-out and shows [callOut] in its place. */
    fun showCallOut(callOut: CallOutAnnotation, animate: Boolean) {
        this.callOut?.remove()
        this.callOut = callOut
        selectedFeature = callOut.feature
        callOut.show(animate)
    }

    /** Closes the open call-out. */
    fun removeCallOut() {
        callOut?.remove()
        callOut = null
        selectedFeature = null
    }

    /** Marks [footprint] on the map and flies to it, at the zoom of [cameraOptions] when given. */
    fun focusFootprint(footprint: Footprint, cameraOptions: CameraOptions? = null) {
        selectFootprint(footprint)
        val point = footprint.point ?: return
        mapView.mapboxMap.easeTo(
            CameraOptions.Builder()
                .center(point)
                .zoom(cameraOptions?.zoom ?: max(FOCUS_ZOOM, mapView.mapboxMap.cameraState.zoom))
                .build(),
            durationOptions(CAMERA_DURATION),
        )
    }

    /**
     * Marks [fm] on the map. With [referenceCameraOptions] or [edgeInsets] the camera also moves
     * to it, at the reference zoom and inside the insets.
     */
    fun selectFootprint(fm: Footprint, referenceCameraOptions: CameraOptions? = null, edgeInsets: EdgeInsets? = null) {
        selectedFootprint = fm
        styleOrNull?.let { showSelection(it) }
        if (referenceCameraOptions == null && edgeInsets == null) return
        val point = fm.point ?: return
        mapView.mapboxMap.easeTo(
            CameraOptions.Builder()
                .center(point)
                .zoom(referenceCameraOptions?.zoom ?: mapView.mapboxMap.cameraState.zoom)
                .padding(edgeInsets ?: referenceCameraOptions?.padding)
                .build(),
            durationOptions(CAMERA_DURATION),
        )
    }

    /** Unmarks the footprint and closes the call-out; [includeOffset] also clears the camera padding. */
    fun clearSelection(includeOffset: Boolean = false) {
        selectedFootprint = null
        removeCallOut()
        styleOrNull?.let { showSelection(it) }
        if (includeOffset) {
            mapView.mapboxMap.setCamera(CameraOptions.Builder().padding(EdgeInsets(0.0, 0.0, 0.0, 0.0)).build())
        }
    }

    /** Clears the selection and fits the camera to everything drawn, animated or not. */
    fun resetView(animate: Boolean) {
        clearSelection()
        fitCamera(resetLimits = true, animate = animate)
    }

    private fun showSelection(style: Style) {
        val source = getOrCreateGeoJsonSource(style, SELECTION_SOURCE)
        val footprint = selectedFootprint
        val point = footprint?.point
        if (footprint == null || point == null) {
            source.featureCollection(FeatureCollection.fromFeatures(emptyList()))
            return
        }
        val base = coordinates.firstOrNull { it.footprintId != null && it.footprintId == footprint.id }
            ?.let { footprintFeature(it) }
        val iconId = (base?.getStringProperty("icon-id") ?: "footprint-${footprint.id}") + "-hl"
        val feature = Feature.fromGeometry(point, null, footprint.id).apply {
            addStringProperty("icon-id", iconId)
            base?.takeIf { it.hasProperty("icon-url") }?.let { addStringProperty("icon-url", it.getStringProperty("icon-url")) }
            base?.getBooleanProperty("planned")?.let { addBooleanProperty("planned", it) }
        }
        addIconToStyle(context, style, feature, iconId, base == null || !feature.hasProperty("icon-url"), true, true)
        source.featureCollection(FeatureCollection.fromFeature(feature))
    }

    private fun onMapClicked(point: Point) {
        queryFeatureAt(mapView, listOf(FOOTPRINTS_LAYER, PLACES_LAYER, CLUSTERS_LAYER), point, TAP_RADIUS) { feature ->
            when {
                feature == null -> {
                    removeCallOut()
                    onMapCleared?.invoke()
                }
                feature.hasProperty("point_count") -> zoomIntoCluster(feature)
                else -> onFeatureClick?.invoke(feature)?.let { showCallOut(it, true) }
            }
        }
    }

    private fun zoomIntoCluster(feature: Feature) {
        val point = feature.geometry() as? Point ?: return
        mapView.mapboxMap.easeTo(
            CameraOptions.Builder().center(point).zoom(mapView.mapboxMap.cameraState.zoom + 2.0).build(),
            durationOptions(CAMERA_DURATION),
        )
    }

    private fun propertiesOf(feature: Feature): LinkedTreeMap<String, Any?> = LinkedTreeMap<String, Any?>().apply {
        feature.properties()?.entrySet()?.forEach { (key, value) -> put(key, gson.fromJson(value, Any::class.java)) }
    }

    // ---- camera ----

    /**
     * Fits the camera to the footprints, the route and the places. With [resetLimits] the zoom
     * limits of the map are lifted first. Nothing happens while nothing is drawn.
     */
    fun fitCamera(resetLimits: Boolean, animate: Boolean = true) {
        if (resetLimits) {
            mapView.mapboxMap.setBounds(
                com.mapbox.maps.CameraBoundsOptions.Builder().minZoom(0.0).maxZoom(MAX_ZOOM).build()
            )
        }
        val fitter = CameraFitter()
        coordinates.filterNot { it.lat == 0f && it.lng == 0f }
            .forEach { fitter.include(Point.fromLngLat(it.lng.toDouble(), it.lat.toDouble())) }
        routes.polylines.forEach { fitter.includePoints(it.getDecodedPoints()) }
        places.forEach { fitter.include(Point.fromLngLat(it.lng, it.lat)) }
        if (fitter.isEmpty()) return
        val padding = (fitPaddingDp * context.resources.displayMetrics.density).toDouble()
        val camera = fitter.buildCameraOptions(context, mapView.mapboxMap, EdgeInsets(padding, padding, padding, padding))
        if (animate) {
            mapView.mapboxMap.easeTo(camera, durationOptions(CAMERA_DURATION))
        } else {
            mapView.mapboxMap.setCamera(camera)
        }
    }

    /**
     * Draws the data after the globe has come into view: [isSpawnMarkers] fades the markers in,
     * [isRotateMarkers] starts the slow turn of the globe.
     */
    fun updateCameraFollow(isRotateMarkers: Boolean, isSpawnMarkers: Boolean) {
        mapView.mapboxMap.getStyle { style ->
            render(style)
            if (isSpawnMarkers) fadeInMarkers(style)
            if (isRotateMarkers) startCameraAnimation() else stopCameraAnimation(false)
        }
    }

    private fun fadeInMarkers(style: Style) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = CAMERA_DURATION
            addUpdateListener { animator ->
                val opacity = (animator.animatedValue as Float).toDouble()
                style.getLayerAs<SymbolLayer>(FOOTPRINTS_LAYER)?.iconOpacity(opacity)
                style.getLayerAs<SymbolLayer>(PLACES_LAYER)?.iconOpacity(opacity)
            }
            start()
        }
    }

    /** Turns the globe slowly eastwards, unless the user has stopped it. */
    fun startCameraAnimation() {
        rotationCancelled = false
        rotationPaused = false
        if (rotation?.isRunning == true) return
        var last = 0f
        rotation = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = ROTATION_PERIOD
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator ->
                val value = animator.animatedValue as Float
                val step = ((value - last + 360f) % 360f).toDouble()
                last = value
                val center = mapView.mapboxMap.cameraState.center
                mapView.mapboxMap.setCamera(
                    CameraOptions.Builder()
                        .center(Point.fromLngLat(wrapLongitude(center.longitude() + step), center.latitude()))
                        .build()
                )
            }
            start()
        }
    }

    /** Stops the turning globe; [cancelled] (a user's gesture) keeps it stopped on resume. */
    fun stopCameraAnimation(cancelled: Boolean) {
        rotationCancelled = rotationCancelled || cancelled
        rotation?.cancel()
        rotation = null
    }

    /** Makes the user-location circle ("userLocationLayer") pulse. */
    fun startPulse() {
        if (pulse?.isRunning == true) return
        pulse = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = PULSE_PERIOD
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { animator ->
                val layer = styleOrNull?.getLayerAs<CircleLayer>(USER_LOCATION_LAYER) ?: return@addUpdateListener
                val fraction = (animator.animatedValue as Float).toDouble()
                layer.circleRadius(PULSE_MIN_RADIUS + fraction * (PULSE_MAX_RADIUS - PULSE_MIN_RADIUS))
                layer.circleOpacity(1.0 - fraction * 0.7)
            }
            start()
        }
    }

    /** Pauses the turning globe and the pulse while the screen is not shown. */
    fun onPause() {
        if (rotation != null) {
            rotationPaused = true
            rotation?.cancel()
            rotation = null
        }
        pulse?.cancel()
        pulse = null
    }

    /** Turns the globe again if it was turning when paused. */
    fun onResume() {
        if (rotationPaused && !rotationCancelled) startCameraAnimation()
        rotationPaused = false
    }

    companion object {
        const val FOOTPRINTS_SOURCE = "footprintsSource"
        const val FOOTPRINTS_LAYER = "footprintsLayer"
        const val CLUSTERS_LAYER = "clusters"
        const val COUNT_LAYER = "count"
        const val PLACES_SOURCE = "userPlacesSource"
        const val PLACES_LAYER = "userPlacesLayer"
        const val SELECTION_SOURCE = "selectedFootprintSource"
        const val SELECTION_LAYER = "selectedFootprintLayer"
        const val USER_LOCATION_LAYER = "userLocationLayer"
        private const val PLACE_ICON = "userPlace"
        private const val CLUSTER_RADIUS = 40L
        private const val CLUSTER_MAX_ZOOM = 12L
        private const val TAP_RADIUS = 24
        private const val FOCUS_ZOOM = 11.0
        private const val MAX_ZOOM = 22.0
        private const val CAMERA_DURATION = 600L
        private const val ROTATION_PERIOD = 240_000L
        private const val PULSE_PERIOD = 1_500L
        private const val PULSE_MIN_RADIUS = 6.0
        private const val PULSE_MAX_RADIUS = 18.0
        private const val DEFAULT_FIT_PADDING_DP = 40f
    }
}
