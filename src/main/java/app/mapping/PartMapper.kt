/*
 * Converts a FootprintSeenResponse into a FootprintSeenPageModel, mapping each user through
 * SourceTripToDomainMapper.
 */
package app.mapping

import app.footprint.model.FootprintSeenResponse
import app.footprint.model2.FootprintSeenPageModel
import data.mapping.SourceTripToDomainMapper
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

internal class PartMapper {

    fun map(from: FootprintSeenResponse): FootprintSeenPageModel {

        // updatedOn records when this mapping ran, in the device's default time zone, unlike
        // PartGroupMapper, which keeps the stored value.
        return FootprintSeenPageModel(
            userListCount = from.userListCount,
            userPrivateCount = from.userPrivateCount,
            users = from.users.map { SourceTripToDomainMapper().mapToDomain(it) },
            updatedOn = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault())

        )
    }
}
