/*
 * Does the inverse of LocationMapper: copies a UserPlaceModel's id, name and coordinates into a
 * UserPlaceEntity.
 */
package datamappers

import app.entities.UserPlaceEntity
import app.maps.model.UserPlaceModel

class LocationToDomainMapper {

    fun map(from: UserPlaceModel): UserPlaceEntity {
        return UserPlaceEntity(from.id, from.name, from.lat, from.lng)
    }
}
