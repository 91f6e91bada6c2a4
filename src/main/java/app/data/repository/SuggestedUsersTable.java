/*
 * Creates the SQLite suggested_users table and upgrades it by dropping and recreating it, so every
 * stored row is lost on any version change.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class SuggestedUsersTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage =
                "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        if (oldVersion <= 60) {
            database.execSQL("DROP TABLE IF EXISTS suggested_users");
        }

        database.execSQL("DROP TABLE IF EXISTS suggested_users");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // su_ui_id is unique and not null, so each value appears once. A duplicate insert aborts
        // unless the statement names another conflict policy.
        database.execSQL("create table suggested_users("
                         + "su_id integer primary key autoincrement, "
                         + "su_ui_id text not null, "
                         + "updated_on integer not null,"
                         + "unique (su_ui_id));");
    }
}
