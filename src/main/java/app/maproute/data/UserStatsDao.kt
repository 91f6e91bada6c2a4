package app.maproute.data

import app.entities.UserStatsEntity

/**
 * Room DAO of the user_stats_table, implemented by UserStatsDaoImpl.
 */
interface UserStatsDao {
    suspend fun selectUserStats(userId: String): UserStatsEntity?

    suspend fun insertUserStats(userStats: UserStatsEntity)

    suspend fun deleteAllUserStats()
}
