package app.migration

import androidx.room.driver.SupportSQLiteConnection
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SupportSQLiteDatabase

public abstract class Migration(
  public val startVersion: Int,
  public val endVersion: Int,
) {
  /**
   * A non-SupportSQLiteConnection connection throws unless overridden. A SupportSQLiteConnection
   * connection falls through to migrate(SupportSQLiteDatabase), which also throws unless that
   * overload is overridden.
   */
  public open fun migrate(connection: SQLiteConnection) {
    if (connection !is SupportSQLiteConnection) {
      throw NotImplementedError("Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function.")
    }
    migrate(connection.db)
  }

  public open fun migrate(db: SupportSQLiteDatabase) {
    throw NotImplementedError("Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.")
  }
}
