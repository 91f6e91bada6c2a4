/*
 * Takes the schema from version 12 to 13: it creates user_settings_table, whose rows are deleted
 * along with their user, and rebuilds seen_user_cross_ref through a copy table before checking
 * that table's foreign keys. The statements run in list order on the one connection, and any
 * statement that throws ends the migration with that error.
 */
package app.database.migrations

import androidx.room.migration.Migration
import androidx.room.util.foreignKeyCheck
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class Migration12To13 : Migration(12, 13) {

    override fun migrate(connection: SQLiteConnection) {
        // The rebuild keeps this order for three reasons: the copy reads the old table, the rename
        // needs the name freed by the drop, and the index is made again because dropping a table
        // also drops its indexes.
        val statements = listOf(
            "CREATE TABLE IF NOT EXISTS `user_settings_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `plot_polylines` INTEGER NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `_new_seen_user_cross_ref` (`user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, `updatedOn` TEXT, PRIMARY KEY(`user_id`, `footprint_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `seen_meta`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "INSERT INTO `_new_seen_user_cross_ref` (`user_id`,`footprint_id`,`updatedOn`) SELECT `user_id`,`footprint_id`,`updatedOn` FROM `seen_user_cross_ref`",
            "DROP TABLE `seen_user_cross_ref`",
            "ALTER TABLE `_new_seen_user_cross_ref` RENAME TO `seen_user_cross_ref`",
            "CREATE INDEX IF NOT EXISTS `index_seen_meta_id_on_seen_helper` ON `seen_user_cross_ref` (`footprint_id`)"
        )

        for (sql in statements) {
            connection.execSQL(sql)
        }

        foreignKeyCheck(connection, "seen_user_cross_ref")
    }
}
