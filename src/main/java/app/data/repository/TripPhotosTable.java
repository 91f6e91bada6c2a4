/*
 * Creates the SQLite trip_photos table and upgrades it by dropping and recreating it, discarding
 * every stored row.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class TripPhotosTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage =
                "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        database.execSQL("DROP TABLE IF EXISTS trip_photos");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // tp_filename may be NULL, and SQLite treats NULLs as distinct in a unique constraint, so
        // rows with the same tp_map_id and a NULL filename never replace each other. With a
        // filename present, re-inserting replaces the old row.
        database.execSQL("create table trip_photos("
                         + "_id integer primary key autoincrement, "
                         + "tp_filename text, "
                         + "tp_map_id text not null, "
                         + "tp_json text not null, "
                         + "updated_on integer not null, "
                         + "unique (tp_map_id, tp_filename) on conflict replace);");
    }
}
