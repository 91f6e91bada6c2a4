package app.footprint.dao

import entities.UserEntity
import footprint.entity.FootprintEntity
import footprint.entity.LikeEntity

interface LikeDao {
    suspend fun deleteAllLikes()

    suspend fun insertLikes(likes: List<LikeEntity>)

    /**
     * Deletes first, then reloads. Nothing here makes the pair atomic, so a failed reload leaves
     * the likes deleted.
     */
    suspend fun replaceAllLikes() {
        deleteAllLikes()
        reloadAllLikes()
    }

    suspend fun reloadAllLikes()

    suspend fun deleteLikesByFootprintExcept(footprintId: String)

    suspend fun getLikesByFootprint(footprintId: String): List<LikeEntity>

    // Reads the footprint's likes, deletes them and writes the read list back.
    suspend fun replaceLikesForFootprint(footprintId: String) {
        // The read must come before the delete, or there would be nothing left to write back.
        val currentList = getLikesByFootprint(footprintId)
        deleteLikesByFootprintExcept(footprintId)
        insertLikes(currentList)
    }

    suspend fun insertUsers(users: List<UserEntity>)

    suspend fun insertFootprints(footprints: List<FootprintEntity>)

    suspend fun findLikeByUserAndFootprint(userId: String, footprintId: String, likeId: String): LikeEntity?

}
