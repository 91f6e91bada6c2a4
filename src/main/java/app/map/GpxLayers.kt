package app.map

import android.content.Context
import androidx.core.content.ContextCompat
import com.zenvalio.core.util.LayoutUtils
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import gpxdata.Gpx

/**
 * Adds GPX tracks and waypoints to Mapbox.
 */
object GpxLayers {

    /**
     * Drawing waits for the style to load. onCompleted is called on every path, including when the
     * layers already exist or there are no waypoints.
     */
    fun drawGpx(
        context: Context,
        mapboxView: MapView,
        gpx: Gpx,
        routeCallback: RouteCallback?,
        onCompleted: () -> Unit
    ) {
        // --- Style is fully loaded when this callback is executed ---
        mapboxView.mapboxMap.getStyle { style ->
            drawGpxOnStyle(onCompleted, context, gpx, routeCallback, mapboxView, style)
        }
    }

    private fun drawGpxOnStyle(
        onCompleted: () -> Unit,
        context: Context,
        gpx: Gpx,
        routeCallback: RouteCallback?,
        mapboxView: MapView,
        style: Style
    ) {
        // --- Only add layers if neither the first GPX line layer nor the waypoint layer is there yet ---
        if (style.getLayer("layerGPXLine0") != null || style.getLayer("layerGPXWaypoints") != null) {
            // The presence of "layerGPXLine0" or "layerGPXWaypoints" shows this GPX was already
            // drawn, so a second call only reports completion.
            onCompleted() // Just tell the outside the task has completed
            return // If we've already loaded the layer, no need to do again
        }
        // Load tracks
        val isDarkMap = LayoutUtils.isEnabled(LayoutUtils.getMapStyle(context))

        val colorGPXLine = ContextCompat.getColor(
            context,
            when (isDarkMap) {
                true -> R.color.gpx_line_dark
                false -> R.color.gpx_line_light
            }
        )
        val colorGPXLineShadow = ContextCompat.getColor(
            context,
            when (isDarkMap) {
                true -> R.color.gpx_line_shadow_dark
                false -> R.color.gpx_line_shadow_light
            }
        )
        // Running index over the segments of all tracks
        var lineIndex = 0
        // lineIndex runs across all tracks to keep ids unique. Tracks with 2 and 3 segments get
        // indices 0 to 4.
        gpx.tracks.forEach { track ->
            track.trackSegments.forEach { segment ->
                val trackPoints: MutableList<Point> = mutableListOf()
                segment.trackPoints.forEach { point ->
                    val p = Point.fromLngLat(point.longitude.toDouble(), point.latitude.toDouble())
                    // Add to list for position tracking
                    routeCallback?.onRoutePoint(p)
                    trackPoints.add(p)
                }
                // Show line as drawn by GPX
                // The source goes in before the layers that draw from it.
                val lineSource = LayerUtils.getOrCreateGeoJsonSource(style, "sourceGPXLine$lineIndex")
                val trackLayerShadow = lineLayer(
                    "layerGPXLineShadow$lineIndex",
                    "sourceGPXLine$lineIndex"
                ) {
                    lineCap(LineCap.ROUND)
                    lineJoin(LineJoin.ROUND)
                    lineWidth(5.0)
                    lineColor(colorGPXLineShadow)
                }
                val trackLayer = lineLayer(
                    "layerGPXLine$lineIndex",
                    "sourceGPXLine$lineIndex"
                ) {
                    lineCap(LineCap.ROUND)
                    lineJoin(LineJoin.ROUND)
                    lineWidth(4.0)
                    lineColor(colorGPXLine)
                }
                // The wider shadow (5.0 against 4.0) goes in first so the line is drawn over it.
                style.addLayer(trackLayerShadow) // add shadow first
                style.addLayer(trackLayer)
                // Update line source
                // The line source gets the normalized route, while routeCallback has already seen
                // the raw points.
                val normalizedRoute = LayerUtils.normalizeRoute(trackPoints)
                val lineString = LineString.fromLngLats(normalizedRoute)
                val feature = Feature.fromGeometry(lineString)
                val featureCollection = FeatureCollection.fromFeature(feature)   // FeatureCollection required for GeoJsonSource
                lineSource.featureCollection(featureCollection)
                lineIndex++
            }
        }
        // Load waypoints
        val waypoints = gpx.wayPoints.filterNotNull()
        // Without waypoints, no image, source, layer or tap listener is created.
        if (waypoints.isEmpty()) {
            onCompleted() // Tell the caller the task has completed
            return // no way-points
        }
        // Add waypoint marker
        style.addImage("gpxWaypoint", MapIcons.createAlertBitmap(context))
        // Load waypoint source and layer
        val waypointSource = LayerUtils.createGeoJsonSource(style, "sourceGPXWaypoints")
        LayerUtils.addLayer(style, "layerGPXWaypoints", "sourceGPXWaypoints")
        // Update waypoint source
        val waypointList = mutableListOf<Feature>()
        // Feature ids follow list position, e.g. the third waypoint gets "waypoint2".
        waypoints.forEachIndexed { wpIndex, wp ->
            val point = Point.fromLngLat(wp.longitude.toDouble(), wp.latitude.toDouble())
            // Add to list for position tracking
            routeCallback?.onRoutePoint(point)
            val feature = Feature.fromGeometry(point, null, "waypoint$wpIndex")
            feature.addStringProperty("icon-id", "gpxWaypoint")
            // This records the owning layer id on each feature, next to its icon and call-out
            // title.
            feature.addStringProperty("layer", "layerGPXWaypoints")
            feature.addStringProperty("callOutTitle", wp.name)
            waypointList.add(feature)
        }
        val waypointFeatureCollection = FeatureCollection.fromFeatures(waypointList)
        waypointSource.featureCollection(waypointFeatureCollection)
        // Add the tap listener
        mapboxView.mapboxMap.addOnMapClickListener { point ->
            handleWaypointTap(
                mapboxView,
                "layerGPXWaypoints",
                context,
                point
            )
        }
        onCompleted() // Tell the caller that GPX tracks and waypoints are loaded
    }

    private fun handleWaypointTap(
        mapboxView: MapView,
        waypointLayerId: String,
        context: Context,
        point: Point
    ): Boolean {
        // Show a call-out for the tapped waypoint, if any
        queryFeatureAt(
            mapboxView,
            listOf(waypointLayerId),
            point
        ) { feature ->
            if (feature != null) {
                val callOutAnnotation = CallOutAnnotation(
                    context,
                    mapboxView.viewAnnotationManager,
                    feature,
                    centre = true
                )
                callOutAnnotation.show()
            }
        }
        // Returns true whether or not a waypoint was found at the tapped point.
        return true // Consume the event
    }
}
