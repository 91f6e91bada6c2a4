/*
 * Creates the SQLite images table. The class offers only createTable, and i_is_id has no unique
 * constraint, so the same value can be stored more than once.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class ImagesTable {

    public static void createTable(final SQLiteDatabase database) {
        database.execSQL("create table images("
                         + "i_id integer primary key autoincrement, "
                         + "i_is_id text not null, "
                         + "i_url text, "
                         + "i_width text, "
                         + "i_height text, "
                         + "updated_on integer not null);");
    }
}
