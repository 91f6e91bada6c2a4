/*
 * Implements SeenMetaDao on Room's SQLiteStatement API. Two adapters built in init hold the insert
 * and update SQL. Each query method prepares its own statement, binds the footprint id, and closes
 * the statement in finally. Every call runs through performSuspending: the reads are read-only,
 * and the writes run in a transaction. updatedOn is stored as text, and Converters turns it into
 * text on write and back into a LocalDateTime on read.
 */
package app.footprint.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.geo2.Converters
import footprint.entity.FootprintSeenMetaEntity
import kotlin.reflect.KClass
import kotlinx.datetime.LocalDateTime

public class SeenMetaDaoImpl(
  __db: RoomDatabase,
) : SeenMetaDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFootprintSeenMetaEntity: EntityInsertAdapter<FootprintSeenMetaEntity>

  private val __updateAdapterOfFootprintSeenMetaEntity: EntityDeleteOrUpdateAdapter<FootprintSeenMetaEntity>
  init {
    this.__db = __db
    // The column order in the SQL fixes the bind indexes: footprint_id is 1, userListCount 2,
    // userPrivateCount 3 and updatedOn 4. The Int counts are widened to Long for binding.
    this.__insertAdapterOfFootprintSeenMetaEntity = object : EntityInsertAdapter<FootprintSeenMetaEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `seen_meta` (`footprint_id`,`userListCount`,`userPrivateCount`,`updatedOn`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintSeenMetaEntity) {
        statement.bindText(1, entity.footprintId)
        statement.bindLong(2, entity.userListCount.toLong())
        statement.bindLong(3, entity.userPrivateCount.toLong())
        // When the converter returns null, the value is bound as SQL NULL instead of text.
        val _tmp: String? = Converters.fromLocalDateTime(entity.updatedOn)
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
      }
    }
    this.__updateAdapterOfFootprintSeenMetaEntity = object : EntityDeleteOrUpdateAdapter<FootprintSeenMetaEntity>() {
      // The update binds the same four columns, then binds footprint_id again at index 5 for the
      // WHERE clause. With ABORT, a constraint violation makes the statement fail.
      protected override fun createQuery(): String = "UPDATE OR ABORT `seen_meta` SET `footprint_id` = ?,`userListCount` = ?,`userPrivateCount` = ?,`updatedOn` = ? WHERE `footprint_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: FootprintSeenMetaEntity) {
        statement.bindText(1, entity.footprintId)
        statement.bindLong(2, entity.userListCount.toLong())
        statement.bindLong(3, entity.userPrivateCount.toLong())
        val _tmp: String? = Converters.fromLocalDateTime(entity.updatedOn)
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        statement.bindText(5, entity.footprintId)
      }
    }
  }

  /**
   * Both insert and update run as writes inside a transaction, because performSuspending gets
   * isReadOnly false and inTransaction true.
   */
  public override suspend fun insert(seen: FootprintSeenMetaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFootprintSeenMetaEntity.insert(_connection, seen)
  }

  public override suspend fun update(seen: FootprintSeenMetaEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfFootprintSeenMetaEntity.handle(_connection, seen)
  }

  public override suspend fun findByFootprintId(footprintId: String): FootprintSeenMetaEntity? {
    val _sql: String = "SELECT * FROM seen_meta WHERE footprint_id = ?"
    // The lookup runs read-only and outside a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, footprintId)
        // Columns are found by name, so the column order of SELECT * does not matter. A missing
        // column throws.
        val _columnIndexOfFootprintId: Int = getColumnIndexOrThrow(_stmt, "footprint_id")
        val _columnIndexOfUserListCount: Int = getColumnIndexOrThrow(_stmt, "userListCount")
        val _columnIndexOfUserPrivateCount: Int = getColumnIndexOrThrow(_stmt, "userPrivateCount")
        val _columnIndexOfUpdatedOn: Int = getColumnIndexOrThrow(_stmt, "updatedOn")
        val _result: FootprintSeenMetaEntity?
        if (_stmt.step()) {
          val _tmpFootprintId: String
          _tmpFootprintId = _stmt.getText(_columnIndexOfFootprintId)
          val _tmpUserListCount: Int
          // Counts come back as Long and are narrowed to Int, which mirrors the widening on write.
          _tmpUserListCount = _stmt.getLong(_columnIndexOfUserListCount).toInt()
          val _tmpUserPrivateCount: Int
          _tmpUserPrivateCount = _stmt.getLong(_columnIndexOfUserPrivateCount).toInt()
          val _tmpUpdatedOn: LocalDateTime
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfUpdatedOn)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfUpdatedOn)
          }
          // If updatedOn is NULL, or the converter maps the text to null, this throws
          // IllegalStateException instead of building an entity.
          _tmpUpdatedOn = checkNotNull(Converters.toLocalDateTime(_tmp)) { "Expected NON-NULL 'kotlinx.datetime.LocalDateTime', but it was NULL." }
          _result = FootprintSeenMetaEntity(_tmpFootprintId,_tmpUserListCount,_tmpUserPrivateCount,_tmpUpdatedOn)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByFootprintId(footprintId: String) {
    val _sql: String = "DELETE FROM seen_meta WHERE footprint_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, footprintId)
        // step() runs the delete. When no row matches, nothing is removed and no error is raised.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM seen_meta"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // With no WHERE clause, this step removes every row from seen_meta.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * This DAO lists no type converters that Room must provide; Converters is called directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
