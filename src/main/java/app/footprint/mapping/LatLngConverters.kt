package app.footprint.mapping

import app.maps.model.LatLngModel
import com.mapbox.geojson.Point

// Convert from your model to a Mapbox Point
fun LatLngModel.toPoint(): Point {
    // Point.fromLngLat takes longitude first, the reverse of LatLngModel's constructor order.
    return Point.fromLngLat(this.lng, this.lat)
}

// Convert from a Mapbox Point to your model
fun Point.toGeoPoint(): LatLngModel {
    return LatLngModel(this.latitude(), this.longitude())
}
