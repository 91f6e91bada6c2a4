package app.migration

import androidx.room.driver.SupportSQLiteConnection
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Only a connection of type SupportSQLiteConnection is forwarded; any other connection is
 * ignored.
 */
public fun AutoMigrationSpec.applyConnectionMigration(connection: SQLiteConnection): Unit {
  if (connection is SupportSQLiteConnection) {
    onPostMigrate(connection.db)
  }
}

/**
 * Default does nothing.
 */
public fun AutoMigrationSpec.applyDbMigration(db: SupportSQLiteDatabase): Unit {
  // Nothing to do by default.
}
