/*
 * Creates the comments table, keyed locally by an autoincrement id and kept unique on c_id_api,
 * and rebuilds it on every schema upgrade.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class CommentsSchema {
  /**
   * Runs from DatabaseHelper.onCreate and again from upgrade after the drop.
   */
  public static void createTable(final SQLiteDatabase database) {
    database.execSQL(
        "create table comments("
            + "c_id integer primary key autoincrement, "
            + "c_id_api text not null,"
            + "c_fp_id text, "
            + "c_img_file text, "
            + "c_text text not null, "
            + "c_ui_attachment_url text, "
            + "c_ui_attachment_filename text, "
            + "c_ui_attachment_is_video integer not null default 0, "
            + "c_date text, "
            + "c_parent text, "
            + "c_ui_id text, "
            + "c_status integer not null, "
            + "updated_on integer not null, "
            + "unique(c_id_api));");
  }

  public static void upgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // the message is built but not written anywhere
    String message =
        "Upgrading database from version "
            + oldVersion
            + " to "
            + newVersion
            + ", which will destroy all old data";

    // Whatever the two versions are, the table is dropped and recreated empty, so every stored
    // comment row is lost.
    db.execSQL("DROP TABLE IF EXISTS comments");
    createTable(db);
  }
}
