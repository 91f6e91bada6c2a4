/*
 * Takes the schema from version 7 to 8. It adds nullable columns to likes and trips and creates
 * the seen_meta and seen_user_cross_ref tables, with an index on the footprint column. The added
 * columns read NULL on existing rows.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

/**
 * Migration from version 7 to version 8.
 */
class Migration7To8 : Migration(7, 8) {
  override fun migrate(connection: SQLiteConnection) {
    // seen_meta is created before seen_user_cross_ref, whose footprint_id references both
    // seen_meta and footprints. Deleting a user, a seen_meta row or a footprint cascades to the
    // matching cross-reference rows.
    val statements = listOf(
      "ALTER TABLE `likes` ADD COLUMN `users_count` INTEGER DEFAULT NULL",
      "ALTER TABLE `trips` ADD COLUMN `user_selected_sort_order` TEXT DEFAULT NULL",
      "ALTER TABLE `trips` ADD COLUMN `system_selected_sort_order` TEXT DEFAULT NULL",
      "CREATE TABLE IF NOT EXISTS `seen_meta` (`footprint_id` TEXT NOT NULL, `userListCount` INTEGER NOT NULL, `userPrivateCount` INTEGER NOT NULL, `updatedOn` TEXT NOT NULL, PRIMARY KEY(`footprint_id`))",
      "CREATE TABLE IF NOT EXISTS `seen_user_cross_ref` (`user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, `updatedOn` TEXT, PRIMARY KEY(`user_id`, `footprint_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `seen_meta`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
      "CREATE INDEX IF NOT EXISTS `index_seen_meta_id_on_seen_helper` ON `seen_user_cross_ref` (`footprint_id`)",
    )
    for (stmt in statements) {
      connection.execSQL(stmt)
    }}
}
