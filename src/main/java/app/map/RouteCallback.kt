package app.map

import com.mapbox.geojson.Point

/**
 * Receives each point of a route as it is drawn, e.g. to fit the camera to a GPX track.
 */
fun interface RouteCallback {
    fun onRoutePoint(point: Point)
}
