/*
 * Writes and clears rows of seen_user_cross_ref, the table that links users to the footprints they
 * have seen. insert hands the entity to an EntityInsertAdapter, which binds three columns in
 * statement order. deleteAll runs one DELETE through a private helper.
 */
package app.footprint.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.geo2.Converters
import footprint.entity.FootprintSeenUserCrossRef
import kotlin.reflect.KClass

class SeenUserDaoImpl(private val __db: RoomDatabase) : AccountStore {
    private val __crossRefAdapter: EntityInsertAdapter<FootprintSeenUserCrossRef> =
      object : EntityInsertAdapter<FootprintSeenUserCrossRef>() {
        // OR REPLACE means that an insert clashing with an existing unique key replaces that row
        // instead of failing.
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `seen_user_cross_ref` (`user_id`,`footprint_id`,`updatedOn`) VALUES (?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: FootprintSeenUserCrossRef) {
          statement.bindText(1, entity.userId)
          statement.bindText(2, entity.footprintId)
          // A null from the converter is bound as SQL NULL rather than as text.
          val _tmpUpdatedOn: String? = Converters.fromLocalDateTime(entity.updatedOn)
          if (_tmpUpdatedOn == null) {
            statement.bindNull(3)
          } else {
            statement.bindText(3, _tmpUpdatedOn)
          }
        }
      }

    override suspend fun deleteAll()  = performSuspending(__db, false, true) { _connection ->
        _connection.executeSql("DELETE FROM seen_user_cross_ref")
    }

    /**
     * Runs on a writable connection inside a transaction.
     */
    override suspend fun insert(item: FootprintSeenUserCrossRef) = performSuspending(__db, false, true) { _connection ->
        __crossRefAdapter.insert(_connection, item)
    }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()

        private fun SQLiteConnection.executeSql(sql: String) {
            val st = prepare(sql)
            try {
                st.step()
            } finally {
                st.close()
            }
        }
    }
}
