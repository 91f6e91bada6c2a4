/*
 * Builds a box around a point by moving the given distance in kilometres due north, south, east
 * and west on a spherical Earth, using the destination-point formula. The north and south moves
 * set the box's latitudes, and the east and west moves set its longitudes. These combine into the
 * northeast and southwest corners.
 */
package app.geo

import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import mathutil.toDegrees
import mathutil.toRadians
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class BoundingBoxCalculator {

    fun boundingBox(location: LatLngModel, distance: Double): BoundingBoxModel {
        // angular distance on a sphere with the Earth's mean radius in km
        val distRadians = distance / 6371.0
        // Bearings in radians, clockwise from north. Since cos(south) is -1, latSouth works out to
        // lat minus the angular distance.
        val north = 0.0
        val south = Math.PI
        val east = Math.PI / 2
        val west = Math.PI * 3 / 2

        val lat = location.lat.toRadians()
        val lon = location.lng.toRadians()

        val latNorth = asin(sin(lat) * cos(distRadians) + cos(lat) * sin(distRadians) * cos(north))
        val latSouth = asin(sin(lat) * cos(distRadians) + cos(lat) * sin(distRadians) * cos(south))
        // Example: 111.2 km from a point on the equator is about 0.01745 rad, so lonEast is about
        // 1 degree east.
        val lonEast = lon + atan2(
            sin(east) * sin(distRadians) * cos(lat),
            cos(distRadians) - sin(lat) * sin(lat)
        )
        // sin(west) is -1, so this offset is the negative of the eastern one.
        val lonWest = lon + atan2(
            sin(west) * sin(distRadians) * cos(lat),
            cos(distRadians) - sin(lat) * sin(lat)
        )

        val northEast = LatLngModel(
            lat = latNorth.toDegrees(),
            lng = lonEast.toDegrees()
        )
        val southWest = LatLngModel(
            lat = latSouth.toDegrees(),
            lng = lonWest.toDegrees()
        )

        return BoundingBoxModel(
            northEast = northEast,
            southWest = southWest
        )
    }
}
