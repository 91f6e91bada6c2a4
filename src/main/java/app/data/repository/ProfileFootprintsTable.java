/*
 * Creates the SQLite profile_footprints table of (pf_u_id, pf_fp_id) pairs and upgrades it by
 * dropping and recreating it, discarding all pairs.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class ProfileFootprintsTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage =
                "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        database.execSQL("DROP TABLE IF EXISTS profile_footprints");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // The composite primary key rejects a repeated pair. Since it is not a single integer
        // primary key, the table keeps its own implicit rowid.
        database.execSQL("create table profile_footprints("
                         + "pf_u_id text not null,"
                         + "pf_fp_id text not null,"
                         + "PRIMARY KEY(pf_u_id,pf_fp_id));");
    }

}
