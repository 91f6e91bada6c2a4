/*
 * Concrete Room database that creates, checks and tracks one table, `shared_saved_data`, and hands
 * out its DAO. When Room opens the file it uses the delegate from createOpenDelegate. A new file
 * gets the table plus a room_master_table row holding the identity hash, and every open starts the
 * invalidation tracker. onValidateSchema then compares the live table with the expected columns.
 * The DAO is created on first request and bound to this database instance.
 */
package com.zenvalio.core.database

import androidx.room.InvalidationTracker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass
import app.sharedsaved.SharedSavedDataDao
import app.sharedsaved.SharedSavedDataDaoImpl
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

public class AppDatabase_Impl : AppDatabase() {
  /**
   * Default `lazy` synchronizes the first access, so concurrent callers all receive the same DAO.
   */
  private val _sharedSavedDao: Lazy<SharedSavedDataDao> = lazy {
    SharedSavedDataDaoImpl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 1; the first hash is the identity hash, which must equal the value written
    // into room_master_table below.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "327e343531193bee25947346c0bfb141", "d63bc60536b8891691a364cf3561ddce") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and NOT NULL flags here must match the expected table description
        // built in onValidateSchema, or that check reports a mismatch.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shared_saved_data` (`key` TEXT NOT NULL, `savedDate` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one hash row, overwritten rather
        // than duplicated on repeat runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '327e343531193bee25947346c0bfb141')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the data table is dropped; room_master_table stays in place.
        connection.execSQL("DROP TABLE IF EXISTS `shared_saved_data`")
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so the invalidation tracker can observe writes to shared_saved_data
        // through this connection.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // Clears FTS content-sync triggers before migrations run; this database declares no FTS
        // shadow tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsShared_saved_data: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQL type, NOT NULL and primary key position; `key` has position 1 as
        // the sole key column, and 0 on the others marks them as outside the key.
        _columnsShared_saved_data.put("key", TableInfo.Column("key", "TEXT", true, 1, null, 1))
        _columnsShared_saved_data.put("savedDate", TableInfo.Column("savedDate", "TEXT", true, 0, null, 1))
        _columnsShared_saved_data.put("data", TableInfo.Column("data", "TEXT", true, 0, null, 1))
        // the table has neither foreign keys nor indices
        val _foreignKeysShared_saved_data: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesShared_saved_data: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoShared_saved_data: TableInfo = TableInfo("shared_saved_data", _columnsShared_saved_data, _foreignKeysShared_saved_data, _indicesShared_saved_data)
        // Reads the columns, foreign keys and indices the file actually has.
        val _existingShared_saved_data: TableInfo = TableInfo.read(connection, "shared_saved_data")
        // Any difference, such as a missing or nullable column, fails validation with a message
        // listing both layouts.
        if (!_infoShared_saved_data.equals(_existingShared_saved_data)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |shared_saved_data(com.zenvalio.ui.sharedViewModel.TalraVanDataEntity).
              | Expected:
              |""".trimMargin() + _infoShared_saved_data + """
              |
              | Found:
              |""".trimMargin() + _existingShared_saved_data)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only shared_saved_data is observed; the empty maps mean no FTS shadow tables or views depend
    // on it.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shared_saved_data")
  }

  public override fun clearAllTables() {
    // Deletes all rows from shared_saved_data but keeps the table and the identity hash.
    super.performClear(true, "shared_saved_data")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lets Room check, when the database is built, that the converters this DAO needs were
    // supplied.
    _typeConvertersMap.put(SharedSavedDataDao::class,
        SharedSavedDataDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getSharedSavedDao(): SharedSavedDataDao = _sharedSavedDao.value
}
