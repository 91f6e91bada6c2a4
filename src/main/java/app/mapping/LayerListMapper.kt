/*
 * Assembles a LikePageModel from a list of joined like-and-user entities, or returns null when the
 * list is empty.
 */
package app.mapping

import app.footprint.model2.LikeModel
import app.footprint.model2.LikePageModel
import data.mapping.TripDtoToDomainMapper
import footprint.entity.LikeFullEntity

internal class LayerListMapper {

    fun map(from: List<LikeFullEntity>): LikePageModel? {

        return if (from.isNotEmpty()) {

            // Page-level updatedOn and usersCount are read from the first item only. For example,
            // with three rows, rows two and three add just their own LikeModel entries.
            val firstItem = from.first()

            LikePageModel(
                updatedOn = firstItem.like.updatedOn,
                users = from.map { item -> LikeModel(
                    id = item.like.id,
                    updatedOn = item.like.updatedOn,
                    user = TripDtoToDomainMapper().mapToDomain(item.user)) },
                usersCount = firstItem.like.usersCount
            )
        } else {

            null
        }
    }
}
