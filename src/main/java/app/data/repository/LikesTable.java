/*
 * Creates the SQLite likes table of (l_ui_id, l_fp_id) pairs and upgrades it by dropping and
 * recreating it, which loses every stored row.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class LikesTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage =
                "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        database.execSQL("DROP TABLE IF EXISTS likes");

        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // With on conflict replace, re-inserting an existing (l_ui_id, l_fp_id) pair deletes the
        // old row and inserts a new one with a fresh l_id, so each pair is stored once.
        database.execSQL("create table likes("
                + "l_id integer primary key autoincrement, "
                + "l_fp_id text not null, "
                + "l_ui_id text not null, "
                + "updated_on integer not null, "
                + "unique (l_ui_id, l_fp_id) on conflict replace);");
    }

}
