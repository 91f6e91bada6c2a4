package app.map

import android.content.Context
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapboxMap

/**
 * Collects points and builds the camera that shows all of them. The longitudes are spanned the
 * short way round the globe: points at 170 and -170 are fitted across the antimeridian (20
 * degrees wide), not across the whole map (340 degrees).
 */
class CameraFitter : RouteCallback {

    private val points = mutableListOf<Point>()

    /** True until a point has been included. */
    fun isEmpty(): Boolean = points.isEmpty()

    /** Includes one point; null is ignored. */
    fun include(point: Point?) {
        point?.let { points.add(it) }
    }

    /** Includes every point of [newPoints]; null is ignored. */
    fun includePoints(newPoints: List<Point>?) {
        newPoints?.let { points.addAll(it) }
    }

    override fun onRoutePoint(point: Point) = include(point)

    /**
     * The smallest box holding every point, or null when there is none. When the box crosses the
     * antimeridian its east edge is given beyond 180 (e.g. west 170, east 190).
     */
    fun bounds(): CoordinateBounds? {
        if (points.isEmpty()) return null
        val south = points.minOf { it.latitude() }
        val north = points.maxOf { it.latitude() }
        val lngs = points.map { wrapLongitude(it.longitude()) }.sorted()
        // The box leaves out the widest gap between neighbouring longitudes; the gap from the
        // last longitude round to the first is the one a box within -180..180 leaves out.
        var west = lngs.first()
        var east = lngs.last()
        var widestGap = 360.0 - (east - west)
        for (i in 1 until lngs.size) {
            val gap = lngs[i] - lngs[i - 1]
            if (gap > widestGap) {
                widestGap = gap
                west = lngs[i]
                east = lngs[i - 1] + 360.0
            }
        }
        return CoordinateBounds(Point.fromLngLat(west, south), Point.fromLngLat(east, north))
    }

    /**
     * The camera showing every point inside [padding] (16 dp on each side when null), no closer
     * than [maxZoom], turned to [bearing] (the map's bearing when null).
     */
    fun buildCameraOptions(
        context: Context,
        mapboxMap: MapboxMap,
        padding: EdgeInsets? = null,
        maxZoom: Double? = DEFAULT_MAX_ZOOM,
        bearing: Double? = null,
    ): CameraOptions {
        val box = bounds() ?: return mapboxMap.cameraState.toOptions()
        val edge = padding ?: (16f * context.resources.displayMetrics.density).toDouble().let { EdgeInsets(it, it, it, it) }
        val camera = CameraOptions.Builder()
            .padding(edge)
            .bearing(bearing ?: mapboxMap.cameraState.bearing)
            .pitch(0.0)
            .build()
        val fitted = mapboxMap.cameraForCoordinates(listOf(box.southwest, box.northeast), camera, null, maxZoom, null)
        // The center comes back within -180..180 however far east the box reached.
        return fitted.toBuilder()
            .center(fitted.center?.let { Point.fromLngLat(wrapLongitude(it.longitude()), it.latitude()) })
            .build()
    }

    /** The camera showing every point inside [padding], north up. */
    fun cameraFor(context: Context, mapboxMap: MapboxMap, padding: EdgeInsets?): CameraOptions =
        buildCameraOptions(context, mapboxMap, padding, DEFAULT_MAX_ZOOM, 0.0)

    private fun com.mapbox.maps.CameraState.toOptions(): CameraOptions =
        CameraOptions.Builder().center(center).zoom(zoom).bearing(bearing).pitch(pitch).padding(padding).build()

    companion object {
        /** The closest a fitted camera comes; one point alone is shown at this zoom. */
        const val DEFAULT_MAX_ZOOM = 14.0
    }
}
