package com.zenvalio.core.database

import androidx.room.InvalidationTracker
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import kotlin.reflect.KClass
import app.talravan.TalraVanDataDao
import app.talravan.TalraVanDataDaoImpl
import t1.v_2
import z1.q_2

public class AppDatabase_Impl : AppDatabase() {
  /**
   * Created on first access and then reused, so every caller gets the same DAO bound to this
   * database.
   */
  private val _talraVanDao: Lazy<TalraVanDataDao> = lazy {
    TalraVanDataDaoImpl(this)
  }

  protected override fun l(): v_2 {
    // The first hash is also written into room_master_table below, so the two strings must change
    // together with the schema.
    val _openDelegate: v_2 = object : v_2(1, "327e343531193bee25947346c0bfb141", "d623953d414dae3c6312add30955023b") {
      public override fun a(connection: B1.b_2) {
        // Column names, types and NOT NULL flags here must match the expected table description
        // built in j, or that check reports a mismatch.
        B1.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `shared_saved_data` (`key` TEXT NOT NULL, `savedDate` TEXT NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`key`))")
        B1.a_2.a(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Fixed row id 42 plus INSERT OR REPLACE keeps exactly one hash row, even if these
        // statements run again.
        B1.a_2.a(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '327e343531193bee25947346c0bfb141')")
      }

      public override fun b(connection: B1.b_2) {
        // Dropping the table discards every saved entry; nothing is copied elsewhere first.
        B1.a_2.a(connection, "DROP TABLE IF EXISTS `shared_saved_data`")
      }

      public override fun f(connection: B1.b_2): Unit {
      }

      public override fun g(connection: B1.b_2) {
        I(connection)
      }

      public override fun i(connection: B1.b_2): Unit {
        z1.b_2.a(connection)
      }

      public override fun h(connection: B1.b_2): Unit {
      }

      public override fun j(connection: B1.b_2): v_2.a_2 {
        // This expected description must mirror the CREATE TABLE statement above, column for
        // column.
        val _columnsShared_saved_data: MutableMap<String, q_2.a_2> = mutableMapOf()
        _columnsShared_saved_data.put("key", q_2.a_2("key", "TEXT", true, 1, null, 1))
        _columnsShared_saved_data.put("savedDate", q_2.a_2("savedDate", "TEXT", true, 0, null, 1))
        _columnsShared_saved_data.put("data", q_2.a_2("data", "TEXT", true, 0, null, 1))
        // the table has neither foreign keys nor indices
        val _foreignKeysShared_saved_data: MutableSet<Nothing> = mutableSetOf()
        val _indicesShared_saved_data: MutableSet<Nothing> = mutableSetOf()
        val _infoShared_saved_data: q_2 = q_2("shared_saved_data", _columnsShared_saved_data, _foreignKeysShared_saved_data, _indicesShared_saved_data)
        val _existingShared_saved_data: q_2 = q_2.e.a(connection, "shared_saved_data")
        // Any difference from the table found on the connection returns false, with both
        // descriptions in the message.
        if (!_infoShared_saved_data.equals(_existingShared_saved_data)) {
          return v_2.a_2(false, """
              |shared_saved_data(com.zenvalio.ui.sharedViewModel.TalraVanDataEntity).
              | Expected:
              |""".trimMargin() + _infoShared_saved_data + """
              |
              | Found:
              |""".trimMargin() + _existingShared_saved_data)
        }
        return v_2.a_2(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun k(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only shared_saved_data is tracked; there are no shadow tables or views to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "shared_saved_data")
  }

  protected override
      fun x():
      MutableMap<KClass<*>, MutableList<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, MutableList<KClass<*>>> = mutableMapOf()
    // Converters required by the DAO are registered under the DAO class.
    _typeConvertersMap.put(TalraVanDataDao::class,
        TalraVanDataDaoImpl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override
      fun v(): MutableSet<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun
      i(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun getTalraVanDao(): TalraVanDataDao = _talraVanDao.value
}
