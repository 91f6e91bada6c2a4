/*
 * Turns a LikeModel into a LikeEntity, adding the constructor's footprint id and storing the
 * constructor's version as usersCount.
 */
package app.mapping

import app.footprint.model2.LikeModel
import footprint.entity.LikeEntity

class PartFootprintMapper(private val footprintId: String, private val version: Int?) {

    fun map(from: LikeModel): LikeEntity {

        return LikeEntity(
            id = from.id,
            updatedOn = from.updatedOn,
            userId = from.user.userId,
            footprintId = footprintId,
            usersCount = version
        )
    }
}
