/*
 * Takes the schema from version 9 to 10. It creates tables for user places, coordinate helpers, a
 * footprint-to-coordinate join, map route paths and user stats, several with helper tables keyed
 * by user, trip and place. It then rebuilds user_coordinates with new nullable columns, rebuilds
 * seen_user_cross_ref, and finally checks that table's foreign keys. All statements run in list
 * order on one connection, and any statement that throws ends the migration.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.room.util.foreignKeyCheck
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Migration from version 9 to version 10.
 */
class Migration9To10 : Migration(9, 10) {
  override fun migrate(connection: SQLiteConnection) {
    // The helper tables declare id as INTEGER with PRIMARY KEY(id), which SQLite treats as an
    // alias of the rowid, so an insert that leaves id out gets a generated value. Their user_id,
    // trip_id and place_id columns are nullable, so one helper row can tie an item to a user, a
    // trip, a place or any mix of them; where indexes exist, there is one per column plus one over
    // all three.
    val statements = listOf(
      "CREATE TABLE IF NOT EXISTS `user_places` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `user_place_helpers` (`id` INTEGER NOT NULL, `user_id` TEXT, `trip_id` TEXT, `place_id` TEXT, `user_place_id` TEXT NOT NULL, PRIMARY KEY(`id`))",
      "CREATE INDEX IF NOT EXISTS `index_user_id_on_user_place_helpers` ON `user_place_helpers` (`user_id`)",
      "CREATE INDEX IF NOT EXISTS `index_trip_id_on_user_place_helpers` ON `user_place_helpers` (`trip_id`)",
      "CREATE INDEX IF NOT EXISTS `index_place_id_on_user_place_helpers` ON `user_place_helpers` (`place_id`)",
      "CREATE INDEX IF NOT EXISTS `index_user_place_user_trip_place` ON `user_place_helpers` (`user_id`, `trip_id`, `place_id`)",
      "CREATE TABLE IF NOT EXISTS `footprint_coordinate_helpers` (`id` INTEGER NOT NULL, `user_id` TEXT, `trip_id` TEXT, `place_id` TEXT, `footprint_coordinate_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`footprint_coordinate_id`) REFERENCES `user_coordinates`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
      "CREATE INDEX IF NOT EXISTS `index_user_id_on_footprint_coordinate_helpers` ON `footprint_coordinate_helpers` (`user_id`)",
      "CREATE INDEX IF NOT EXISTS `index_trip_id_on_footprint_coordinate_helpers` ON `footprint_coordinate_helpers` (`trip_id`)",
      "CREATE INDEX IF NOT EXISTS `index_place_id_on_footprint_coordinate_helpers` ON `footprint_coordinate_helpers` (`place_id`)",
      "CREATE INDEX IF NOT EXISTS `index_user_trip_place` ON `footprint_coordinate_helpers` (`user_id`, `trip_id`, `place_id`)",
      "CREATE TABLE IF NOT EXISTS `footprint_coordinate_join_footprint_table` (`footprint_id` TEXT NOT NULL, `footprint_coordinate_id` TEXT NOT NULL, PRIMARY KEY(`footprint_id`, `footprint_coordinate_id`), FOREIGN KEY(`footprint_coordinate_id`) REFERENCES `user_coordinates`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
      "CREATE INDEX IF NOT EXISTS `index_footprint_id_on_footprint_coordinate_join` ON `footprint_coordinate_join_footprint_table` (`footprint_id`, `footprint_coordinate_id`)",
      "CREATE TABLE IF NOT EXISTS `map_route_path_table` (`id` TEXT NOT NULL, `polyline` TEXT NOT NULL, `transport` TEXT, `planned` INTEGER, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `map_route_join_with_trip_and_user_helper_table` (`id` INTEGER NOT NULL, `trip_id` TEXT, `user_id` TEXT, `place_id` TEXT, `map_route_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`map_route_id`) REFERENCES `map_route_path_table`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
      "CREATE TABLE IF NOT EXISTS `user_stats_table` (`id` TEXT NOT NULL, `stats_json` TEXT NOT NULL, PRIMARY KEY(`id`))",
      "CREATE TABLE IF NOT EXISTS `user_stats_join_trip_and_user_helper_table` (`id` INTEGER NOT NULL, `user_id` TEXT, `trip_id` TEXT, `place_id` TEXT, `user_stats_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`user_stats_id`) REFERENCES `user_stats_table`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )",
      "CREATE INDEX IF NOT EXISTS `index_user_id_on_user_stats_helpers` ON `user_stats_join_trip_and_user_helper_table` (`user_id`)",
      "CREATE INDEX IF NOT EXISTS `index_trip_id_on_user_stats_helpers` ON `user_stats_join_trip_and_user_helper_table` (`trip_id`)",
      "CREATE INDEX IF NOT EXISTS `index_place_id_on_user_stats_helpers` ON `user_stats_join_trip_and_user_helper_table` (`place_id`)",
      "CREATE INDEX IF NOT EXISTS `index_user_stats` ON `user_stats_join_trip_and_user_helper_table` (`user_id`, `trip_id`, `place_id`)",
      "CREATE TABLE IF NOT EXISTS `_new_user_coordinates` (`id` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `is_planned` INTEGER NOT NULL, `updated_on` INTEGER NOT NULL, `date_utc` TEXT, `day` TEXT, `progress` REAL, `date_local` TEXT, `country_lag` TEXT, PRIMARY KEY(`id`))",
      "INSERT INTO `_new_user_coordinates` (`id`,`lat`,`lng`,`name`,`icon`,`is_planned`,`updated_on`) SELECT `id`,`lat`,`lng`,`name`,`icon`,`is_planned`,`updated_on` FROM `user_coordinates`",
      "DROP TABLE `user_coordinates`",
      "ALTER TABLE `_new_user_coordinates` RENAME TO `user_coordinates`",
      "CREATE TABLE IF NOT EXISTS `_new_seen_user_cross_ref` (`user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, `updatedOn` TEXT, PRIMARY KEY(`user_id`, `footprint_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `seen_meta`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
      "INSERT INTO `_new_seen_user_cross_ref` (`user_id`,`footprint_id`,`updatedOn`) SELECT `user_id`,`footprint_id`,`updatedOn` FROM `seen_user_cross_ref`",
      "DROP TABLE `seen_user_cross_ref`",
      "ALTER TABLE `_new_seen_user_cross_ref` RENAME TO `seen_user_cross_ref`",
      "CREATE INDEX IF NOT EXISTS `index_seen_meta_id_on_seen_helper` ON `seen_user_cross_ref` (`footprint_id`)",
    )
    // The user_coordinates rebuild copies only the seven old columns, so date_utc, day, progress,
    // date_local and country_lag come out NULL on every copied row. The new helper and join tables
    // name user_coordinates in their foreign keys, and after the rename that name belongs to the
    // rebuilt table. In both rebuilds the copy must precede the drop, and the drop must precede
    // the rename.
    for (stmt in statements) {
      // Unlike seen_user_cross_ref, whose links cascade, the new tables use NO ACTION. While
      // SQLite enforces foreign keys, deleting a user, trip, coordinate, route or stats row that a
      // helper or join row still points at is refused rather than cascading.
      connection.execSQL(stmt)
    }

    // Raises an error, failing the migration, when any copied row of seen_user_cross_ref names a
    // user, seen_meta row or footprint that does not exist.
    foreignKeyCheck(connection,
        "seen_user_cross_ref")}
}
