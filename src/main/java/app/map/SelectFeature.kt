/*
 * Finds the rendered feature, on given layers, nearest a map coordinate. The coordinate becomes a
 * screen pixel or a square pixel box, and Mapbox queries the rendered features there
 * asynchronously. The callback then clears all view annotations before reporting the closest point
 * feature, or null.
 */
package app.map

import com.mapbox.bindgen.Expected
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.QueriedRenderedFeature
import com.mapbox.maps.RenderedQueryGeometry
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenBox
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.turf.TurfMeasurement

fun queryFeatureAt(
    mapView: MapView,
    layerIds: List<String>,
    point: Point,
    radius: Int? = null,
    onFeatureSelected: (Feature?) -> Unit
) {
    val mapBoxMap = mapView.mapboxMap
    // With a radius, the query covers a box around the point's pixel; without one, it covers only
    // that pixel.
    val queryGeom = radius?.let { screenBoxAround(mapView, point, it) }
        ?.let { RenderedQueryGeometry(it) }
        ?: RenderedQueryGeometry(
            mapBoxMap.pixelForCoordinate(point)
        )
    // Only the listed layers are searched, with no filter.
    val options = RenderedQueryOptions(layerIds, null)
    mapBoxMap.queryRenderedFeatures(queryGeom, options) { result ->
        onQueryResult(mapView, point, onFeatureSelected, result)
    }
}

private fun onQueryResult(
    mapView: MapView,
    point: Point,
    onFeatureSelected: (Feature?) -> Unit,
    result: Expected<*, List<QueriedRenderedFeature>>
) {
    // Clears every view annotation on the map, not only ones from this query, before the selection
    // callback runs.
    mapView.viewAnnotationManager.removeAllViewAnnotations()
    selectNearest(result, point, onFeatureSelected)
}

private fun screenBoxAround(mapView: MapView, point: Point, radius: Int): ScreenBox {
    val centerScreenCoordinate = mapView.mapboxMap.pixelForCoordinate(point)
    // A square 2 × radius pixels wide; e.g. radius 20 around pixel (100, 200) gives corners (80,
    // 180) and (120, 220).
    val topLeft = ScreenCoordinate(
        centerScreenCoordinate.x - radius,
        centerScreenCoordinate.y - radius
    )
    val bottomRight = ScreenCoordinate(
        centerScreenCoordinate.x + radius,
        centerScreenCoordinate.y + radius
    )
    val box = ScreenBox(topLeft, bottomRight)
    return box
}

// Reports the hit feature closest to the point, or null when the query found nothing.
private fun selectNearest(
    it: Expected<*, List<QueriedRenderedFeature>>,
    point: Point,
    onFeatureSelected: (Feature?) -> Unit
) {
    var nearest: Feature? = null
    // A failed query or an empty hit list leaves nearest null, which is still reported to the
    // callback.
    if (it.isValue && !it.value.isNullOrEmpty()) {
        // Non-point features rank last, so when every hit is non-point, minByOrNull returns the
        // first one.
        nearest = it.value?.map { feature ->
            feature.queriedFeature.feature
        }?.minByOrNull { allFeature ->
            distanceTo(allFeature, point)
        }

        if (nearest == null) return
    }
    onFeatureSelected(nearest)
}

/**
 * Distance in metres from the queried point to a point geometry; any other geometry gets
 * Double.MAX_VALUE.
 */
private fun distanceTo(
    feature: Feature,
    point: Point
): Double {
    (feature.geometry() as? Point)?.let {
        return TurfMeasurement.distance(point, it, "meters")
    }
    return Double.MAX_VALUE
}
