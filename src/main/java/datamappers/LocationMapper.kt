/*
 * Copies a stored UserPlaceEntity's id, name, latitude and longitude unchanged into a
 * UserPlaceModel.
 */
package datamappers

import app.entities.UserPlaceEntity
import app.maps.model.UserPlaceModel

class LocationMapper {

    fun map(from: UserPlaceEntity): UserPlaceModel {
        return UserPlaceModel(
            from.id,
            from.name,
            from.lat,
            from.lng
        )
    }
}
