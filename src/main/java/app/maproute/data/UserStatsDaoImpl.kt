/*
 * Reads and writes rows of user_stats_table through Room; each row holds an id, a nullable stats
 * JSON string and a country code list stored as text. One JsonListCodec instance is shared by the
 * insert and update adapters and by the row reader: the list is encoded on the way in and decoded
 * on the way out. Each public method passes a lambda to performSuspending, which supplies the
 * connection. The lambda then calls a private helper that prepares, binds, steps and closes the
 * statement, or hands the entity to the insert adapter.
 */
package app.maproute.data

import kotlin.reflect.KClass

import android.annotation.SuppressLint
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.entities.UserStatsEntity
import app.geo2.JsonListCodec

class UserStatsDaoImpl(
    private val database: RoomDatabase,
): UserStatsDao {
    /**
     * The adapters below capture this codec, so it is constructed before them in declaration
     * order.
     */
    private val jsonConverter = JsonListCodec()

    /**
     * On a constraint conflict, OR REPLACE overwrites the existing row, so inserting stats again
     * for the same id acts as an upsert.
     */
    private val insertAdapter = object : EntityInsertAdapter<UserStatsEntity>() {
        override fun createQuery(): String = "INSERT OR REPLACE INTO `user_stats_table` (`id`,`stats_json`,`country_codes`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: UserStatsEntity) {
            statement.bindText(1, entity.id)
            val tmpStatsJson = entity.statsJson
            if (tmpStatsJson == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, tmpStatsJson)
            }
            // The list is stored as the codec's text; when encode returns null, the column gets
            // SQL NULL.
            val tmpCountryCodes = jsonConverter.encode(entity.countryCodes)
            if (tmpCountryCodes == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, tmpCountryCodes)
            }
        }

    }

    private val deleteAdapter = UserStatsDeleteAdapter()

    /**
     * The id fills both SET and WHERE, so the row keeps its id and the update changes only
     * stats_json and country_codes.
     */
    private val updateAdapter = object : EntityDeleteOrUpdateAdapter<UserStatsEntity>() {
        override fun createQuery(): String = "UPDATE OR ABORT `user_stats_table` SET `id` = ?,`stats_json` = ?,`country_codes` = ? WHERE `id` = ?"

        override fun bind(statement: SQLiteStatement, entity: UserStatsEntity) {
            statement.bindText(1, entity.id)
            val tmpStatsJson = entity.statsJson
            if (tmpStatsJson == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, tmpStatsJson)
            }
            val tmpCountryCodes = jsonConverter.encode(entity.countryCodes)
            if (tmpCountryCodes == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, tmpCountryCodes)
            }
            statement.bindText(4, entity.id)
        }

    }

    /**
     * Returns null when no row has this id; the read runs read-only without a transaction.
     */
    override suspend fun selectUserStats(userId: String): UserStatsEntity? {
        return performSuspending(
            db = database,
            isReadOnly = true,
            inTransaction = false
        ) {
            runSelectStats(SELECT_BY_USER_ID, userId, it)
        }
    }

    override suspend fun insertUserStats(userStats: UserStatsEntity) {
        return performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) {
            runInsertStats(userStats, it)
        }

    }

    /**
     * Deletes every row in the table in one transaction, whatever its id.
     */
    override suspend fun deleteAllUserStats() {
        return performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true
        ) {
            runDeleteAllStats(DELETE_ALL, it)
        }
    }

    private fun runDeleteAllStats(sql: String, connection: SQLiteConnection) {
        val sqLiteStatement = connection.prepare(sql)
        try {
            sqLiteStatement.step()
        } finally {
            sqLiteStatement.close()
        }
    }

    private fun runSelectStats(sql: String, userId: String, connection: SQLiteConnection): UserStatsEntity? {
        val sqLiteStatement = connection.prepare(sql)
        try {
            // The userId argument is compared with the table's id column.
            sqLiteStatement.bindText(1, userId)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(sqLiteStatement, "id")
            val _columnIndexOfStatsJson: Int = getColumnIndexOrThrow(sqLiteStatement, "stats_json")
            val _columnIndexOfCountryCodes: Int = getColumnIndexOrThrow(sqLiteStatement, "country_codes")
            val _result: UserStatsEntity?
            if (sqLiteStatement.step()) {
                val _tmpId: String
                _tmpId = sqLiteStatement.getText(_columnIndexOfId)
                val _tmpStatsJson: String?
                if (sqLiteStatement.isNull(_columnIndexOfStatsJson)) {
                    _tmpStatsJson = null
                } else {
                    _tmpStatsJson = sqLiteStatement.getText(_columnIndexOfStatsJson)
                }
                val _tmpCountryCodes: String?
                if (!sqLiteStatement.isNull(_columnIndexOfCountryCodes)) {
                    _tmpCountryCodes = sqLiteStatement.getText(_columnIndexOfCountryCodes)
                } else {
                    _tmpCountryCodes = null
                }
                // decode receives null when country_codes is NULL, and whatever it returns goes
                // into the entity.
                _result = UserStatsEntity(_tmpId,_tmpStatsJson,jsonConverter.decode(_tmpCountryCodes))
            } else {
                _result = null
            }
            return _result
        } finally {
            sqLiteStatement.close()
        }

    }

    private fun runInsertStats(userStats: UserStatsEntity, connection: SQLiteConnection) {
        insertAdapter.insert(connection, userStats)
    }

    @SuppressLint("RestrictedApi")
    private class UserStatsDeleteAdapter :
        EntityDeleteOrUpdateAdapter<UserStatsEntity>() {
        /**
         * Deletes by id alone; the entity's other fields are not bound.
         */
        protected override fun createQuery(): String = "DELETE FROM `user_stats_table` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UserStatsEntity) {
            statement.bindText(1, entity.id)
        }
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = kotlin.collections.emptyList()

        private const val SELECT_BY_USER_ID = "SELECT * FROM user_stats_table WHERE id = ?"

        private const val DELETE_ALL = "DELETE FROM user_stats_table"
    }
}
