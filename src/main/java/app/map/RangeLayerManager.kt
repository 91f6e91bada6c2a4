package app.map

import android.content.Context
import androidx.core.content.ContextCompat
import com.zenvalio.core.datamodel.Waypoint
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin

/**
 * Manages rendering of calculated range into the map style.
 *
 * Range for:
 * 1. Transport
 * 1. Waypoints
 * 1. Route
 *
 * Markers for:
 * 1. Waypoints
 */
class RangeLayerManager(private val context: Context) {

    /**
     * The mode picks the polyline colours in addPolylineLayer; DELETE is the fallback branch
     * there.
     */
    enum class RangeMode { DELETE, TRANSPORT, AUTO_ROUTE, AUTO_ROUTE_INACTIVE }

    companion object

    // --- State ---

    private val segments = mutableListOf<RouteSegment>()
    private val waypoints = mutableListOf<Waypoint>()
    private var transportRangeVisible = false
    private var waypointRangeVisible = false
    /**
     * Null means no mode was configured; it is passed unchanged to MapIcons.createStatusDotBitmap.
     */
    private var rangeMode: RangeMode? = null

    // --- Style layer and sources ids ---

    private var sourceIds = mutableListOf<String>()
    /**
     * clearRangeLayers removes every id listed here from the style, so only layers this class adds
     * belong in it.
     */
    private var mutableLayerIds = mutableListOf<String>()
    /**
     * This is a read-only view of mutableLayerIds, not a copy, so it shows later additions and
     * clears.
     */
    val layerIds: List<String> get() = mutableLayerIds

    // --- Public API ---

    /**
     * Replaces the waypoints and the polyline segments with a single segment through the waypoints.
     *
     * @param waypoints List of [Waypoint] objects to display markers.
     * @param type Range mode of the segment.
     * @param polyline Optional [String] passed on to the segment.
     */
    fun setWaypoints(
        waypoints: List<Waypoint>,
        type: RangeMode,
        polyline: String? = Waypoint.NO_NAME
    ) {
        // Both lists are cleared before the empty check, so an empty list removes the old markers
        // and polyline instead of keeping them.
        this.waypoints.clear()
        // Remove existing polyline
        segments.clear()
        // Nothing to graph
        if (waypoints.isEmpty()) return
        // Add waypoints
        this.waypoints.addAll(waypoints)
        // Only the locations go into the segment; markers are built later from this.waypoints.
        val waypointLocations = waypoints.map { it.location }
        val segment = RouteSegment(waypointLocations.toMutableList(), polyline)
        segment.action = type
        segments.add(segment)
    }

    /**
     * Adds a polyline with styling
     *
     */
    fun addSegment(points: List<Point>, type: RangeMode, lineWidth: Int) {
        // An empty point list is ignored and existing segments are kept.
        if (points.isEmpty()) return
        val seg = RouteSegment(points).apply {
            action = type
            this.lineWidth = lineWidth
        }
        // Segments accumulate until setWaypoints or refresh clears them; at redraw each one gets
        // its own source and layer, named by its position.
        segments.add(seg)
    }

    /**
     * Configures range.
     *
     * @param showTransport Show transport range.
     * @param showWaypoints Show waypoints range
     * @param mode Mode used for the waypoints range marker.
     *
     */
    fun configure(
        showTransport: Boolean = false,
        showWaypoints: Boolean = false,
        mode: RangeMode? = null
    ) {
        // Only the flags are stored; the map changes on the next refresh or redraw.
        transportRangeVisible = showTransport
        waypointRangeVisible = showWaypoints
        rangeMode = mode
    }

    /**
     * Polyline layers are removed before the segments and waypoints they came from are dropped.
     * Visible range sources are then rewritten from what remains.
     */
    fun refresh(style: Style) {
        // Clear polyline range layers and sources
        clearRangeLayers(style)
        // Clear polylines
        segments.clear()
        if (transportRangeVisible) {
            updateTransportRange(style)
        }
        waypoints.clear()
        if (waypointRangeVisible) {
            updateWaypointRange(style)
        }
    }

    /**
     * Range layers are added first so that the polylines can be anchored to the last of them.
     */
    fun redraw(style: Style, belowLayer: String) {
        // Update style: render range layers
        val aboveLast = addRangeLayers(style, belowLayer)
        // Polylines go below the last added range layer
        addPolylineRanges(style, aboveLast)
        if (waypointRangeVisible) {
            updateWaypointRange(style)
        }
        if (transportRangeVisible) {
            updateTransportRange(style)
        }
    }

    // --- Style operations ---

    /**
     * Calls [LayerUtils.addLayer] to add the transport and waypoint range layers that are visible.
     *
     * @param style The map [Style] to update.
     * @param belowLayer Layer passed on to the first added layer.
     * @return The id of the last layer added, or [belowLayer] if none was added.
     */
    private fun addRangeLayers(style: Style, belowLayer: String): String {
        // Each added layer becomes the anchor for the next. Both visible returns
        // "waypointsRangeLayer"; neither visible returns belowLayer unchanged.
        var aboveLayer = belowLayer
        if (transportRangeVisible) {
            LayerUtils.addLayer(style, "transportRangeLayer", "transportRangeSource", aboveLayer = aboveLayer)
            aboveLayer = "transportRangeLayer"
        }
        if (waypointRangeVisible) {
            LayerUtils.addLayer(style, "waypointsRangeLayer", "waypointsRangeSource", aboveLayer = aboveLayer)
            aboveLayer = "waypointsRangeLayer"
        }
        return aboveLayer
    }

    /**
     * Adds a line layer with a border in a shadow colour.
     *
     * @param style Mapbox style to add the layer to.
     * @param layerId Unique layer identifier.
     * @param sourceId Source feature identifier.
     * @param mode Route type determining layer color.
     * @param beneath Layer to place the new layer below.
     */
    private fun addPolylineLayer(style: Style, layerId: String, sourceId: String, mode: RangeMode, beneath: String) {
        // Removing an existing layer first lets redraw run repeatedly with the same ids without a
        // duplicate-id clash.
        if (style.styleLayerExists(layerId)) style.removeStyleLayer(layerId)
        // Line and shadow colours depend on the mode
        val (lineColor, shadowColor) = when (mode) {
            RangeMode.TRANSPORT,
            RangeMode.AUTO_ROUTE -> ContextCompat.getColor(context, R.color.polyline_solid) to ContextCompat.getColor(context, R.color.polyline_solid_shadow)
            RangeMode.AUTO_ROUTE_INACTIVE -> ContextCompat.getColor(context, R.color.sea) to ContextCompat.getColor(context, R.color.sea_shadow)
            else -> { // RangeMode.DELETE
                ContextCompat.getColor(context, R.color.alert) to ContextCompat.getColor(context, R.color.alert_shadow)
            }
        }
        // The shadow id is derived from the layer id, e.g. "polylineRangeLayer0-shadow". It is
        // recorded so that clearRangeLayers removes it too.
        val shadowLayerId = "$layerId-shadow"
        style.addLayerBelow(
            lineLayer(layerId, sourceId) {
                this.lineCap(LineCap.ROUND)
                this.lineJoin(LineJoin.ROUND)
                this.lineOpacity(1.0)
                this.lineWidth(8.0)
                this.lineColor(lineColor)
                this.lineBorderColor(shadowColor)
                this.lineBorderWidth(2.0)
            },
            beneath
        )
        mutableLayerIds.add(layerId)
        mutableLayerIds.add(shadowLayerId)
    }

    /**
     * Remove all polyline range layers and sources added so far.
     *
     * @param style The map style object.
     */
    private fun clearRangeLayers(style: Style) {
        // Layers go before sources, because a source cannot be removed while a layer still uses
        // it.
        mutableLayerIds.forEach { id -> style.removeStyleLayer(id) }
        mutableLayerIds.clear()
        sourceIds.forEach { id -> style.removeStyleSource(id) }
        sourceIds.clear()
    }

    private fun addPolylineRanges(style: Style, aboveLayer: String) {
        // This clears layers left by an earlier, longer segment list. Going from 3 segments to 2
        // would otherwise leave index 2 on the map.
        clearRangeLayers(style)
        if (segments.isEmpty()) return
        // Ids follow segment position, e.g. the second segment uses "polylineRangeSource1" and
        // "polylineRangeLayer1".
        segments.forEachIndexed { index, segment ->
            val sourceId = "polylineRangeSource$index"
            // Update source.
            val source = LayerUtils.getOrCreateGeoJsonSource(style, sourceId)
            val feature = Feature.fromGeometry(LineString.fromLngLats(segment.resampledPoints)).apply {
                addNumberProperty("index", segment.lineWidth)
            }
            val fc = FeatureCollection.fromFeature(feature)
            source.featureCollection(fc)
            // Update layers
            addPolylineLayer(style, "polylineRangeLayer$index", sourceId, segment.action, aboveLayer)
            // Keep the source id for cleanup
            sourceIds.add(sourceId)
        }
    }

    private fun updateTransportRange(style: Style) {
        // getOrCreate reuses the source across refreshes instead of adding a second one.
        val positionSource = LayerUtils.getOrCreateGeoJsonSource(style, "transportRangeSource")
        val features = mutableListOf<Feature>()
        // Icons from all segments go into one collection, which replaces the source contents
        // rather than appending to them.
        segments.forEach { segment ->
            features.addAll(segment.addTransportIcons(context, style))
        }
        positionSource.featureCollection(FeatureCollection.fromFeatures(features))
    }

    private fun updateWaypointRange(style: Style) {
        // The marker image is added again on every update so it follows the current rangeMode.
        style.addImage("waypointRangeMarker", MapIcons.createStatusDotBitmap(context, rangeMode))
        val positionSource = LayerUtils.getOrCreateGeoJsonSource(style, "waypointsRangeSource")
        val locations = buildWaypointFeatures()
        positionSource.featureCollection(FeatureCollection.fromFeatures(locations))
    }

    private fun buildWaypointFeatures(): List<Feature> = buildList {
        waypoints.forEach { waypoint ->
            val point = Feature.fromGeometry(waypoint.location)
            // This must match the image name registered in updateWaypointRange.
            point.addStringProperty("icon-id", "waypointRangeMarker")
            point.addNumberProperty("id", waypoint.id)
            add(point)
        }
    }
}
