/*
 * Creates and migrates the SQLite tracker table, whose rows hold user, map, lat, lng, time, speed,
 * altitude and accuracy values plus an uploaded flag. upgradeTable drops anything older than 84,
 * then adds uploaded below 98 and transport below 111. When either ALTER fails, it falls back to
 * dropping and recreating the table.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class TrackerTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        // No downgrade check is made here. A stored version of 111 or higher runs no step at all,
        // whatever newVersion is.
        if (oldVersion < 84)
        {
            database.execSQL("DROP TABLE IF EXISTS tracker");
            createTable(database);
            return;
        }

        // For example, a stored 90 adds uploaded here and transport below. If this step fell back
        // to a rebuild, the next ALTER fails on the transport column that createTable already
        // made, and the table is rebuilt once more.
        if (oldVersion < 98)
        {
            try {
                database.execSQL("ALTER TABLE tracker ADD COLUMN uploaded integer not null default 0");
            } catch (Exception e) {
                database.execSQL("DROP TABLE IF EXISTS tracker");
                createTable(database);
            }
        }

        if (oldVersion < 111)
        {
            try {
                database.execSQL("ALTER TABLE tracker ADD COLUMN transport text default null");
            } catch (Exception e) {
                database.execSQL("DROP TABLE IF EXISTS tracker");
                createTable(database);
            }
        }
    }

    /**
     * uploaded defaults to 0 and transport to NULL, matching what the ALTER steps give rows in
     * older tables.
     */
    public static void createTable(final SQLiteDatabase database) {
        database.execSQL("create table tracker("
                         + "id integer primary key autoincrement, "
                         + "user text not null, "
                         + "map text not null, "
                         + "lat real not null, "
                         + "lng real not null, "
                         + "time integer not null, "
                         + "speed integer not null, "
                         + "altitude integer not null, "
                         + "x_acc integer not null, "
                         + "y_acc integer, "
                         + "transport text default null, "
                         + "uploaded integer not null default 0 );");
    }
}
