/*
 * Creates the SQLite news table and upgrades it by dropping and recreating it, so all stored news
 * rows are lost on any upgrade.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class NewsTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        final String upgradeMessage =
                "Upgrading database from version " + oldVersion + " to " + newVersion;

        final String destroyMessage = upgradeMessage + ", which will destroy all old data";

        database.execSQL("DROP TABLE IF EXISTS news");
        createTable(database);
    }

    public static void createTable(final SQLiteDatabase database) {
        // unique (ns_id_api) has no conflict clause. Inserting an existing ns_id_api therefore
        // aborts that insert unless the statement itself names a policy such as replace. This
        // differs from the on conflict replace tables in this package.
        database.execSQL("create table news("
                + "ns_id integer primary key autoincrement, "
                + "ns_id_api text not null,"
                + "ns_date text,"
                + "ns_text text not null,"
                + "ns_icon text,"
                + "ns_link_type integer, "
                + "ns_link_ui_id text, "
                + "ns_link_map_id text,"
                + "ns_link_map_name text,"
                + "ns_link_url text,"
                + "ns_link_footprint_id text,"
                + "ns_link_attachment_id text,"
                + "ns_new integer,"
                + "ns_sticky integer,"
                + "ns_picture_type integer,"
                + "ns_picture_url text,"
                + "updated_on integer not null, "
                + "unique (ns_id_api));");
    }
}
