/*
 * Stores, looks up and deletes rows of the shared_saved_data table by a text key, over the
 * connection that performSuspending or performBlocking hands each block. Inserts and whole-entity
 * deletes go through two adapters built once in init, which bind entity fields into their SQL. The
 * key-based queries prepare their own statement, bind the key and step it. savedDate is turned
 * into text by RoomConverters on write and parsed back on read. The suspending and blocking
 * lookups map a row to SharedSavedDataEntity in the same way.
 */
package com.zenvalio.app.sharedViewModel

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import converters.RoomConverters

import kotlin.reflect.KClass

import kotlinx.datetime.LocalDate

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class BaseSharedSavedDataDao_Impl(
  private val `__db`: RoomDatabase,
) : BaseSharedSavedDataDao {
  /**
   * Built in init. Its INSERT OR REPLACE replaces any existing row that clashes on a uniqueness
   * constraint rather than failing, so saving again under the same key overwrites the earlier
   * data.
   */
  private val __insertAdapterOfSharedSavedDataEntity: EntityInsertAdapter<SharedSavedDataEntity>

  private val __deleteAdapterOfSharedSavedDataEntity: EntityDeleteOrUpdateAdapter<SharedSavedDataEntity>

  init {
    this.__insertAdapterOfSharedSavedDataEntity = object : EntityInsertAdapter<SharedSavedDataEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `shared_saved_data` (`key`,`savedDate`,`data`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SharedSavedDataEntity) {
        statement.bindText(1, entity.key)
        // When the converter gives null, column 2 gets SQL NULL instead of text.
        val _tmp: String? = RoomConverters.toString(entity.savedDate)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmp)
        }
        statement.bindText(3, entity.data)
      }
    }
    // Matches on key alone, so the entity's savedDate and data play no part in which row is
    // removed.
    this.__deleteAdapterOfSharedSavedDataEntity = object : EntityDeleteOrUpdateAdapter<SharedSavedDataEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `shared_saved_data` WHERE `key` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SharedSavedDataEntity) {
        statement.bindText(1, entity.key)
      }
    }
  }

  /**
   * Runs as a writable transaction (read-only false, transaction true), as do deleteData,
   * deleteDataByKey and deleteAllData.
   */
  override suspend fun insertData(data: SharedSavedDataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSharedSavedDataEntity.insert(_connection, data)
  }

  override suspend fun deleteData(data: SharedSavedDataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfSharedSavedDataEntity.handle(_connection, data)
  }

  /**
   * A key with no row deletes nothing and raises no error.
   */
  override suspend fun deleteDataByKey(key: String): Unit {
    val _sql: String = "DELETE FROM shared_saved_data WHERE key = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when binding or stepping throws.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun getDataByKey(key: String): SharedSavedDataEntity? {
    val _sql: String = "SELECT * FROM shared_saved_data WHERE key = ?"
    // Opens a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        // Each lookup throws if the result set lacks the named column, so a renamed column fails
        // here rather than giving wrong data.
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfSavedDate: Int = getColumnIndexOrThrow(_stmt, "savedDate")
        val _columnIndexOfData: Int = getColumnIndexOrThrow(_stmt, "data")
        val _result: SharedSavedDataEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpSavedDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSavedDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSavedDate)
          }
          // A NULL or unconvertible savedDate makes checkNotNull throw IllegalStateException
          // instead of building an entity with no date.
          val _tmp_1: LocalDate? = RoomConverters.localDateFromString(_tmp)
          checkNotNull(_tmp_1) { "Expected NON-NULL 'kotlinx.datetime.LocalDate', but it was NULL." }
          _tmpSavedDate = _tmp_1
          val _tmpData: String
          _tmpData = _stmt.getText(_columnIndexOfData)
          _result = SharedSavedDataEntity(
            key = _tmpKey,
            savedDate = _tmpSavedDate,
            data = _tmpData,
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same query and mapping as getDataByKey, but it holds the calling thread until the read
   * finishes.
   */
  override fun getDataByKeySync(key: String): SharedSavedDataEntity? {
    val _sql: String = "SELECT * FROM shared_saved_data WHERE key = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, key)
        val _columnIndexOfKey: Int = getColumnIndexOrThrow(_stmt, "key")
        val _columnIndexOfSavedDate: Int = getColumnIndexOrThrow(_stmt, "savedDate")
        val _columnIndexOfData: Int = getColumnIndexOrThrow(_stmt, "data")
        val _result: SharedSavedDataEntity?
        if (_stmt.step()) {
          val _tmpKey: String
          _tmpKey = _stmt.getText(_columnIndexOfKey)
          val _tmpSavedDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSavedDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSavedDate)
          }
          val _tmp_1: LocalDate? = RoomConverters.localDateFromString(_tmp)
          checkNotNull(_tmp_1) { "Expected NON-NULL 'kotlinx.datetime.LocalDate', but it was NULL." }
          _tmpSavedDate = _tmp_1
          val _tmpData: String
          _tmpData = _stmt.getText(_columnIndexOfData)
          _result = SharedSavedDataEntity(
            key = _tmpKey,
            savedDate = _tmpSavedDate,
            data = _tmpData,
          )
        } else {
          _result = null
        }
        return@performBlocking _result
      } finally {
        _stmt.close()
      }
    }
  }

  override suspend fun deleteAllData(): Unit {
    // With no WHERE clause, this empties the whole table.
    val _sql: String = "DELETE FROM shared_saved_data"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list; RoomConverters is called directly as an object, not supplied as an
     * instance.
     */
    public fun getRequiredConverters(): List<KClass<out Any>> = emptyList()
  }
}
