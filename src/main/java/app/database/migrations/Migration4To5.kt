package app.database.migrations

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection

/**
 * Migration from version 4 to version 5.
 */
class Migration4To5 : Migration(4, 5) {
  /**
   * The schema is identical in 4 and 5. The empty step only gives Room a path between them.
   */
  override fun migrate(connection: SQLiteConnection) {}
}
