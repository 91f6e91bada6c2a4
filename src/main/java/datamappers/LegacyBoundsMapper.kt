/*
 * Converts a BoundingBoxEntity, imported under the alias ApiBounds, into a BoundingBoxModel,
 * copying north-east and then south-west latitude and longitude.
 */
package datamappers

import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import app.data.entities.BoundingBoxEntity as ApiBounds

class LegacyBoundsMapper {

    fun map(from: ApiBounds): BoundingBoxModel {
        return BoundingBoxModel(
            LatLngModel(
                from.northEast.lat,
                from.northEast.lng
            ),
            LatLngModel(
                from.southWest.lat,
                from.southWest.lng
            )
        )
    }
}
