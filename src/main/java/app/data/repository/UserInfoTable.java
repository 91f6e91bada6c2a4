/*
 * Creates and migrates the SQLite user_info table of user profile rows, unique by ui_user_id and
 * indexed on it. upgradeTable turns a downgrade into a full rebuild and drops anything older than
 * 76. Otherwise it applies ADD COLUMN steps in ascending order, each wrapped so that a failing
 * ALTER falls back to dropping and recreating the table from createTable.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class UserInfoTable {

    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        // A downgrade maps to -1 and so takes the drop below. For example, old 110 with new 109
        // gives -1.
        final int innerOldVersion = newVersion < oldVersion ? -1 : oldVersion;

        if (innerOldVersion < 76) {
            database.execSQL("DROP TABLE IF EXISTS user_info");
            createTable(database);
            // Returning keeps the later ALTER steps away from a table that createTable has already
            // built with all their columns.
            return;
        }

        // Both columns share one try, so if the first ALTER succeeds and the second fails, the
        // table is still dropped and rebuilt. For example, a stored 95 skips this step and runs
        // the 99, 101, 102 and 109 steps.
        if (innerOldVersion < 91) {
            try {
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_stats_likes text");
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_stats_footprints text");
            } catch (Exception ex) {
                // After this fallback the later steps still run. Each ALTER then meets a column
                // createTable already made, fails, and rebuilds the empty table again, so the
                // table ends with the full schema.
                database.execSQL("DROP TABLE IF EXISTS user_info");
                createTable(database);
            }
        }

        if (innerOldVersion < 99) {
            try {
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_follow_requests integer");
            } catch (Exception ex) {
                database.execSQL("DROP TABLE IF EXISTS user_info");
                createTable(database);
            }
        }

        if (innerOldVersion < 101) {
            try {
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_stats_bookmarks text");
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_stats_views text");
            } catch (Exception ex) {
                database.execSQL("DROP TABLE IF EXISTS user_info");
                createTable(database);
            }
        }

        if (innerOldVersion < 102) {
            try {
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_muted integer");
            } catch (Exception ex) {
                database.execSQL("DROP TABLE IF EXISTS user_info");
                createTable(database);
            }
        }

        // A stored version of 109 or above, when it is not a downgrade, runs none of these steps.
        if (innerOldVersion < 109) {
            try {
                database.execSQL("ALTER TABLE user_info ADD COLUMN ui_homebase text");
            } catch (Exception ex) {
                database.execSQL("DROP TABLE IF EXISTS user_info");
                createTable(database);
            }
        }
    }

    public static void createTable(final SQLiteDatabase database) {
        // There is no IF NOT EXISTS on the table or on the index, so both names must be free.
        // Dropping user_info beforehand also drops user_api_id_index.
        database.execSQL("create table user_info("
                + "ui_id integer primary key autoincrement, "
                + "ui_status int not null, "
                + "ui_user_email text,"
                + "ui_user_id text,"
                + "ui_web_token text,"
                + "ui_message text,"
                + "ui_user_name text,"
                + "ui_user_profile_url text,"
                + "ui_user_picture_ms_url text,"
                + "ui_user_picture_ms_width integer,"
                + "ui_user_picture_ms_height integer,"
                + "ui_user_picture_l_url text,"
                + "ui_user_picture_l_width integer,"
                + "ui_user_picture_l_height integer,"
                + "ui_user_map_icon text,"
                + "ui_user_map_list text,"
                + "ui_is_account_owner integer,"
                + "ui_user_request_finished integer,"
                + "ui_following_state integer,"
                + "ui_follower_state integer,"
                + "ui_follow_requests integer,"
                + "ui_first_name text,"
                + "ui_followers_total text,"
                + "ui_following_total text,"
                + "ui_countries integer,"
                + "ui_stats_trips text,"
                + "ui_stats_likes text,"
                + "ui_stats_bookmarks text,"
                + "ui_stats_views text,"
                + "ui_stats_footprints text,"
                + "ui_bio text,"
                + "ui_tagline text,"
                + "ui_website text,"
                + "ui_homebase text,"
                + "ui_verified integer, "
                + "ui_premium integer, "
                + "ui_muted integer, "
                + "updated_on integer not null, "
                + "unique (ui_user_id));");

        // unique (ui_user_id) already gives SQLite an internal index on this column; this named
        // index is created in addition. Because ui_user_id may be NULL, several rows without a
        // user id can coexist.
        database.execSQL("CREATE INDEX user_api_id_index ON user_info (ui_user_id)");
    }
}
