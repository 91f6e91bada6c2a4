/*
 * Adds two nullable integer columns to trips, taking the schema from version 5 straight to 7;
 * existing trips read NULL in both.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Migration from version 5 to version 7.
 */
class Migration5To7 : Migration(5, 7) {
  override fun migrate(connection: SQLiteConnection) {
    val statements = listOf(
      "ALTER TABLE `trips` ADD COLUMN `tracker_delay_days` INTEGER DEFAULT NULL",
      "ALTER TABLE `trips` ADD COLUMN `tracker_no_delay_cf` INTEGER DEFAULT NULL",
    )
    for (stmt in statements) {
      connection.execSQL(stmt)
    }}
}
