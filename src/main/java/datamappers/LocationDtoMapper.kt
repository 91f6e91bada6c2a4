/*
 * Maps a user-place response to a UserPlaceModel, with the response's cacheKey in the slot that
 * the entity mappers fill with an id.
 */
package datamappers

import app.address.UserPlaceResponse as UserPlace
import app.maps.model.UserPlaceModel

class LocationDtoMapper {

    fun map(from: UserPlace): UserPlaceModel {
        return UserPlaceModel(
            from.cacheKey,
            from.name,
            from.lat,
            from.lng
        )
    }
}
