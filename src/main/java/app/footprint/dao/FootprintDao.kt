package app.footprint.dao

import footprint.entity.FootprintEntity

/**
 * Room DAO of the footprints table, implemented by FootprintDaoImpl.
 */
interface FootprintDao {
    suspend fun deleteAll()

    suspend fun insertIgnoringAll(list: List<FootprintEntity>): List<Long>

    suspend fun upsert(footprint: FootprintEntity)
}
