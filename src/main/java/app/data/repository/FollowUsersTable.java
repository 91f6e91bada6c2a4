/*
 * Creates the SQLite follow_users table and upgrades it by dropping and recreating it, which
 * discards all rows.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class FollowUsersTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage =
                "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        database.execSQL("DROP TABLE IF EXISTS follow_users");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // With on conflict replace, inserting an existing (user_id, type, follow_user_id) triple
        // deletes the old row and inserts the new one with a fresh id, so each triple is stored at
        // most once.
        database.execSQL("create table follow_users("
                         + "id integer primary key autoincrement, "
                         + "user_id text not null, "
                         + "type text not null, "
                         + "confirmed integer not null default 0, "
                         + "follow_user_id text not null, "
                         + "tagline text,"
                         + "updated_on integer not null, "
                         + "unique (user_id, type, follow_user_id) on conflict replace);");
    }
}
