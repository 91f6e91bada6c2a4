/*
 * Defines the user_maps table and migrates older copies to the current column set. createTable
 * builds the full table with a unique um_id_api and two indexes. upgrade either rebuilds from
 * scratch or applies ALTER TABLE steps keyed to version thresholds. A column added to createTable
 * needs a matching step here, or upgraded databases lack it while new ones have it.
 */
package app.data.repository;

import android.database.sqlite.SQLiteDatabase;

public abstract class UserMapsSchema {

  /**
   * Needs the table and both indexes to be absent, because these statements have no IF NOT EXISTS;
   * every call in upgrade follows a DROP TABLE, which also removes the table's indexes.
   */
  public static void createTable(final SQLiteDatabase database) {
    database.execSQL(
        "create table user_maps("
            + "um_id integer primary key autoincrement, "
            + "um_user_id text not null,"
            + "um_id_api text,"
            + "um_map_name text,"
            + "um_map_description text,"
            + "um_map_description_default text,"
            + "um_map_date_range text,"
            + "um_map_sort_date text,"
            + "um_map_current integer not null default 0, "
            + "um_map_bookmarked integer not null default 0, "
            + "um_map_start_date text,"
            + "um_map_end_date text,"
            + "um_map_privacy text,"
            + "um_map_archived integer,"
            + "um_map_private_link_secret text,"
            + "um_map_categories text,"
            + "um_map_route integer not null default 1, "
            + "um_map_count_days integer not null default 1, "
            + "um_map_comments_disabled integer not null default 0, "
            + "um_users text,"
            + "um_map_stats_countries text,"
            + "um_map_stats_footprints text,"
            + "um_map_stats_days text,"
            + "um_map_stats_photos text,"
            + "um_map_stats_videos text,"
            + "um_map_stats_distance text,"
            + "um_map_stats_transport text,"
            + "um_map_stats_distance_unit text,"
            + "um_map_stats_flags text,"
            + "um_map_picture text,"
            + "um_map_category_string text,"
            + "um_map_stats_likes text,"
            + "um_map_stats_country_list text,"
            + "um_footprints_sort_order text,"
            + "um_map_tracker_delay_days integer not null default 0,"
            + "um_map_tracker_no_delay_cf integer not null default 0,"
            + "um_footprints_online integer not null default -1,"
            + "updated_on integer not null,"
            + "unique (um_id_api)"
            + ");");

    // um_id_api already has a unique constraint; these two statements add named indexes on
    // um_id_api and on um_user_id.
    database.execSQL("CREATE INDEX map_api_ids ON user_maps (um_id_api)");
    database.execSQL("CREATE INDEX user_map_api_ids ON user_maps (um_user_id)");
  }

  public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (newVersion < oldVersion) {
      // a downgrade rebuilds the table
      oldVersion = -1;
    }

    // Tables from version 73 or earlier, and downgrades, are dropped and rebuilt with the full
    // current schema. Returning here matters, because the steps below would otherwise try to add
    // columns that createTable has just made.
    if (oldVersion <= 73) {
      db.execSQL("DROP TABLE IF EXISTS user_maps");
      createTable(db);
      return;
    }

    // From here on, each step runs for every older version in ascending order, so an upgrade from
    // 74 applies all of them, while one from 126 applies only the steps below 127 and 128.
    if (oldVersion < 75) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_users text");

      // Creating an index that already exists fails, so this step relies on a version-74 table
      // having neither index.
      db.execSQL("CREATE INDEX map_api_ids ON user_maps (um_id_api)");
      db.execSQL("CREATE INDEX user_map_api_ids ON user_maps (um_user_id)");
    }

    if (oldVersion < 76) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_description text");
    }

    if (oldVersion < 78) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_stats_photos text");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_stats_videos text");
    }

    if (oldVersion < 79) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_start_date text");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_end_date text");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_privacy text");
    }

    if (oldVersion < 81) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_categories text");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_route integer not null default 1");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_count_days integer not null default 1");
    }

    if (oldVersion < 86) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_date_range text");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_sort_date text");
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_current integer not null default 0");
    }

    if (oldVersion < 100) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_description_default text");
    }

    if (oldVersion < 101) {
      db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_bookmarked integer not null default 0");
    }

    // um_map_categories is also added in the step below 81, so this add fails because the column
    // is already present. The catch keeps the table and its rows.
    if (oldVersion < 103) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_categories text");
      } catch (Exception e) {
        // the column already exists
      }
    }

    // From this step on, a failed ALTER drops the table and recreates it empty with the full
    // schema, discarding its rows. The later steps then find their columns present, so their
    // ALTERs fail and each one rebuilds the already empty table.
    if (oldVersion < 105) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_private_link_secret text");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    if (oldVersion < 107) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_comments_disabled integer not null default 0");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    if (oldVersion < 110) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_stats_transport text");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    if (oldVersion < 112) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_archived integer");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    if (oldVersion < 124) {
      try {
        // Both columns share one try, so if the second ALTER fails, the first has already been
        // applied and is discarded with the rebuild.
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_stats_likes text");
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_stats_country_list text");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    if (oldVersion < 125) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_category_string text");

      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    if (oldVersion < 127) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_tracker_delay_days"
            + " not null default 0");
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_map_tracker_no_delay_cf"
            + " not null default 0");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }

    // The highest threshold, 128, is below DATABASE_VERSION 129, so an upgrade from 128 leaves
    // this table unchanged.
    if (oldVersion < 128) {
      try {
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_footprints_sort_order"
            + " text");
        db.execSQL("ALTER TABLE user_maps ADD COLUMN um_footprints_online"
            + " integer not null default -1");
      } catch (Exception e) {
        db.execSQL("DROP TABLE IF EXISTS user_maps");
        createTable(db);
      }
    }
  }
}
