// Stand-in for the Mapbox Maps SDK (rendered-feature queries), not the real library.
package com.mapbox.maps

import com.mapbox.bindgen.Value
import com.mapbox.geojson.Geometry
import com.mapbox.geojson.GeometryCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.MultiLineString
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.MultiPolygon
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.generated.FillLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import kotlin.math.hypot
import kotlin.math.max

/**
 * Answers a rendered-features query from the data of a style: a feature is hit when its geometry,
 * projected with the current camera, lies within a layer-dependent distance of the queried area
 * (symbols about 16 dp, circles their radius, lines half their width plus 4 dp, fills inside).
 * Layer filters are not evaluated.
 */
internal class FeatureQuery(private val map: MapboxMap, private val density: Float) {
    private class Area(val minX: Double, val minY: Double, val maxX: Double, val maxY: Double) {
        val cx get() = (minX + maxX) / 2
        val cy get() = (minY + maxY) / 2
        fun distanceTo(p: ScreenCoordinate): Double =
            hypot(max(0.0, max(minX - p.x, p.x - maxX)), max(0.0, max(minY - p.y, p.y - maxY)))
    }

    fun query(geometry: RenderedQueryGeometry, options: RenderedQueryOptions, style: StyleData): List<QueriedRenderedFeature> {
        val area = when (val shape = geometry.shape) {
            is ScreenCoordinate -> Area(shape.x, shape.y, shape.x, shape.y)
            is ScreenBox -> Area(shape.min.x, shape.min.y, shape.max.x, shape.max.y)
            else -> (shape as List<*>).filterIsInstance<ScreenCoordinate>().let { pts ->
                Area(pts.minOf { it.x }, pts.minOf { it.y }, pts.maxOf { it.x }, pts.maxOf { it.y })
            }
        }
        val wanted = options.layerIds?.toSet()
        val result = ArrayList<QueriedRenderedFeature>()
        for (layer in style.layers.asReversed()) {
            if (wanted != null && layer.layerId !in wanted) continue
            if (layer.visibility == Visibility.NONE) continue
            // Only GeoJSON sources are searched, so layers on vector or raster sources never yield
            // features, unlike the SDK, which queries what was rendered from any source.
            val source = style.sources[layer.layerSourceId ?: continue] as? GeoJsonSource ?: continue
            for (feature in source.features) {
                val g = feature.geometry() ?: continue
                val hit = when (layer) {
                    is FillLayer -> hitsFill(g, area)
                    is LineLayer -> hitsLines(g, area, ((layer.lineWidth ?: 1.0) / 2 + 4) * density)
                    is CircleLayer -> hitsPoints(g, area, (layer.circleRadius ?: 5.0) * density)
                    else -> hitsPoints(g, area, 16.0 * density)
                }
                if (hit) {
                    // Each hit has a null source layer and an empty feature state, whereas the SDK
                    // returns the state set for that feature.
                    result.add(QueriedRenderedFeature(QueriedFeature(feature, source.sourceId, null, Value(HashMap())), listOf(layer.layerId)))
                }
            }
        }
        return result
    }

    private fun hitsPoints(g: Geometry, area: Area, tolerance: Double) =
        points(g).any { area.distanceTo(map.pixelForCoordinate(it)) <= tolerance }

    private fun hitsLines(g: Geometry, area: Area, tolerance: Double): Boolean {
        val reach = tolerance + hypot(area.maxX - area.minX, area.maxY - area.minY) / 2
        return lines(g).any { line ->
            val px = line.map { map.pixelForCoordinate(it) }
            px.size == 1 && area.distanceTo(px[0]) <= tolerance ||
                px.zipWithNext().any { (a, b) -> segmentDistance(area.cx, area.cy, a, b) <= reach }
        }
    }

    private fun hitsFill(g: Geometry, area: Area): Boolean = rings(g).any { ring ->
        val px = ring.map { map.pixelForCoordinate(it) }
        inside(area.cx, area.cy, px) || px.any { area.distanceTo(it) == 0.0 }
    }

    private fun segmentDistance(x: Double, y: Double, a: ScreenCoordinate, b: ScreenCoordinate): Double {
        val dx = b.x - a.x
        val dy = b.y - a.y
        val len = dx * dx + dy * dy
        val t = if (len == 0.0) 0.0 else (((x - a.x) * dx + (y - a.y) * dy) / len).coerceIn(0.0, 1.0)
        return hypot(x - (a.x + t * dx), y - (a.y + t * dy))
    }

    private fun inside(x: Double, y: Double, ring: List<ScreenCoordinate>): Boolean {
        var inside = false
        var j = ring.size - 1
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[j]
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) inside = !inside
            j = i
        }
        return inside
    }

    companion object {
        /** Every position of a geometry. */
        fun points(g: Geometry): List<Point> = lines(g).flatten()

        /** The position lists of a geometry: one per point, line or ring. */
        fun lines(g: Geometry): List<List<Point>> = when (g) {
            is Point -> listOf(listOf(g))
            is MultiPoint -> g.coordinates().map { listOf(it) }
            is LineString -> listOf(g.coordinates())
            is MultiLineString -> g.coordinates()
            is Polygon -> g.coordinates()
            is MultiPolygon -> g.coordinates().flatten()
            is GeometryCollection -> g.geometries().flatMap { lines(it) }
            else -> emptyList()
        }

        private fun rings(g: Geometry): List<List<Point>> = when (g) {
            is Polygon -> g.coordinates().take(1)
            is MultiPolygon -> g.coordinates().mapNotNull { it.firstOrNull() }
            is GeometryCollection -> g.geometries().flatMap { rings(it) }
            else -> emptyList()
        }
    }
}
