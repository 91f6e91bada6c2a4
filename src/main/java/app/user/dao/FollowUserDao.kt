/*
 * Room data access for follow_users, where each row links a following_user_id to a
 * followed_user_id. It lists and counts the followers or followings of a user, finds follows not
 * yet confirmed, and writes single rows.
 */
package app.user.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entities.FollowUserEntity

@Dao
interface FollowUserDataSource {

    /**
     * With REPLACE, a row that conflicts on a key is deleted and the new row is inserted in its
     * place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: FollowUserEntity)

    @Delete
    suspend fun delete(entity: FollowUserEntity)

    @Update
    suspend fun update(entity: FollowUserEntity)

    /**
     * Matches on followed_user_id, and confirmed=0 keeps only rows not yet confirmed.
     */
    @Query("SELECT * FROM follow_users WHERE followed_user_id=:uid AND confirmed=0")
    suspend fun findUnconfirmedFollowersOf(uid: String): List<FollowUserEntity>

    @Query("SELECT * FROM follow_users WHERE following_user_id=:userId")
    suspend fun findFollowing(userId: String): List<FollowUserEntity>

    @Query("SELECT * FROM follow_users WHERE followed_user_id=:userId")
    suspend fun findFollowers(userId: String): List<FollowUserEntity>

    /**
     * This counts the same rows that findFollowers returns: those where uid is on the followed
     * side.
     */
    @Query("SELECT COUNT(*) FROM follow_users WHERE followed_user_id=:uid")
    suspend fun numOfFollowers(uid: String): Int

    /**
     * This counts the same rows that findFollowing returns: those where uid is on the following
     * side.
     */
    @Query("SELECT COUNT(*) FROM follow_users WHERE following_user_id=:uid")
    suspend fun numOfFollowing(uid: String): Int

    /**
     * This returns a one-time list of every row, with no filter and no observable stream.
     */
    @Query("SELECT * FROM follow_users")
    suspend fun getAllAsFlow(): List<FollowUserEntity>

    /**
     * This reads the row for one pair, where userId follows followedUserId.
     */
    @Query("SELECT * FROM follow_users WHERE following_user_id=:userId AND followed_user_id=:followedUserId")
    suspend fun findById(userId: String, followedUserId: String): FollowUserEntity
}
