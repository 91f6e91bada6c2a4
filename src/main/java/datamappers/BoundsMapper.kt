/*
 * Turns a BoundingBoxEntity into a BoundingBoxModel by copying each corner's latitude and
 * longitude into a new LatLngModel, north-east first, then south-west.
 */
package datamappers

import app.data.entities.BoundingBoxEntity
import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel

class BoundsMapper {

    fun map(from: BoundingBoxEntity): BoundingBoxModel {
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
