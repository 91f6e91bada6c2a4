/*
 * Draws a list of route segments as Mapbox line layers, plus optional icon layers for transport
 * icons, waypoint dots, hint markers and end dots. Segments come from a trip's stored waypoints,
 * from JSON, or one at a time. A trip's waypoints are split by transport, and legs are checked for
 * flight-like motion. render adds the enabled icon layers first and trims line layers left over
 * from a longer earlier list. It then writes one GeoJSON source and line layer per segment beneath
 * the icon layers, fills the icon sources, and passes every touched layer to the opacity update.
 */
package app.map

import android.content.Context
import android.text.TextUtils
import androidx.annotation.ColorInt
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.Waypoint
import com.zenvalio.core.util.BitmapUtils
import com.zenvalio.core.util.Md5Util
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.pick
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.getLayerAs
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.turf.TurfMeasurement
import org.json.JSONArray
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.roundToInt

class RouteLayerManager(
    private val context: Context,
    private val darkMode: Boolean
) {
    companion object {
        private const val POLYLINE_SOURCE = "polylineSource"
        private const val POLYLINE_LAYER = "polylineLayer"

        private const val POLYLINE_TRANSPORT_SOURCE = "polylineTransportSource"
        private const val POLYLINE_TRANSPORT_LAYER = "polylineTransportLayer"

        private const val POLYLINE_WAYPOINTS_SOURCE = "polylinewaypointsSource"
        private const val POLYLINE_WAYPOINTS_LAYER = "polylineWaypointsLayer"

        private const val POLYLINE_HINTS_SOURCE = "polylineHintsSource"
        private const val POLYLINE_HINTS_LAYER = "polylineHintsLayer"

        private const val POLYLINE_CAPS_SOURCE = "polylineCapsSource"
        private const val POLYLINE_CAPS_LAYER = "polylineCapsLayer"

        private const val WAYPOINT_MARKER = "waypointMarker"
        private const val WAYPOINT_MARKER_PLANNED = "waypointMarkerPlanned"

        private const val PRIVATE_HINT = "privateHint"
        private const val OFFLINE_HINT = "offlineHint"
    }

    /**
     * Where the first private segment begins and, when the device is offline, where the first
     * outlined segment begins; each is set once per render and cleared by removeLayersFrom.
     */
    private var startHint: Point? = null
    private var offlineHint: Point? = null
    /**
     * Hash from the last renderIfChanged call that rendered; it starts null, the same value
     * polylineSignature gives for an empty list, so an empty manager never renders through
     * renderIfChanged.
     */
    private var lastSignature: String? = null
    private var hintsEnabled = false
    private var transportEnabled = false
    private var waypointsEnabled = false
    private var capsEnabled = false
    /**
     * Parallel lists of the per-segment source and layer ids added so far, where index i belongs
     * to the i-th segment; removeLayersFrom relies on this to cut both lists at the same position.
     */
    private var sourceIds: MutableList<String> = mutableListOf()
    private var layerIds: MutableList<String> = mutableListOf()
    private val _polylines: MutableList<RouteSegment> = mutableListOf()
    /**
     * Read-only view of the backing list, so callers see later additions and clears.
     */
    val polylines: List<RouteSegment> get() = _polylines
    private val waypoints: MutableList<Waypoint> = mutableListOf()
    /**
     * Layers touched in the current render; rebuilt from empty each time and handed to
     * updateLayerOpacity.
     */
    private val activeLayerIds: MutableList<String> = mutableListOf()

    fun setTransportVisible(style: Style, visible: Boolean) {
        setLayerVisibility(style, POLYLINE_TRANSPORT_LAYER, visible)
    }

    /**
     * Passes the current last segment so the new trip's segments can be joined to where the route
     * already ends.
     */
    fun addTrip(trip: Map) {
        val lastPolyline  = if (_polylines.isNotEmpty()) {
            _polylines.last()
        } else {
            null
        }
        val waypointPolylines = buildWaypointPolylines(trip, lastPolyline)
        _polylines.addAll(waypointPolylines)
    }

    fun addPolyline(polyline: RouteSegment) {
        _polylines.add(polyline)
    }

    /**
     * Entries without a non-empty "polyline" string are skipped; a missing "transport" becomes an
     * empty string and a missing "planned" becomes false.
     */
    fun loadPolylines(polylinesJSON: JSONArray) {
        for (i in 0 until polylinesJSON.length()) {
            val polylineJSON = polylinesJSON.getJSONObject(i)
            val polyline = polylineJSON.optString("polyline")
            if (TextUtils.isEmpty(polyline)) continue
            val transport = polylineJSON.optString("transport")
            val planned = polylineJSON.optBoolean("planned")
            _polylines.add(RouteSegment(polyline, transport, planned))
        }
    }

    fun addWaypoints(newWaypoints: List<Waypoint>) {
        waypoints.addAll(newWaypoints)
    }

    /**
     * Removes the style layers and sources of segments from index onward and truncates both id
     * lists to index; e.g. with five stored ids and index 3, ids 3 and 4 go. Hints are cleared
     * even when nothing is removed, so the next addPolylines pass picks them afresh.
     */
    fun removeLayersFrom(style: Style, index: Int) {
        if (layerIds.size > index) {
            for (layer in layerIds.subList(index, layerIds.size)) {
                style.removeStyleLayer(layer)
            }
            layerIds = layerIds.take(index).toMutableList()
            for (source in sourceIds.subList(index, sourceIds.size)) {
                style.removeStyleSource(source)
            }
            sourceIds = sourceIds.take(index).toMutableList()
        }
        startHint = null
        offlineHint = null
    }

    fun clearPolylines() {
        _polylines.clear()
    }

    fun clearWaypoints() {
        waypoints.clear()
    }

    // Adds the enabled icon layers, each placed relative to the previous one; returns the last layer id.
    private fun addPolylineLayers(style: Style, beforeId: String?): String? {
        // The returned id is where render places the segment line layers; with no flags set, the
        // caller's beforeId comes back unchanged.
        var beforeId1 = beforeId
        if (transportEnabled) {
            addIconLayer(
                style = style,
                layerId = POLYLINE_TRANSPORT_LAYER,
                sourceId = POLYLINE_TRANSPORT_SOURCE,
                beforeId = beforeId1,
                hidden = true
            )
            activeLayerIds.add(POLYLINE_TRANSPORT_LAYER)
            beforeId1 = POLYLINE_TRANSPORT_LAYER
        }

        if (waypointsEnabled) {
            addIconLayer(
                style = style,
                layerId = POLYLINE_WAYPOINTS_LAYER,
                sourceId = POLYLINE_WAYPOINTS_SOURCE,
                beforeId = beforeId1,
                hidden = true
            )
            beforeId1 = POLYLINE_WAYPOINTS_LAYER
            activeLayerIds.add(POLYLINE_WAYPOINTS_LAYER)
        }

        if (hintsEnabled) {
            addIconLayer(
                style = style,
                layerId = POLYLINE_HINTS_LAYER,
                sourceId = POLYLINE_HINTS_SOURCE,
                beforeId = beforeId1,
                hidden = true
            )
            beforeId1 = POLYLINE_HINTS_LAYER
            activeLayerIds.add(POLYLINE_HINTS_LAYER)
        }

        if (capsEnabled) {
            addIconLayer(
                style = style,
                layerId = POLYLINE_CAPS_LAYER,
                sourceId = POLYLINE_CAPS_SOURCE,
                beforeId = beforeId1,
                hidden = true
            )
            beforeId1 = POLYLINE_CAPS_LAYER
            activeLayerIds.add(POLYLINE_CAPS_LAYER)
        }

        return beforeId1
    }


    // Reuses the line layer with this id or creates it, then applies the line styling.
    private fun addPolylineLayer(
        style: Style,
        layerId: String,
        sourceId: String,
        @ColorInt color: Int,
        dashArray: List<Double>?,
        beforeId: String?,
        hidden: Boolean,
    ) {
        // An existing layer is only restyled, not moved, so beforeId matters only when the layer
        // is first created; a new layer goes beneath beforeId, or on top when beforeId is null.
        val layer = style.getLayerAs<LineLayer>(layerId)
        val layerToStyle: LineLayer = layer ?: lineLayer(layerId, sourceId) {}.apply {
            if (beforeId != null)
                style.addLayerBelow(this, beforeId)
            else
                style.addLayer(this)
        }
        layerToStyle.lineCap(LineCap.ROUND)
        layerToStyle.lineJoin(LineJoin.ROUND)
        // Every segment layer is set to zero opacity here; render collects its id in
        // activeLayerIds for the opacity update.
        layerToStyle.lineOpacity(if (hidden) 0.0 else 1.0)
        layerToStyle.lineWidth(3.0)
        if (dashArray != null) layerToStyle.lineDasharray(dashArray)
        layerToStyle.lineColor(color)
    }

    // Hash over all polyline keys, used to skip re-rendering unchanged routes.
    private fun polylineSignature(): String? {
        if (_polylines.isEmpty()) return null
        // Keys are concatenated in order, so the same segments in a different order give a
        // different hash; flags and the separate waypoint list do not affect it.
        val text = _polylines.joinToString("") { it.cacheKey }
        return Md5Util.md5Hex(text)
    }

    private fun addWaypointMarkers(style: Style) {
        // Registers the normal and planned dot images before the features that reference them
        // through the "icon-id" property.
        style.addImage(
            WAYPOINT_MARKER,
            MapIcons.createDotBitmap(context, false, darkMode)
        )
        style.addImage(
            WAYPOINT_MARKER_PLANNED,
            MapIcons.createDotBitmap(context, true, darkMode)
        )
        val features = mutableListOf<Feature>()
        // Each segment contributes its first point and, when it has more than one point, its last;
        // a one-point segment gets a single dot.
        _polylines.forEach { polyline ->
            val points = polyline.getDecodedPoints()
            if (points.isEmpty()) return@forEach
            Feature.fromGeometry(points.first()).also {
                val iconId = polyline.isPathFlag.pick(WAYPOINT_MARKER_PLANNED, WAYPOINT_MARKER)
                it.addStringProperty("icon-id", iconId)
                features.add(it)
            }
            if (points.size > 1) {
                Feature.fromGeometry(points.last()).also {
                    val iconId = polyline.isPathFlag.pick(WAYPOINT_MARKER_PLANNED, WAYPOINT_MARKER)
                    it.addStringProperty("icon-id", iconId)
                    features.add(it)
                }
            }
        }
        val source = getOrCreateGeoJsonSource(style, POLYLINE_CAPS_SOURCE)
        val collection = FeatureCollection.fromFeatures(features)
        source.featureCollection(collection)
    }

    private fun addPolylines(
        style: Style,
        beforeId: String?,
        fitter: CameraFitter?,
        withHints: Boolean
    ) {
        if (_polylines.isEmpty()) {
            return
        }

        // Ids are the constant plus the index, e.g. the third segment uses polylineSource2 and
        // polylineLayer2, so a re-render overwrites the same sources and layers in place.
        _polylines.forEachIndexed { i, polyline ->
            val sourceId = POLYLINE_SOURCE + i
            val source = getOrCreateGeoJsonSource(style, sourceId)
            val feature = Feature.fromGeometry(
                LineString.fromLngLats(polyline.getResampledPoints())
            )
            source.featureCollection(FeatureCollection.fromFeature(feature))
            val layerId = POLYLINE_LAYER + i
            addPolylineLayer(
                style = style,
                layerId = layerId,
                sourceId = sourceId,
                color = polyline.getColor(context, darkMode),
                dashArray = polyline.getDashPattern(),
                beforeId = beforeId,
                hidden = true
            )
            activeLayerIds.add(layerId)
            // Ids are appended only for new indexes, which keeps index i of layerIds and sourceIds
            // tied to segment i.
            if (i >= layerIds.size) layerIds.add(layerId)
            if (i >= sourceIds.size) sourceIds.add(sourceId)
            if (withHints) {
                if (polyline.isPrivate) {
                    // The elvis keeps the first hint found; an outlined segment is considered only
                    // when it is not private and the device reports no network.
                    startHint = startHint ?: polyline.getDecodedPoints().first()
                } else if (polyline.isOutlined && !NetworkUtils.isOnline(context)) {
                    offlineHint = offlineHint ?: polyline.getDecodedPoints().first()
                }
            }
            // The fitter receives the full decoded points, while the drawn line uses the resampled
            // points.
            fitter?.includePoints(polyline.getDecodedPoints())
        }
    }

    private fun updateHints(style: Style) {
        // The source is always rewritten, so with both hints null it receives an empty collection
        // and earlier hint icons disappear.
        val source = getOrCreateGeoJsonSource(style, POLYLINE_HINTS_SOURCE)
        val features = mutableListOf<Feature>()

        startHint?.let {
            // The feature id and its icon-id both equal the image name registered just below; the
            // image variant follows darkMode.
            Feature.fromGeometry(it, null, PRIVATE_HINT).also { feature ->
                feature.addStringProperty("icon-id", PRIVATE_HINT)
                features.add(feature)
            }
            val iconId = if (darkMode) R.drawable.privhint_dark else R.drawable.privhint_light
            val bmp = BitmapUtils.bitmapFromVector(context, iconId)
            style.addImage(PRIVATE_HINT, bmp)
        }

        offlineHint?.let {
            Feature.fromGeometry(it, null, OFFLINE_HINT).also { feature ->
                feature.addStringProperty("icon-id", OFFLINE_HINT)
                features.add(feature)
            }
            val iconId = if (darkMode) R.drawable.offlinehint_dark else R.drawable.offlinehint_light
            val bmp = BitmapUtils.bitmapFromVector(context, iconId)
            style.addImage(OFFLINE_HINT, bmp)
        }

        val collection = FeatureCollection.fromFeatures(features)
        source.featureCollection(collection)
    }


    private fun addTransportPolylines(style: Style) {
        val source = getOrCreateGeoJsonSource(style, POLYLINE_TRANSPORT_SOURCE)
        val features = mutableListOf<Feature>()
        // Each segment builds its own transport features and may register images on the style
        // while doing so.
        _polylines.forEach { polyline ->
            features.addAll(polyline.addTransportIcons(context, style))
        }
        val collection = FeatureCollection.fromFeatures(features)
        source.featureCollection(collection)
    }

    // Splits the trip's waypoints into segments by transport; implausibly fast points are
    // dropped and legs that look like air travel are flagged on their starting waypoint.
    private fun buildWaypointPolylines(
        trip: Map,
        lastPolyline: RouteSegment?
    ): List<RouteSegment> {
        val polylines = mutableListOf<RouteSegment>()
        // Waypoints are loaded from the database by trip id; a null or empty result yields no
        // segments.
        val wpArray = DatabaseManager.getInstance().getWaypoints(trip.id)
        if (wpArray == null || wpArray.isEmpty()) return polylines

        val waypoints = wpArray.toMutableList()
        var previousWaypoint: Waypoint? = null
        val waypointGroup: MutableList<Waypoint> = mutableListOf()

        // When the existing route ends on a segment without the path flag, its last point is
        // prepended as a waypoint carrying that segment's transport, so the first new segment
        // starts where the old one ended.
        if (lastPolyline != null && !lastPolyline.isPathFlag) {
            val lastPoint = lastPolyline.getDecodedPoints().last()
            previousWaypoint = Waypoint(lastPoint, lastPolyline.getTransportType())
            waypoints.add(0, previousWaypoint)
        }

        for (currentWaypoint in waypoints) {
            val prevWaypoint = previousWaypoint
            // Plausibility checks run only when the previous kept waypoint has no transport name
            // or is named flight; other legs go straight into the group.
            if (prevWaypoint != null &&
                (prevWaypoint.hasTransportName(Waypoint.NO_NAME) ||
                        prevWaypoint.hasTransportName("flight"))
            ) {
                var timeDiff = (currentWaypoint.time - prevWaypoint.time).toDouble()
                // A previous time of zero counts as unknown, which leaves the computed speed at
                // zero.
                if (prevWaypoint.time == 0L) timeDiff = 0.0

                val distance = TurfMeasurement.distance(currentWaypoint.location, prevWaypoint.location, "meters")
                var speed = 0
                // Metres per time unit times 3.6, which is km/h when times are seconds; e.g.
                // 150000 m over 1800 s is 83.3 m/s, rounded to 300.
                if (timeDiff > 0) speed =
                    ((distance / timeDiff) * 3.6).roundToInt()

                // The waypoint is dropped without updating previousWaypoint, so the next waypoint
                // is compared with the same earlier one.
                if (currentWaypoint.speed >= 1200 || speed >= 1200) {
                    continue
                }

                // Climb angle in degrees from the altitude change over the ground distance; an
                // altitude of -9999 or below on either side means none is known, giving 0.
                val angle = if (currentWaypoint.altitude > -9999 && prevWaypoint.altitude > -9999) {
                    val altDiff = abs(currentWaypoint.altitude - prevWaypoint.altitude).toDouble()
                    Math.toDegrees(atan(altDiff / distance)).toInt()
                } else {
                    0
                }

                // Legs over 10 km use a 5 degree threshold; shorter ones use 10 degrees.
                val t = if (distance > 10000) 5 else 10
                // Limit for the waypoint's reported speed: 120 when the leg is steep or the
                // altitude exceeds 5000, otherwise 350.
                val maxSpeed = if (angle > t || currentWaypoint.altitude > 5000) 120 else 350

                val tMaxSpeed: Int
                // Limit for the speed computed from distance and time. It is 120 over 200 km, when
                // the leg is steep, above altitude 5000, or after a waypoint already marked as
                // flight; 200 over 100 km; otherwise 350. E.g. a 150 km leg at a computed 300
                // falls in the 200 band and is flagged.
                if (distance > 200000 || angle > t || currentWaypoint.altitude > 5000 || prevWaypoint.isFlight) {
                    tMaxSpeed = 120
                } else if (distance > 100000) {
                    tMaxSpeed = 200
                } else {
                    tMaxSpeed = 350
                }

                val probablyByFlight = currentWaypoint.altitude > 9000 ||
                        currentWaypoint.speed > maxSpeed ||
                        speed > tMaxSpeed ||
                        distance > 1000000

                // The flag goes on the waypoint that starts the leg, not the one that ends it.
                prevWaypoint.setFlightIf(probablyByFlight)
            }

            waypointGroup.add(currentWaypoint)
            previousWaypoint = currentWaypoint
        }

        if (waypointGroup.isNotEmpty()) {
            var points: MutableList<Point> = mutableListOf()
            previousWaypoint = null
            // On a transport change, the boundary point closes the old segment and opens the new
            // one; e.g. A, B on foot, then C, D by car, gives [A, B, C] and [C, D].
            for (wp in waypointGroup) {
                points.add(wp.location)
                val prev = previousWaypoint
                if (prev != null && !prev.hasSameTransportAs(wp)) {
                    polylines.add(RouteSegment(points, prev.transportName, false, true))
                    points = mutableListOf()
                    points.add(wp.location)
                }
                previousWaypoint = wp
            }

            // && binds tighter than ||, so the trailing points become a segment when there are at
            // least two, or at least one when there was no earlier segment to attach to.
            if (lastPolyline == null && points.size > 0 || points.size > 1) {
                val lastPolyline = RouteSegment(
                    points,
                     previousWaypoint!!.transportName,
                    false,
                    true
                )
                polylines.add(lastPolyline)
            }
        }

        return polylines
    }

    /**
     * One dot per decoded point of every segment, with its coordinates as lat and lng properties.
     */
    private fun polylineFeatures(): MutableList<Feature> {
        val features = mutableListOf<Feature>()

        _polylines.forEach { polyline ->
            polyline.getDecodedPoints().forEach { point ->
                val iconId = polyline.isPathFlag.pick(WAYPOINT_MARKER_PLANNED, WAYPOINT_MARKER)
                val feature = Feature.fromGeometry(point)
                feature.addStringProperty("icon-id", iconId)
                feature.addNumberProperty("lat", point.latitude())
                feature.addNumberProperty("lng", point.longitude())
                features.add(feature)
            }
        }

        return features
    }

    /**
     * Like polylineFeatures but built from the explicit waypoints, adding each waypoint's id as a
     * property.
     */
    private fun waypointFeatures(): MutableList<Feature> {
        val features = mutableListOf<Feature>()

        waypoints.forEach { waypoint ->
            val iconId = waypoint.isPlanned.pick(WAYPOINT_MARKER_PLANNED, WAYPOINT_MARKER)
            val feature = Feature.fromGeometry(waypoint.location)
            feature.addStringProperty("icon-id", iconId)
            feature.addNumberProperty("id", waypoint.id)
            feature.addNumberProperty("lat", waypoint.location.latitude())
            feature.addNumberProperty("lng", waypoint.location.longitude())
            features.add(feature)
        }

        return features
    }

    fun render(style: Style, beforeId: String? = null, fitter: CameraFitter? = null) {
        // Order matters: icon layers must exist before the segment layers are placed beneath them,
        // and the trim resets hints before addPolylines gathers them.
        activeLayerIds.clear()
        val beforeId1 = addPolylineLayers(style, beforeId)
        // Drops layers and sources left from an earlier render that had more segments than now.
        removeLayersFrom(style, _polylines.size)
        addPolylines(style, beforeId1, fitter, hintsEnabled)
        if (capsEnabled) addWaypointMarkers(style)
        if (hintsEnabled) updateHints(style)
        if (transportEnabled) addTransportPolylines(style)
        if (waypointsEnabled) addWaypointSource(style)
        updateLayerOpacity(style, activeLayerIds)
    }

    /**
     * Returns true only when it rendered; a change of flags alone leaves the signature, and so the
     * result, unchanged.
     */
    fun renderIfChanged(style: Style, beforeId: String? = null, fitter: CameraFitter? = null): Boolean {
        val sign: String? = polylineSignature()
        if (lastSignature == sign) return false
        lastSignature = sign
        render(style, beforeId, fitter)
        return true
    }

    fun addWaypointSource(style: Style) {
        style.addImage(
            WAYPOINT_MARKER,
            MapIcons.createDotBitmap(context, false, darkMode)
        )
        style.addImage(
            WAYPOINT_MARKER_PLANNED,
            MapIcons.createDotBitmap(context, true, darkMode)
        )
        // Explicit waypoints win; with none, every decoded segment point is shown instead.
        val features = if (waypoints.isNotEmpty()) waypointFeatures() else polylineFeatures()
        val source = getOrCreateGeoJsonSource(style, POLYLINE_WAYPOINTS_SOURCE)
        val collection = FeatureCollection.fromFeatures(features)
        source.featureCollection(collection)
    }

    /**
     * Every argument defaults to false, so any flag left out is switched off; the flags take
     * effect at the next render.
     */
    fun setFlags(
        hints: Boolean = false,
        transport: Boolean = false,
        waypoints: Boolean = false,
        caps: Boolean = false
    ) {
        hintsEnabled = hints
        transportEnabled = transport
        waypointsEnabled = waypoints
        capsEnabled = caps
    }
}
