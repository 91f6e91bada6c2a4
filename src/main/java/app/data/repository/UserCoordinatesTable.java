/*
 * Creates the SQLite user_coordinates table of named points with lat and lng plus optional date,
 * flag and progress fields. Any upgrade drops and recreates the table, losing every row.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class UserCoordinatesTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage
                = "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        database.execSQL("DROP TABLE IF EXISTS user_coordinates");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // Of the four unique columns, only footprint_id is not null. user_id, map_id and place_id
        // may be NULL, and SQLite treats NULLs as distinct, so a row with any of them NULL never
        // conflicts and a repeated insert adds a new row. With all four set, a repeat replaces the
        // old row, which gets a new id.
        database.execSQL("create table user_coordinates("
                         + "id integer primary key autoincrement, "
                         + "user_id text, "
                         + "map_id text, "
                         + "place_id text, "
                         + "planned integer not null default 0, "
                         + "lat float not null, "
                         + "lng float not null, "
                         + "icon text default null, "
                         + "name text not null, "
                         + "footprint_id text not null, "
                         + "updated_on integer not null, "
                         + "date_utc text default null, "
                         + "insert_date text default null, "
                         + "date_local text default null, "
                         + "country_flag text default null, "
                         + "day text default null, "
                         + "progress float default null, "
                         + "unique (user_id, map_id, place_id, footprint_id) on conflict replace);");
    }
}
