package app.migration

public abstract class Migration(
  public val startVersion: Int,
  public val endVersion: Int,
) {
  /**
   * A non-w1.a_2 connection throws unless overridden. A w1.a_2 connection falls through to
   * migrate(C1.f_2), which also throws unless that overload is overridden.
   */
  public open fun migrate(connection: B1.b_2) {
    if (connection !is w1.a_2) {
      throw Bc.s_2("Migration functionality with a provided SQLiteDriver requires overriding the migrate(SQLiteConnection) function.")
    }
    migrate(connection.a())
  }

  public open fun migrate(db: C1.f_2) {
    throw Bc.s_2("Migration functionality with a SupportSQLiteDatabase (without a provided SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function.")
  }
}
