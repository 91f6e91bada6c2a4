package app.footprint.dao

import footprint.entity.LikeEntity
import footprint.entity.LikeFullEntity

/**
 * Room DAO of the likes table, implemented by LikeDaoImpl.
 */
interface RemoteSource {
    suspend fun insertLike(like: LikeEntity): Long

    suspend fun getLikesForFootprint(footprintId: String): List<LikeFullEntity>
}
