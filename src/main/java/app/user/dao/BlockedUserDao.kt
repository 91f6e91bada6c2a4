/*
 * Room data access for blocked_users: it lists and counts the rows stored under one user_id, and
 * saves or deletes single BlockedUser rows.
 */
package app.user.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import entities.BlockedUser

@Dao
interface BlockedUserDataSource {

    @Query("SELECT * FROM blocked_users WHERE user_id=:userId")
    suspend fun findAllBlockedUsers(userId: String): List<BlockedUser>

    @Query("SELECT COUNT(*) FROM blocked_users WHERE user_id=:uid")
    suspend fun countBlockedUsers(uid: String): Int

    @Delete
    suspend fun delete(entity: BlockedUser)

    /**
     * Upsert inserts the row, or updates the existing row that has the same primary key.
     */
    @Upsert
    suspend fun save(entity: BlockedUser)
}
