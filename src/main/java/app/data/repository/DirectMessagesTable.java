/*
 * Creates the SQLite direct_messages table with an index on dm_user. Any upgrade drops and
 * recreates the table, whatever the two versions are, so every stored message is lost.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class DirectMessagesTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage
                = "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        // Dropping the table also drops user_index, so createTable can create that index name
        // again without a clash.
        database.execSQL("DROP TABLE IF EXISTS direct_messages");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // dm_id_api is unique but may be NULL, and SQLite treats NULLs as distinct, so any number
        // of rows without an api id can coexist. A second row with the same api id fails unless
        // the insert names another conflict policy.
        database.execSQL("create table direct_messages("
                         + "dm_id integer primary key autoincrement, "
                         + "dm_id_api integer default null,"
                         + "dm_user text not null, "
                         + "dm_text text not null, "
                         + "dm_timestamp integer not null,"
                         + "dm_show_date integer not null default 0, "
                         + "dm_self integer not null default 0, "
                         + "dm_unread integer not null default 0, "
                         + "dm_status integer not null, "
                         + "unique(dm_id_api));");

        database.execSQL("CREATE INDEX user_index ON direct_messages (dm_user)");

    }
}
