/*
 * Rebuilds calendar_trip_footprints from version 2 to 3 so that it carries foreign keys to
 * calendar_trips and footprints that delete its rows when either parent row is deleted. SQLite
 * cannot add such constraints to an existing table, so the rows are copied into a new table, the
 * old table is dropped and the new one is renamed; the indexes are then created on the renamed
 * table.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.room.util.foreignKeyCheck
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Migration from version 2 to version 3.
 */
class Migration2To3 : Migration(2, 3) {
  override fun migrate(connection: SQLiteConnection) {
    val statements = listOf(
      "CREATE TABLE IF NOT EXISTS `_new_calendar_trip_footprints` (`calendar_trip_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, PRIMARY KEY(`calendar_trip_id`, `footprint_id`), FOREIGN KEY(`calendar_trip_id`) REFERENCES `calendar_trips`(`calendar_trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
      "INSERT INTO `_new_calendar_trip_footprints` (`calendar_trip_id`,`footprint_id`) SELECT `calendar_trip_id`,`footprint_id` FROM `calendar_trip_footprints`",
      "DROP TABLE `calendar_trip_footprints`",
      "ALTER TABLE `_new_calendar_trip_footprints` RENAME TO `calendar_trip_footprints`",
      "CREATE INDEX IF NOT EXISTS `index_calendar_trip_id_on_calendar_trip_footprints` ON `calendar_trip_footprints` (`calendar_trip_id`)",
      "CREATE INDEX IF NOT EXISTS `index_footprint_id_on_calendar_trip_footprints` ON `calendar_trip_footprints` (`footprint_id`)",
    )
    for (stmt in statements) {
      connection.execSQL(stmt)
    }

    // Raises an error, failing the migration, when a copied row names a calendar trip or footprint
    // that does not exist.
    foreignKeyCheck(connection,
        "calendar_trip_footprints")}
}
