/*
 * Turns a short user response into a UserShortModel, copying id and name as they are.
 */
package data.mapping

import app.user.model.UserShortResponse
import datamapping.TripDataMapper
import user.model.UserShortModel

class ItemDtoToDomainMapper {
    /**
     * The owner is true only when its toInt() value is 1 (0 or 2 give false); a null picture or
     * owner stays null.
     */
    fun mapToDomain(from: UserShortResponse) =
        UserShortModel(
            id = from.id,
            name = from.name,
            picture = from.picture?.let { rawImage ->
                TripDataMapper().map(rawImage)
            },
            owner = from.owner?.let { it.toInt() == 1 }
        )
}
