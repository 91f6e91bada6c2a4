/*
 * Implements the abstract Room database for its single table, shared_saved_data. When Room opens
 * the database, the open delegate from createOpenDelegate creates or drops the table and stores
 * the identity hash. It then checks the live schema against the expected one and fails the open
 * with an Expected/Found message on any mismatch. The invalidation tracker watches only this
 * table. The DAO is built once, on first request, and reused. No auto-migrations or migration
 * specs are declared.
 */
package com.zenvalio.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

import com.zenvalio.app.sharedViewModel.BaseSharedSavedDataDao
import com.zenvalio.app.sharedViewModel.BaseSharedSavedDataDao_Impl

import kotlin.reflect.KClass

@Suppress("ktlint:standard:property-naming")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Default Kotlin lazy is synchronized, so concurrent first callers still share a single DAO
   * instance bound to this database.
   */
  private val _sharedSavedDataDao: Lazy<BaseSharedSavedDataDao_Impl> = lazy {
    BaseSharedSavedDataDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version is 1; the first hash is the same string written into room_master_table by
    // createAllTables, so the two must stay identical.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "327e343531193bee25947346c0bfb141", "d63bc60536b8891691a364cf3561ddce") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // key is the primary key, so there is at most one row per key, and all three columns
        // reject NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `shared_saved_data` (`key` TEXT NOT NULL, `savedDate` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`key`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one row in room_master_table
        // however often this runs.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '327e343531193bee25947346c0bfb141')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Only the data table is dropped; room_master_table is left in place.
        connection.execSQL("DROP TABLE IF EXISTS `shared_saved_data`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Registers the tracker with the opened connection so table change notifications can fire.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
        // Clears full-text-search sync triggers after migrations; this schema declares no FTS
        // tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Column arguments are name, type, notNull, primary key position, default and origin; key
        // has position 1 and the others 0 because they are not part of the key.
        val _columnsSharedSavedData: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSharedSavedData.put("key", TableInfo.Column("key", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedSavedData.put("savedDate", TableInfo.Column("savedDate", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSharedSavedData.put("data", TableInfo.Column("data", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSharedSavedData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSharedSavedData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSharedSavedData: TableInfo = TableInfo("shared_saved_data", _columnsSharedSavedData,
            _foreignKeysSharedSavedData, _indicesSharedSavedData)
        val _existingSharedSavedData: TableInfo = read(connection, "shared_saved_data")
        // Any difference in columns, foreign keys or indices yields a failed result carrying both
        // descriptions, which stops the open.
        if (!_infoSharedSavedData.equals(_existingSharedSavedData)) {
          return RoomOpenDelegate.ValidationResult(false,
              "shared_saved_data(com.zenvalio.app.sharedViewModel.TalraVanDataEntity).\n Expected:\n" +
                  _infoSharedSavedData + "\n Found:\n" + _existingSharedSavedData)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // No shadow or view tables, so only writes to shared_saved_data invalidate observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shared_saved_data")
  }

  public override fun clearAllTables() {
    // Removes every row from the one table while keeping its structure.
    super.performClear(true, "shared_saved_data")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Keyed by the DAO interface, listing whatever converters its implementation reports needing.
    _typeConvertersMap.put(BaseSharedSavedDataDao::class,
        BaseSharedSavedDataDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty because this database declares no auto-migration specs.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // No auto-migrations, so any schema version change needs migrations supplied elsewhere.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built instance; the first call creates it.
   */
  public override fun getSharedSavedDataDao(): BaseSharedSavedDataDao = _sharedSavedDataDao.value
}
