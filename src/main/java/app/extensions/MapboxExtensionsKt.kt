/*
 * Converts a user place to a Mapbox Point, longitude first.
 */
package app.extensions

import app.maps.model.UserPlaceModel
import com.mapbox.geojson.Point

fun UserPlaceModel.toPoint(): Point = Point.fromLngLat(lng, lat)
