package app.footprint.dao

import footprint.entity.FootprintSeenUserCrossRef

/**
 * Room DAO of the seen_user_cross_ref table, implemented by SeenUserDaoImpl.
 */
interface AccountStore {
    suspend fun deleteAll()

    suspend fun insert(item: FootprintSeenUserCrossRef)
}
