/*
 * Rebuilds a FootprintSeenPageModel from a stored seen row and its users, converting each user
 * through TripDtoToDomainMapper and keeping the stored updatedOn.
 */
package app.mapping

import app.footprint.model2.FootprintSeenPageModel
import data.mapping.TripDtoToDomainMapper
import footprint.entity.FootprintSeenWithDetails

internal class PartGroupMapper {

    fun map(from: FootprintSeenWithDetails): FootprintSeenPageModel {

        return FootprintSeenPageModel(
            userListCount = from.seen.userListCount,
            userPrivateCount = from.seen.userPrivateCount,
            users = from.users.map { TripDtoToDomainMapper().mapToDomain(it) },
            updatedOn = from.seen.updatedOn

        )
    }
}
