package app.migration

/**
 * Only a connection of type w1.a_2 is forwarded; any other connection is ignored.
 */
public fun x1.b_2.applyConnectionMigration(connection: B1.b_2): Unit {
  if (connection is w1.a_2) {
    a(connection.a())
  }
}

/**
 * Default does nothing.
 */
public fun x1.b_2.applyDbMigration(db: C1.f_2): Unit {
  // Nothing to do by default.
}
