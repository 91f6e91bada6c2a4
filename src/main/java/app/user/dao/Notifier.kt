/*
 * Room data access for user_settings_table: it saves a settings row by upsert and deletes it. It
 * also reads the row for a user_id, which returns null when there is no such row.
 */
package app.user.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Query
import androidx.room.Upsert
import entities.UserSettingsEntity

/**
 * Room DAO of user_settings_table, implemented by UserSettingsDao_Impl.
 */
@Dao
interface Notifier {
    @Upsert
    suspend fun save(userSettings: UserSettingsEntity)

    @Delete
    suspend fun delete(userSettings: UserSettingsEntity)

    @Query("SELECT * FROM user_settings_table WHERE user_id = :userId")
    suspend fun findById(userId: String): UserSettingsEntity?
}
