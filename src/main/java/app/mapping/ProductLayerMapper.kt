/*
 * Converts a LikePageResponse into a LikePageModel, giving every like a random id and mapping each
 * user through SourceTripToDomainMapper.
 */
package app.mapping

import app.footprint.model.LikePageResponse
import app.footprint.model2.LikeModel
import app.footprint.model2.LikePageModel
import data.mapping.SourceTripToDomainMapper
import kotlinx.datetime.Clock
import uuid.randomUuid

class ProductLayerMapper {

    fun map(from: LikePageResponse): LikePageModel {

        // Read once, so the page and all its likes share one updatedOn in epoch milliseconds.
        val updateTime = Clock.System.now().toEpochMilliseconds()

        return LikePageModel(
            updatedOn = updateTime,
            users = from.users.map { item -> LikeModel(
                id = randomUuid(),
                updatedOn = updateTime,
                user = SourceTripToDomainMapper().mapToDomain(item)) },
            usersCount = from.usersCount
        )
    }
}
