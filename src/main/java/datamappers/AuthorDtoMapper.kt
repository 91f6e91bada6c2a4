/*
 * Copies a traveling-people response's url and images into a PeopleTravelingModel, in that order.
 */
package datamappers

import app.address.PeopleTravelingResponse
import app.maps.model.PeopleTravelingModel

internal class AuthorDtoMapper {

    fun map(from: PeopleTravelingResponse): PeopleTravelingModel {
        return PeopleTravelingModel(
            from.url,
            from.images
        )
    }
}
