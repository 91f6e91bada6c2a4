/*
 * Runs the three DAO operations on user_settings_table: save upserts a row, delete removes one and
 * findById reads one. Each call goes through performSuspending. save and delete run as writes in a
 * transaction, and findById runs on a read-only connection without one. The adapters bind the user
 * id as text and the polyline flag as 1 or 0, and findById turns the stored integer back into a
 * Boolean.
 */
package app.user.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import entities.UserSettingsEntity
import kotlin.reflect.KClass

/**
 * Reads and writes user_settings_table, one row per user.
 */
class UserSettingsDao_Impl(
    private val __db: RoomDatabase,
) : Notifier {
    /**
     * Room's upsert adapter first runs the insert, and if that hits a uniqueness conflict it runs
     * the update below for the same entity instead.
     */
    private val __upsertAdapter: EntityUpsertAdapter<UserSettingsEntity> = EntityUpsertAdapter(
        object : EntityInsertAdapter<UserSettingsEntity>() {
            override fun createQuery(): String =
                "INSERT INTO `user_settings_table` (`user_id`,`plot_polylines`) VALUES (?,?)"

            override fun bind(statement: SQLiteStatement, entity: UserSettingsEntity) {
                statement.bindText(1, entity.userId)
                // The Boolean is stored as an integer, so shouldPlotPolylines true binds 1 and
                // false binds 0.
                statement.bindLong(2, if (entity.shouldPlotPolylines) 1L else 0L)
            }
        },
        object : EntityDeleteOrUpdateAdapter<UserSettingsEntity>() {
            override fun createQuery(): String =
                "UPDATE `user_settings_table` SET `user_id` = ?,`plot_polylines` = ? WHERE `user_id` = ?"

            override fun bind(statement: SQLiteStatement, entity: UserSettingsEntity) {
                statement.bindText(1, entity.userId)
                statement.bindLong(2, if (entity.shouldPlotPolylines) 1L else 0L)
                // The third parameter is the WHERE key. It takes the same userId as the first
                // parameter, so the row keeps its key and only plot_polylines changes.
                statement.bindText(3, entity.userId)
            }
        },
    )

    private val __deleteAdapter: EntityDeleteOrUpdateAdapter<UserSettingsEntity> =
        object : EntityDeleteOrUpdateAdapter<UserSettingsEntity>() {
            // Only user_id identifies the row to delete; the entity's other field is ignored, and
            // if no row matches, nothing changes.
            override fun createQuery(): String = "DELETE FROM `user_settings_table` WHERE `user_id` = ?"

            override fun bind(statement: SQLiteStatement, entity: UserSettingsEntity) {
                statement.bindText(1, entity.userId)
            }
        }

    override suspend fun save(userSettings: UserSettingsEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
            __upsertAdapter.upsert(_connection, userSettings)
        }

    override suspend fun delete(userSettings: UserSettingsEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
            __deleteAdapter.handle(_connection, userSettings)
        }

    override suspend fun findById(userId: String): UserSettingsEntity? =
        performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement =
                _connection.prepare("SELECT * FROM user_settings_table WHERE user_id = ?")
            try {
                _stmt.bindText(1, userId)
                // Columns are found by name in the SELECT * result, and the call throws if either
                // column is absent.
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
                val _columnIndexOfPlot: Int = getColumnIndexOrThrow(_stmt, "plot_polylines")
                // step() returns false when no row matches, which gives null. Only the first
                // matching row is read.
                if (_stmt.step()) {
                    UserSettingsEntity(
                        _stmt.getText(_columnIndexOfUserId),
                        _stmt.getLong(_columnIndexOfPlot) != 0L,
                    )
                } else {
                    null
                }
            } finally {
                // Closing in finally releases the statement even when a column lookup or a read
                // throws.
                _stmt.close()
            }
        }

    companion object {
        /**
         * No type converters are needed, because both columns map to plain text and integer.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
