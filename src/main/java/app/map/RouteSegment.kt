package app.map

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.maps.Style
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement
import kotlin.math.ceil
import kotlin.math.min

/**
 * One part of a route travelled with one means of transport, as the maps draw it: a line through
 * [points], dashed while it is only planned ([isPathFlag]) or flown, in the colour of its state,
 * with the transport's icon half way along.
 *
 * A segment built from the server's encoded polyline (precision 5) decodes it on first use. A
 * segment built from the trip's own stored waypoints ([isOutlined]) may not have reached the
 * server yet; the route map hints at that while the device is offline.
 */
class RouteSegment(
    points: List<Point>,
    private val transport: String? = null,
    val isPathFlag: Boolean = false,
    val isOutlined: Boolean = false,
) {
    private var encoded: String? = null
    private var decoded: List<Point> = points
    private var resampled: List<Point>? = null

    /** How the route editor draws this segment (its colours); set by [RangeLayerManager]. */
    var action: RangeLayerManager.RangeMode = RangeLayerManager.RangeMode.TRANSPORT

    /** The number the route editor stores with the segment's feature. */
    var lineWidth: Int = 0

    /** A segment from an encoded polyline (precision 5) with its transport and planned flag. */
    constructor(polyline: String, transport: String, planned: Boolean) : this(emptyList(), transport, planned) {
        encoded = polyline
    }

    /** Private parts of a route are sent without their path; the map hints where they start. */
    val isPrivate: Boolean get() = transport == PRIVATE

    /** Key of everything that changes the drawing, for skipping unchanged redraws. */
    val cacheKey: String get() = "${transport.orEmpty()}|$isPathFlag|$isOutlined|${encoded ?: encodePoints()};"

    /** The points for drawing: unwrapped across the antimeridian, flights bent along the great circle. */
    @get:JvmName("resampledPointsOf")
    val resampledPoints: List<Point> get() = getResampledPoints()

    /** The points of the segment, decoded from the polyline when it was built from one. */
    fun getDecodedPoints(): List<Point> {
        encoded?.takeIf { decoded.isEmpty() }?.let { decoded = PolylineUtils.decode(it, PRECISION) }
        return decoded
    }

    /** See [resampledPoints]. */
    fun getResampledPoints(): List<Point> {
        resampled?.let { return it }
        val points = getDecodedPoints()
        val path = if (transport == FLIGHT) greatCircle(points) else points
        return LayerUtils.normalizeRoute(path).also { resampled = it }
    }

    /** The transport's name ("car", "flight" ...), or null when none is known. */
    fun getTransportType(): String? = transport

    /** Line colour: planned parts in sea blue, not yet uploaded parts in the track colour, the rest solid. */
    fun getColor(context: Context, darkMode: Boolean): Int = ContextCompat.getColor(
        context,
        when {
            isPathFlag -> R.color.sea
            isOutlined -> if (darkMode) R.color.gpx_line_dark else R.color.gpx_line_light
            else -> R.color.polyline_solid
        },
    )

    /** Dashes for planned parts and flights; null draws a solid line. */
    fun getDashPattern(): List<Double>? = when {
        isPathFlag -> listOf(1.0, 1.5)
        transport == FLIGHT -> listOf(2.0, 2.0)
        else -> null
    }

    /**
     * Adds the transport's icon to [style] (on the transport background, mirrored when the
     * segment heads west) and returns its feature half way along the segment. A segment without
     * transport, icon or length gives no feature.
     */
    fun addTransportIcons(context: Context, style: Style): List<Feature> {
        val name = transport?.takeIf { it.isNotEmpty() && it != PRIVATE } ?: return emptyList()
        val points = getResampledPoints()
        if (points.size < 2) return emptyList()
        val line = LineString.fromLngLats(points)
        val length = TurfMeasurement.length(line, TurfConstants.UNIT_KILOMETERS)
        if (length <= 0.0) return emptyList()
        val middle = TurfMeasurement.along(line, length / 2, TurfConstants.UNIT_KILOMETERS)
        val westwards = points.last().longitude() < points.first().longitude()
        val iconId = "transport-$name" + if (westwards) "-w" else ""
        if (!style.hasStyleImage(iconId)) {
            val icon = loadTransportIcon(context, name, westwards) ?: return emptyList()
            style.addImage(iconId, onBackground(createFallbackIcon(context), icon))
        }
        return listOf(
            Feature.fromGeometry(middle).apply {
                addStringProperty("icon-id", iconId)
                addStringProperty("transport", name)
            }
        )
    }

    private fun onBackground(background: Bitmap, icon: Bitmap): Bitmap =
        if (background.width >= icon.width && background.height >= icon.height) {
            overlayBitmaps(background, icon)
        } else {
            icon
        }

    private fun encodePoints(): String = PolylineUtils.encode(decoded, PRECISION)

    /** Points along the great circle between each pair, about every 100 km (at most 64 per leg). */
    private fun greatCircle(points: List<Point>): List<Point> {
        if (points.size < 2) return points
        val result = mutableListOf(points.first())
        points.zipWithNext { from, to ->
            val distance = TurfMeasurement.distance(from, to, TurfConstants.UNIT_KILOMETERS)
            val steps = min(64, ceil(distance / 100.0).toInt())
            if (steps > 1) {
                val bearing = TurfMeasurement.bearing(from, to)
                for (step in 1 until steps) {
                    result.add(TurfMeasurement.destination(from, distance * step / steps, bearing, TurfConstants.UNIT_KILOMETERS))
                }
            }
            result.add(to)
        }
        return result
    }

    private companion object {
        const val PRECISION = 5
        const val FLIGHT = "flight"
        const val PRIVATE = "private"
    }
}
