/*
 * Builds and migrates the SQLite footprints table, whose rows are unique by the pair (fp_id_api,
 * fp_offline). createTable writes the current full schema plus two indexes. upgradeTable chooses a
 * path from the stored version. Anything below 54, or any downgrade, is dropped outright. Version
 * 54, and versions 55 to 82, are rebuilt keeping only offline rows. Newer versions get a chain of
 * ADD COLUMN steps, each guarded by a version threshold and applied in ascending order, so an
 * older database collects every later column.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class FootprintsTable {

    /**
     * Every branch is chosen from oldVersion alone; newVersion only decides whether the call
     * counts as a downgrade.
     */
    public static void upgradeTable(
            final SQLiteDatabase database,
            final int oldVersion,
            final int newVersion) {

        // A downgrade maps to -1 so that it takes the full drop below. For example, old 130 with
        // new 129 gives -1 and the table is dropped, while old 100 with new 129 keeps 100.
        final int innerOldVersion = newVersion < oldVersion ? -1 : oldVersion;

        // Below 54 there is no migration path, so the table is dropped with all its rows and
        // rebuilt by createTable, indexes included. Returning skips the later steps, whose ADD
        // COLUMN statements would fail on columns the new table already has.
        if (innerOldVersion < 54) {
            final String upgradeMessage
                    = "Upgrading database from version " + innerOldVersion + " to " + newVersion;

            final String destroyMessage = upgradeMessage + ", which will destroy all old data";

            database.execSQL("DROP TABLE IF EXISTS footprints");
            createTable(database);
            return;
        }

        // Only exactly 54 reaches this branch, because lower values returned above.
        if (innerOldVersion <= 54) {
            // keep the offline footprints and throw away the rest
            database.execSQL("ALTER TABLE footprints RENAME TO footprints_tmp");

            // This schema matches createTable except that it lacks fp_altitude, which is added
            // below. Calling createTable here instead would also create the two _1001 indexes, and
            // the CREATE INDEX lines below would then fail on duplicate names.
            database.execSQL("create table footprints("
                             + "fp_id integer primary key autoincrement, "
                             + "fp_id_api text not null, "
                             + "fp_admin integer, "
                             + "fp_map_id_api text not null, "
                             + "fp_map_name text, "
                             + "fp_user_id_api text, "
                             + "fp_users text, "
                             + "fp_next text, "
                             + "fp_prev text, "
                             + "fp_addons text, "
                             + "fp_in_feed integer, "
                             + "fp_in_trip integer not null default 0, "
                             + "fp_name text, "
                             + "fp_text text, "
                             + "fp_text_private text, "
                             + "fp_images_json text, "
                             + "fp_images_count integer not null default 0, "
                             + "fp_offline integer not null default 0, "
                             + "fp_sync_status integer not null default 0, "
                             + "fp_date_local_string text not null, "
                             + "fp_date_local text not null, "
                             + "fp_date_full_day integer not null, "
                             + "fp_day text, "
                             + "fp_progress real, "
                             + "fp_seens text, "
                             + "fp_date_utc text not null, "
                             + "fp_lat text, "
                             + "fp_long text, "
                             + "fp_privacy text not null default 'public', "
                             + "fp_archived integer not null default 0, "
                             + "fp_ixsatia integer default null, "
                             + "fp_private_link_secret text, "
                             + "fp_placemark text not null default 'waypoint',"
                             + "fp_hide_on_map integer not null default 0, "
                             + "fp_weather_icon text, "
                             + "fp_weather_temp text, "
                             + "fp_push_off integer not null default 0, "
                             + "fp_private integer not null default 0, "
                             + "fp_planned integer default null, "
                             + "fp_location text, "
                             + "fp_likes_count integer, "
                             + "fp_liked integer, "
                             + "fp_bookmarked integer, "
                             + "fp_comments_count integer, "
                             + "fp_comments_disabled integer, "
                             + "fp_translate integer, "
                             + "fp_translation text, "
                             + "fp_upload_error text, "
                             + "fp_comment_text text, "
                             + "fp_manual_datetime_flag integer not null default 0, "
                             + "fp_manual_location_flag integer not null default 0, "
                             + "updated_on integer not null, "
                             + "unique (fp_id_api,fp_offline));");

            // Only rows with fp_offline=1 survive. fp_id is copied, so local ids stay the same,
            // and fp_liked is forced to 0. Unlisted columns such as fp_user_id_api or fp_in_trip
            // take their defaults or NULL. Every not-null column without a default is among those
            // copied, so leaving one out would make the insert fail.
            database.execSQL("INSERT INTO footprints(fp_id, fp_id_api, fp_map_id_api, fp_name, fp_text, fp_images_json, fp_images_count, fp_likes_count, fp_comments_count, fp_offline, fp_sync_status, fp_date_local_string, fp_date_utc, fp_date_local, fp_date_full_day, fp_lat, fp_long, fp_privacy, fp_placemark, fp_location, fp_liked, updated_on) "
                             + " SELECT fp_id, fp_id_api, fp_map_id_api, fp_name, fp_text, fp_images_json, fp_images_count, fp_likes_count, fp_comments_count, fp_offline, fp_sync_status, fp_date_local_string, fp_date_utc, fp_date_local, fp_date_full_day, fp_lat, fp_long, fp_privacy, fp_placemark, fp_location, 0, updated_on from footprints_tmp where fp_offline=1");

            // Dropping the renamed table also removes any indexes that moved with it during the
            // rename.
            database.execSQL("DROP TABLE footprints_tmp");

            // The rebuilt table already has every column up to version 128, so only the later
            // column and the indexes are added here.
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_altitude integer not null default -9999");
            // These are the same two indexes that createTable builds, so the rebuilt table ends up
            // matching a freshly created one.
            database.execSQL("CREATE INDEX fp_map_api_ids_1001 ON footprints (fp_map_id_api)");
            database.execSQL("CREATE INDEX fp_user_api_ids_1001 ON footprints (fp_user_id_api)");
            // Returning keeps the column steps below from running against a table that already has
            // those columns, where ADD COLUMN would fail on a duplicate name.
            return;
        }

        // Only 55 and up remain from here. Each step is a separate if rather than an else-if, so a
        // low version runs every step at or above its threshold in order. For example, 56 runs the
        // 56, 57, 62, 64, 75, 78 and 79 steps before the rebuild at 82.
        if (innerOldVersion <= 56) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_map_name text");
        }

        if (innerOldVersion <= 57) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_user_id_api text");
        }

        if (innerOldVersion <= 62) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_in_feed integer");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_in_trip integer not null default 0");

            // Existing rows get fp_in_trip = 1 unless their fp_sync_status is 5. Those rows keep
            // the column default of 0.
            database.execSQL("UPDATE footprints SET fp_in_trip = 1 WHERE fp_sync_status != 5");
        }

        if (innerOldVersion <= 64) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_day text");
        }

        if (innerOldVersion < 75) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_users text");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_admin integer");
            // These index names lack the _1001 suffix, so they do not clash with the indexes
            // createTable makes during the rebuild at 82. At that point these still sit on the
            // renamed footprints_tmp.
            database.execSQL("CREATE INDEX fp_map_api_ids ON footprints (fp_map_id_api)");
            database.execSQL("CREATE INDEX fp_user_api_ids ON footprints (fp_user_id_api)");
        }

        if (innerOldVersion <= 78) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_hide_on_map integer not null default 0");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_private integer not null default 0");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_addons text");
        }

        if (innerOldVersion <= 79) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_push_off integer not null default 0");
            // Rows with any positive fp_offline start with fp_push_off = 1; the others keep the
            // default 0.
            database.execSQL("UPDATE footprints SET fp_push_off = 1 WHERE fp_offline > 0");
        }

        // Every version from 55 to 82 ends here. The rename keeps the old rows, and any indexes,
        // under footprints_tmp while createTable builds the current schema, including fp_altitude
        // and the _1001 indexes.
        if (innerOldVersion <= 82) {
            // keep the offline footprints and throw away the rest
            database.execSQL("ALTER TABLE footprints RENAME TO footprints_tmp");

            createTable(database);

            // The SELECT reads columns such as fp_map_name, fp_users, fp_addons and fp_push_off
            // from the old table, so the ALTER steps above must run first for versions that lacked
            // them. Only rows with fp_offline = 1 are copied. Columns left out, such as
            // fp_progress, fp_altitude or the manual flags, get their defaults.
            database.execSQL("INSERT INTO footprints (fp_id, fp_id_api, fp_admin, fp_map_id_api, fp_map_name, fp_user_id_api, fp_users, fp_addons, fp_in_feed, fp_in_trip, fp_name, fp_text, fp_images_json, fp_images_count, fp_offline, fp_sync_status, fp_date_local_string, fp_date_local, fp_date_full_day, fp_day, fp_date_utc, fp_lat, fp_long, fp_privacy, fp_placemark, fp_hide_on_map, fp_push_off, fp_private, fp_location, fp_likes_count, fp_liked, fp_comments_count, fp_translate, fp_translation, fp_upload_error, fp_comment_text, updated_on) "
                             + "SELECT fp_id, fp_id_api, fp_admin, fp_map_id_api, fp_map_name, fp_user_id_api, fp_users, fp_addons, fp_in_feed, fp_in_trip, fp_name, fp_text, fp_images_json, fp_images_count, fp_offline, fp_sync_status, fp_date_local_string, fp_date_local, fp_date_full_day, fp_day, fp_date_utc, fp_lat, fp_long, fp_privacy, fp_placemark, fp_hide_on_map, fp_push_off, fp_private, fp_location, fp_likes_count, fp_liked, fp_comments_count, fp_translate, fp_translation, fp_upload_error, fp_comment_text, updated_on "
                             + "FROM footprints_tmp "
                             + "WHERE fp_offline = 1");

            // Dropping footprints_tmp also drops any indexes that moved with it, such as the ones
            // created at the 75 step.
            database.execSQL("DROP TABLE footprints_tmp");
            return; // we do not need to handle the following updates if we did it all here
        }

        // Only 83 and up reach this point. For example, a stored 100 runs the 101, 105, 106, 112,
        // 113, 116 and 129 steps, adding fp_bookmarked through fp_altitude.
        if (innerOldVersion < 88) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_progress real");
        }

        if (innerOldVersion < 89) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_seens text");
        }

        if (innerOldVersion < 90) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_manual_datetime_flag integer not null default 0");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_manual_location_flag integer not null default 0");

            // Rows with fp_offline = 1 get both manual flags set to 1; the others keep 0.
            database.execSQL("UPDATE footprints SET fp_manual_datetime_flag = 1 WHERE fp_offline = 1");
            database.execSQL("UPDATE footprints SET fp_manual_location_flag = 1 WHERE fp_offline = 1");
        }

        if (innerOldVersion < 91) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_text_private text");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_next text");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_prev text");
        }

        if (innerOldVersion < 92) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_weather_icon text");
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_weather_temp text");
        }

        if (innerOldVersion < 101) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_bookmarked integer not null default 0");
        }

        if (innerOldVersion < 105) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_private_link_secret text");
        }

        if (innerOldVersion < 106) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_comments_disabled integer not null default 0");
        }

        if (innerOldVersion < 112) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_archived integer not null default 0");
        }

        if (innerOldVersion < 113) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_ixsatia integer default null");
        }

        if (innerOldVersion < 116) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_planned integer default null");
        }

        // Any stored version from 83 to 128 gets fp_altitude here. A version of 129 or above, when
        // it is not a downgrade, runs no step at all.
        if (innerOldVersion < 129) {
            database.execSQL("ALTER TABLE footprints ADD COLUMN fp_altitude integer not null default -9999");
        }
    }

    public static void createTable(final SQLiteDatabase database) {
        // There is no IF NOT EXISTS, so neither a footprints table nor either _1001 index name may
        // already exist. The unique pair lets the same fp_id_api appear once per fp_offline value,
        // for example as a row with 1 next to a row with 0.
        database.execSQL("create table footprints("
                         + "fp_id integer primary key autoincrement, "
                         + "fp_id_api text not null, "
                         + "fp_admin integer, "
                         + "fp_map_id_api text not null, "
                         + "fp_map_name text, "
                         + "fp_user_id_api text, "
                         + "fp_users text, "
                         + "fp_next text, "
                         + "fp_prev text, "
                         + "fp_addons text, "
                         + "fp_in_feed integer, "
                         + "fp_in_trip integer not null default 0, "
                         + "fp_name text, "
                         + "fp_text text, "
                         + "fp_text_private text, "
                         + "fp_images_json text, "
                         + "fp_images_count integer not null default 0, "
                         + "fp_offline integer not null default 0, "
                         + "fp_sync_status integer not null default 0, "
                         + "fp_date_local_string text not null, "
                         + "fp_date_local text not null, "
                         + "fp_date_full_day integer not null, "
                         + "fp_day text, "
                         + "fp_progress real, "
                         + "fp_seens text, "
                         + "fp_date_utc text not null, "
                         + "fp_lat text, "
                         + "fp_long text, "
                         + "fp_privacy text not null default 'public', "
                         + "fp_archived integer not null default 0, "
                         + "fp_ixsatia integer default null, "
                         + "fp_private_link_secret text, "
                         + "fp_placemark text not null default 'waypoint',"
                         + "fp_hide_on_map integer not null default 0, "
                         + "fp_weather_icon text, "
                         + "fp_weather_temp text, "
                         + "fp_altitude integer not null default -9999, "
                         + "fp_push_off integer not null default 0, "
                         + "fp_private integer not null default 0, "
                         + "fp_planned integer default null, "
                         + "fp_location text, "
                         + "fp_likes_count integer, "
                         + "fp_liked integer, "
                         + "fp_bookmarked integer, "
                         + "fp_comments_count integer, "
                         + "fp_comments_disabled integer, "
                         + "fp_translate integer, "
                         + "fp_translation text, "
                         + "fp_upload_error text, "
                         + "fp_comment_text text, "
                         + "fp_manual_datetime_flag integer not null default 0, "
                         + "fp_manual_location_flag integer not null default 0, "
                         + "updated_on integer not null, "
                         + "unique (fp_id_api,fp_offline));");

        // These indexes speed up lookups by fp_map_id_api and fp_user_id_api, neither of which is
        // covered by the unique constraint.
        database.execSQL("CREATE INDEX fp_map_api_ids_1001 ON footprints (fp_map_id_api)");
        database.execSQL("CREATE INDEX fp_user_api_ids_1001 ON footprints (fp_user_id_api)");
    }

}
