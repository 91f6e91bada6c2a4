package app.footprint.dao

import entities.UserEntity
import footprint.entity.FootprintSeenMetaEntity

/**
 * Reads who has seen a footprint, implemented by SeenFootprintDaoImpl.
 */
interface FootprintSeenWithDetailsDao {
    suspend fun deleteAll()

    suspend fun getUsersForFootprint(footprintId: String): List<UserEntity>

    suspend fun getMeta(footprintId: String): FootprintSeenMetaEntity?
}
