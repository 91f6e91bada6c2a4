/*
 * Implements SharedSavedDataDao with Room's connection API over the shared_saved_data table, whose
 * columns are key, savedDate and data. Saving goes through an INSERT OR REPLACE adapter, so a key
 * holds at most one row. Reads and deletes prepare raw statements, bind the key and close the
 * statement in finally whatever happens. Each method runs inside performSuspending, which takes
 * the database, a read-only flag and a transaction flag.
 */
package app.sharedsaved

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.geo2.DateTimeConverter
import kotlin.reflect.KClass

class SharedSavedDataDaoImpl(
    private val database: RoomDatabase,
) : SharedSavedDataDao {
    /**
     * Parameters 1 to 3 follow the column list in createQuery; savedDate is bound as NULL when the
     * converter yields null for it.
     */
    private val insertAdapter =
        object : EntityInsertAdapter<SharedSavedDataEntity>() {
            override fun bind(
                statement: SQLiteStatement,
                entity: SharedSavedDataEntity,
            ) {
                statement.bindText(1, entity.key)
                val _tmp = DateTimeConverter.fromLocalDate(entity.savedDate)
                if (_tmp == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmp)
                }
                statement.bindText(3, entity.data)
            }

            override fun createQuery(): String = "INSERT OR REPLACE INTO `shared_saved_data` (`key`,`savedDate`,`data`) VALUES (?,?,?)"
        }

    /**
     * Binds only the key, the single parameter of its DELETE.
     */
    private val deleteAdapter =
        object : EntityDeleteOrUpdateAdapter<SharedSavedDataEntity>() {
            override fun bind(
                statement: SQLiteStatement,
                entity: SharedSavedDataEntity,
            ) {
                statement.bindText(1, entity.key)
            }

            override fun createQuery(): String = "DELETE FROM `shared_saved_data` WHERE `key` = ?"
        }

    /**
     * Runs as a write inside a transaction; an existing row with the same key is replaced rather
     * than rejected.
     */
    override suspend fun upsert(entity: SharedSavedDataEntity): Unit =
        performSuspending(database, false, true) { connection ->
            insertAdapter.insert(connection, entity)
        }

    /**
     * Read-only and outside a transaction. Columns are located by name, so the order of SELECT *
     * does not matter. Only the first matching row is read, and a NULL or unconvertible savedDate
     * throws instead of returning an entity.
     */
    override suspend fun getByKey(key: String): SharedSavedDataEntity? =
        performSuspending(database, true, false) { connection ->
            val statement = connection.prepare("SELECT * FROM shared_saved_data WHERE key = ?")
            try {
                statement.bindText(1, key)
                val keyIndex = getColumnIndexOrThrow(statement, "key")
                val savedDateIndex = getColumnIndexOrThrow(statement, "savedDate")
                val dataIndex = getColumnIndexOrThrow(statement, "data")
                if (statement.step()) {
                    val entityKey = statement.getText(keyIndex)
                    val savedDateText = if (statement.isNull(savedDateIndex)) null else statement.getText(savedDateIndex)
                    val savedDate =
                        DateTimeConverter.toLocalDate(savedDateText)
                            ?: error("Expected NON-NULL 'kotlinx.datetime.LocalDate', but it was NULL.")
                    SharedSavedDataEntity(
                        key = entityKey,
                        savedDate = savedDate,
                        data = statement.getText(dataIndex),
                    )
                } else {
                    null
                }
            } finally {
                statement.close()
            }
        }

    /**
     * One step executes the DELETE; a key with no row removes nothing and does not fail.
     */
    override suspend fun deleteByKey(key: String): Unit =
        performSuspending(database, false, true) { connection ->
            val statement = connection.prepare("DELETE FROM shared_saved_data WHERE key = ?")
            try {
                statement.bindText(1, key)
                statement.step()
            } finally {
                statement.close()
            }
        }

    /**
     * Empties the whole table in one write transaction.
     */
    override suspend fun deleteAll(): Unit =
        performSuspending(database, false, true) { connection ->
            val statement = connection.prepare("DELETE FROM shared_saved_data")
            try {
                statement.step()
            } finally {
                statement.close()
            }
        }

    /**
     * Reports no type converters, since the adapters call DateTimeConverter directly.
     */
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
