/*
 * Does the reverse of BoundsMapper: copies a BoundingBoxModel's north-east and south-west corners,
 * coordinate by coordinate, into LatLngEntity objects inside a new BoundingBoxEntity.
 */
package datamappers

import app.data.entities.BoundingBoxEntity
import app.data.entities.LatLngEntity
import app.maps.model.BoundingBoxModel

class BoundsToLegacyMapper {

    fun map(from: BoundingBoxModel): BoundingBoxEntity {
        return BoundingBoxEntity(
            LatLngEntity(
                from.northEast.lat,
                from.northEast.lng
            ),
            LatLngEntity(
                from.southWest.lat,
                from.southWest.lng
            )
        )
    }
}
