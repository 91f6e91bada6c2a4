/*
 * Implements LocalDatabase on Room's SQLite connection API. It declares 32 tables with their keys,
 * foreign keys and indices, builds one data-access object per accessor on first use, and describes
 * the database to Room's open and migration steps. When Room opens the file, it calls the open
 * delegate: createAllTables for a new file, the migrations and then onValidateSchema for an older
 * one, and onOpen on each connection, which turns on foreign keys so the ON DELETE CASCADE clauses
 * take effect. The same table names are repeated in dropAllTables, the invalidation tracker and
 * clearAllTables, and the accessor types are repeated as keys in the converter map, so a table or
 * DAO added in one place must be added in all of them. One hash string is both passed to the
 * delegate and written into room_master_table, which Room compares on every open.
 */
package com.zenvalio.shared.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.calendar.CalendarTripDaoImpl
import app.calendar.Tokenizer
import app.footprint.dao.AccountStore
import app.footprint.dao.FootprintCoordinateDaoImpl
import app.footprint.dao.FootprintDao
import app.footprint.dao.FootprintDaoImpl
import app.footprint.dao.FootprintDraftDao
import app.footprint.dao.FootprintDraftDao2
import app.footprint.dao.FootprintSeenWithDetailsDao
import app.footprint.dao.LikeDao
import app.footprint.dao.LikeDaoImpl
import app.footprint.dao.RemoteSource
import app.footprint.dao.SeenFootprintDaoImpl
import app.footprint.dao.SeenMetaDao
import app.footprint.dao.SeenMetaDaoImpl
import app.footprint.dao.SeenUserDaoImpl
import app.user.dao.KeyedEntityDao
import app.maproute.data.LocalCache
import app.maproute.data.MapRouteDaoImpl
import app.maproute.data.SelectedPlaceDao_Impl
import app.maproute.data.SelectedPlaceQueries
import app.maproute.data.UserPlaceDaoImpl
import app.maproute.data.UserPlaceQueries
import app.maproute.data.UserStatsDao
import app.maproute.data.UserStatsDaoImpl
import app.database.migrations.Migration12To13
import app.database.migrations.Migration1To2
import app.database.migrations.Migration2To3
import app.database.migrations.Migration4To5
import app.database.migrations.Migration5To7
import app.database.migrations.Migration7To8
import app.database.migrations.Migration9To10
import app.notifications.NotificationDao
import app.notifications.NotificationDaoImpl
import app.footprint.db.Analytics
import app.footprint.db.FeedFootprintDao
import app.footprint.db.FeedFootprintDaoImpl
import app.footprint.db.TripFootprintDao
import app.footprint.db.TripFootprintDaoImpl
import app.footprint.db.UserFootprintDao
import app.footprint.db.UserFootprintDaoImpl
import app.footprint.db.UserTripRelationDaoImpl
import trip.dao.TripDao
import trip.dao.TripDaoImpl
import app.user.dao.Notifier
import app.user.dao.UserDao_Impl
import app.user.dao.UserSettingsDao_Impl
import kotlin.reflect.KClass

/**
 * These warnings cover casts, deprecated calls, redundant projections and qualified names that may
 * appear in this class; suppressing them has no effect at runtime.
 */
@Suppress(
  "CAST_NEVER_SUCCEEDS",
  "UNCHECKED_CAST",
  "DEPRECATION",
  "REDUNDANT_PROJECTION",
  "RemoveRedundantQualifierName",
)
/**
 * Every DAO below is constructed with this database instance. Each abstract accessor of
 * LocalDatabase is overridden at the end of the class by a one-line getter over one of the lazy
 * fields.
 */
public class LocalDatabase_Impl : LocalDatabase() {
  /**
   * A DAO is built on the first call to its accessor and reused afterwards. Kotlin's default lazy
   * is synchronized, so two threads calling an accessor at the same time still get the same
   * instance.
   */
  private val tokenizerLazy: Lazy<Tokenizer> = lazy {
    // Inside the lazy lambda `this` is the enclosing database, not the Lazy, because the lambda is
    // a plain function and not an extension. The field is typed Tokenizer but holds a
    // CalendarTripDaoImpl, so callers of tokenizer() see only the Tokenizer interface.
    // getRequiredTypeConverterClasses pairs the same two types, so changing the implementation
    // here means changing that entry as well.
    CalendarTripDaoImpl(this)
  }

  private val localCacheLazy: Lazy<LocalCache> = lazy {
    // localCache() returns a SelectedPlaceDao_Impl typed as LocalCache. The converter map files
    // SelectedPlaceDao_Impl's converter list under LocalCache::class, so both places must name the
    // same two classes.
    SelectedPlaceDao_Impl(this)
  }

  private val feedFootprintDaoLazy: Lazy<FeedFootprintDao> = lazy {
    // FeedFootprintDaoImpl takes this database as its only argument. Nothing is built until
    // feedFootprintDao() is first read, so a database that never uses this accessor never
    // constructs the object.
    FeedFootprintDaoImpl(this)
  }

  private val likeDaoLazy: Lazy<LikeDao> = lazy {
    // This field is typed LikeDao but is built as FootprintCoordinateDaoImpl. likeDao() therefore
    // does not return LikeDaoImpl, which backs remoteSource() instead. The converter map keys
    // FootprintCoordinateDaoImpl's list under LikeDao::class to match.
    FootprintCoordinateDaoImpl(this)
  }

  private val footprintDaoLazy: Lazy<FootprintDao> = lazy {
    // Because the lazy keeps the FootprintDaoImpl it builds, every footprintDao() call made on
    // this database object returns that one instance for as long as the object exists.
    FootprintDaoImpl(this)
  }

  private val footprintDraftDaoLazy: Lazy<FootprintDraftDao> = lazy {
    // FootprintDraftDao is implemented by FootprintDraftDao2. getRequiredTypeConverterClasses asks
    // that same class for its converters under FootprintDraftDao::class, so a change of
    // implementation has to be made in both places.
    FootprintDraftDao2(this)
  }

  private val seenMetaDaoLazy: Lazy<SeenMetaDao> = lazy {
    // If the SeenMetaDaoImpl constructor throws, the exception comes out of the seenMetaDao()
    // call. Kotlin's lazy does not store a failed result, so the next call runs the constructor
    // again instead of rethrowing a cached error.
    SeenMetaDaoImpl(this)
  }

  private val accountStoreLazy: Lazy<AccountStore> = lazy {
    // accountStore() returns a SeenUserDaoImpl typed as AccountStore. The AccountStore::class
    // entry in the converter map reads SeenUserDaoImpl's list, so the two stay paired.
    SeenUserDaoImpl(this)
  }

  private val footprintSeenWithDetailsDaoLazy: Lazy<FootprintSeenWithDetailsDao> = lazy {
    // This field holds a SeenFootprintDaoImpl. The field is private and read only by
    // footprintSeenWithDetailsDao(), so that accessor is the only way to reach the instance.
    SeenFootprintDaoImpl(this)
  }

  private val remoteSourceLazy: Lazy<RemoteSource> = lazy {
    // remoteSource() returns a LikeDaoImpl typed as RemoteSource, while likeDao() returns a
    // different class. Code that needs the LikeDaoImpl instance therefore goes through
    // remoteSource().
    LikeDaoImpl(this)
  }

  private val selectedPlaceQueriesLazy: Lazy<SelectedPlaceQueries> = lazy {
    // The pairings cross over here: selectedPlaceQueries() is served by UserPlaceDaoImpl, while
    // localCache() is served by SelectedPlaceDao_Impl. Choose the accessor by the interface type
    // it returns, not by the implementation's name.
    UserPlaceDaoImpl(this)
  }

  private val userPlaceQueriesLazy: Lazy<UserPlaceQueries> = lazy {
    // userPlaceQueries() is served by MapRouteDaoImpl. Its converter entry is keyed by
    // UserPlaceQueries::class and filled from MapRouteDaoImpl.
    MapRouteDaoImpl(this)
  }

  private val notificationDaoLazy: Lazy<NotificationDao> = lazy {
    // NotificationDaoImpl is kept for the life of this database object. No code in this class
    // releases or replaces it, so a new instance appears only with a new database object.
    NotificationDaoImpl(this)
  }

  private val tripDaoLazy: Lazy<TripDao> = lazy {
    // TripDaoImpl backs tripDao(). The converter list for TripDao::class is read from this same
    // class in getRequiredTypeConverterClasses.
    TripDaoImpl(this)
  }

  private val tripFootprintDaoLazy: Lazy<TripFootprintDao> = lazy {
    // TripFootprintDaoImpl backs tripFootprintDao(). Its constructor gets the database rather than
    // a connection, so each instance is tied to this database object.
    TripFootprintDaoImpl(this)
  }

  private val keyedEntityDaoLazy: Lazy<KeyedEntityDao> = lazy {
    // keyedEntityDao() returns a UserDao_Impl typed as KeyedEntityDao. The converter map files
    // UserDao_Impl's list under KeyedEntityDao::class.
    UserDao_Impl(this)
  }

  private val userFootprintDaoLazy: Lazy<UserFootprintDao> = lazy {
    // UserFootprintDaoImpl backs userFootprintDao(). Its converter list is registered under
    // UserFootprintDao::class.
    UserFootprintDaoImpl(this)
  }

  private val userStatsDaoLazy: Lazy<UserStatsDao> = lazy {
    // UserStatsDaoImpl backs userStatsDao(). Its converter list is registered under
    // UserStatsDao::class.
    UserStatsDaoImpl(this)
  }

  private val notifierLazy: Lazy<Notifier> = lazy {
    // notifier() returns a UserSettingsDao_Impl typed as Notifier. The matching converter entry is
    // the last one added to the map.
    UserSettingsDao_Impl(this)
  }

  private val analyticsLazy: Lazy<Analytics> = lazy {
    // analytics() returns a UserTripRelationDaoImpl typed as Analytics, which matches the
    // Analytics::class entry in the converter map.
    UserTripRelationDaoImpl(this)
  }

  /**
   * Room asks for this delegate while it initializes the database. The version and hashes it
   * carries are what every open of the file is checked against, and its callbacks create, drop,
   * validate and prepare the tables.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room compares version 18 with the version stored in the file: a lower stored version makes
    // Room apply migrations, and an equal one skips them. The first hash is the identity hash that
    // createAllTables writes into room_master_table. On open, Room accepts a stored hash that
    // equals either the first or the second string.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(18,
        "3b768b3a67c5588c49d179a92b2558a6", "5525d30f377d222939cc13dc28edab4d") {
      // Runs CREATE statements for all 32 tables and their indices, then records the identity
      // hash. Because each statement says IF NOT EXISTS, a table that is already present is left
      // as it is: its rows are kept and its shape is not checked. onValidateSchema does that
      // check.
      public override fun createAllTables(connection: SQLiteConnection) {
        // calendar_trips is created before trips even though its trip_id references trips. SQLite
        // accepts a foreign key to a table that does not exist yet and enforces it only on
        // inserts, updates and deletes, so the order of these statements does not matter.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar_trips` (`calendar_trip_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, `calendarStartDate` TEXT NOT NULL, `calendarEndDate` TEXT, PRIMARY KEY(`calendar_trip_id`), FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // onValidateSchema lists every index created here with the same columns and sort order. An
        // index created here with a different column list, or one missing from that method, makes
        // validation of this table fail.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_calendar_trips` ON `calendar_trips` (`trip_id`)")
        // footprints references both trips and users with ON DELETE CASCADE. Deleting a trip or a
        // user removes its footprints, and that delete carries on into attachment_assets,
        // comments, likes, footprint_coordinates and the other tables whose footprint_id
        // references this one. trip_id and user_id may be null, and SQLite never checks a null
        // foreign key value against the parent table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `footprints` (`footprint_id` TEXT NOT NULL DEFAULT '', `dateLocal` TEXT, `name` TEXT NOT NULL, `textDirection` TEXT, `ixsatia` INTEGER NOT NULL, `is_planned` INTEGER NOT NULL, `next` TEXT, `prev` TEXT, `text` TEXT, `text_private` TEXT, `trip_id` TEXT, `trip_name` TEXT, `user_id` TEXT, `users` TEXT, `offline` INTEGER, `lat` REAL, `lng` REAL, `date_string` TEXT, `date_utc` TEXT, `day` TEXT, `progress` REAL, `seens` TEXT, `placemark` TEXT, `privacy` TEXT, `is_archived` INTEGER, `private_link_secret` TEXT, `hide_on_map` INTEGER, `weather_icon` TEXT, `weather_temp` TEXT, `altitude` INTEGER, `location` TEXT, `is_liked` INTEGER, `is_bookmarked` INTEGER, `likes_count` INTEGER, `comments_count` INTEGER, `are_comments_disabled` INTEGER, `date_full_day` INTEGER, `latest_comments` TEXT, `push_off` INTEGER, `translate` INTEGER, `translation` TEXT, `admin` INTEGER, `map_id` TEXT, `map_name` TEXT, PRIMARY KEY(`footprint_id`), FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_footprints` ON `footprints` (`trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_footprints` ON `footprints` (`user_id`)")
        // selected_place has no foreign keys and no indices, so the cascades that follow user and
        // trip deletions never touch it. Only its place_id primary key is enforced.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `selected_place` (`place_id` TEXT NOT NULL, `bounding_box` TEXT NOT NULL, `saved_date` TEXT NOT NULL, `place_name` TEXT NOT NULL, `country_code` TEXT, PRIMARY KEY(`place_id`))")
        // attachment_assets rows are keyed by filename, so two assets with the same filename
        // cannot both be stored. footprint_id is nullable, so an asset row can exist with no
        // footprint, but a non-null value must match a footprints row. notifications reference
        // this table by filename, so deleting an asset also removes the notifications that link to
        // it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `attachment_assets` (`filename` TEXT NOT NULL, `footprint_id` TEXT, `caption` TEXT, `lat` REAL, `lng` REAL, `timestamp` INTEGER, `isPreparing` INTEGER, `isAdmin` INTEGER, `isPrivate` INTEGER, `comments_disabled` INTEGER, `ratio` REAL NOT NULL, `comments_total` INTEGER NOT NULL, `playback_position` INTEGER NOT NULL, `uploaded_chunks` INTEGER NOT NULL, `first_chunk_timestamp` INTEGER NOT NULL, `uploaded_timestamp` INTEGER NOT NULL, `online` INTEGER NOT NULL, `type` TEXT NOT NULL, `uri` TEXT, `file_path_prepared` TEXT, `gpx_distance` TEXT, `gpx_duration` TEXT, `gpx_elevation_gain` TEXT, `gpx_max_altitude` TEXT, `sizes_m_s_url` TEXT, `sizes_l_url` TEXT, `sizes_origin_url` TEXT, PRIMARY KEY(`filename`), FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_attachment_assets` ON `attachment_assets` (`footprint_id`)")
        // With the composite primary key (user_id, blocked_user_id), each pair can be stored once.
        // Only user_id is a foreign key, so deleting the blocking user removes these rows while
        // deleting the blocked user leaves them in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_users` (`user_id` TEXT NOT NULL, `blocked_user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`, `blocked_user_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // comments cascade from three parents: the author in users, the footprint, and the parent
        // comment. Because parent_id points back into comments, deleting a comment deletes its
        // replies, then their replies, down the whole thread. A null parent_id is not checked by
        // the foreign key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `comments` (`comment_id` TEXT NOT NULL, `text` TEXT NOT NULL, `date` TEXT NOT NULL, `user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL, `updated_At` TEXT, `parent_id` TEXT, `attachment_url` TEXT, `attachment_filename` TEXT, `attachment_is_video` INTEGER NOT NULL, `img_filename` TEXT, PRIMARY KEY(`comment_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`parent_id`) REFERENCES `comments`(`comment_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_comments` ON `comments` (`footprint_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_comments` ON `comments` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_parent_id_on_comments` ON `comments` (`parent_id`)")
        // AUTOINCREMENT makes SQLite give each new row an id larger than any id ever used in this
        // table, so a deleted message's id is never handed out again; SQLite tracks this in its
        // sqlite_sequence table. id_api is a separate NOT NULL column with its own non-unique
        // index, so two rows may share an id_api value.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `direct_messages` (`direct_message_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_api` INTEGER NOT NULL, `text` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `show_date` INTEGER NOT NULL, `self` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `status` INTEGER NOT NULL, `user_id` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_direct_messages` ON `direct_messages` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_id_api_on_direct_messages` ON `direct_messages` (`id_api`)")
        // follow_users has no foreign keys. A follow pair can therefore name users that are absent
        // from users, and it stays after either user is deleted. The key (followed_user_id,
        // following_user_id) allows one row per ordered pair, so A following B and B following A
        // are two rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `follow_users` (`followed_user_id` TEXT NOT NULL, `following_user_id` TEXT NOT NULL, `tagline` TEXT, `confirmed` INTEGER NOT NULL, PRIMARY KEY(`followed_user_id`, `following_user_id`))")
        // footprint_id is both the primary key and a foreign key to footprints, so each footprint
        // has at most one coordinate row, and that row is deleted with its footprint. The delete
        // then cascades into footprint_coordinate_helpers. Unlike in footprints, lat and lng are
        // NOT NULL here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `footprint_coordinates` (`footprint_id` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `is_planned` INTEGER NOT NULL, `updated_on` INTEGER NOT NULL, `date_utc` TEXT, `day` TEXT, `progress` REAL, `date_local` TEXT, `country_lag` TEXT, PRIMARY KEY(`footprint_id`), FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // likes rows cascade from both the liking user and the footprint. footprint_id is
        // nullable, and a row with a null footprint_id is exempt from that check and from that
        // cascade.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `likes` (`like_id` TEXT NOT NULL, `updated_on` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `footprint_id` TEXT, `users_count` INTEGER, PRIMARY KEY(`like_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_likes` ON `likes` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_likes` ON `likes` (`footprint_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_like_id_on_likes` ON `likes` (`like_id`)")
        // Each link_* column is nullable, and each non-null one must match its parent. Deleting
        // the linked user, trip, footprint or attachment removes the notification. link_type,
        // updated_on, is_new and sticky are NOT NULL with no default, so every insert must supply
        // them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`newsId` TEXT NOT NULL, `date` TEXT, `text` TEXT, `icon` TEXT, `is_new` INTEGER NOT NULL, `sticky` INTEGER NOT NULL, `picture_type` TEXT, `picture_url` TEXT, `link_trip_id` TEXT, `link_footprint_id` TEXT, `link_attachment_id` TEXT, `updated_on` INTEGER NOT NULL, `link_user_id` TEXT, `link_type` INTEGER NOT NULL, `link_url` TEXT, PRIMARY KEY(`newsId`), FOREIGN KEY(`link_user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`link_trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`link_footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`link_attachment_id`) REFERENCES `attachment_assets`(`filename`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_notifications` ON `notifications` (`link_user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_notifications` ON `notifications` (`link_trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_notifications` ON `notifications` (`link_footprint_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_attachment_id_on_notifications` ON `notifications` (`link_attachment_id`)")
        // suggested_users has its own AUTOINCREMENT id and no uniqueness on user_id, so the same
        // user can appear in several rows. Here updated_on is TEXT NOT NULL, while
        // footprint_coordinates, likes and notifications declare updated_on as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `suggested_users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `updated_on` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_suggested_users` ON `suggested_users` (`user_id`)")
        // In tracker, lat, lng, time, speed, altitude, xAcc and upload_date are NOT NULL with no
        // default. user_id and trip_id are nullable, so a row with a null trip_id is not deleted
        // when trips are.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `tracker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `trip_id` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `time` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `altitude` INTEGER NOT NULL, `xAcc` INTEGER NOT NULL, `yAcc` INTEGER, `transport` TEXT, `upload_date` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_tracker` ON `tracker` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_tracker` ON `tracker` (`trip_id`)")
        // trips cascades from users through user_id, and every table whose trip_id foreign key
        // uses CASCADE cascades from trips in turn. Deleting one user can therefore remove that
        // user's trips, their footprints, and every row that depends on those footprints.
        // map_route_join_with_trip_and_user_helper_table is the exception: it uses NO ACTION, so
        // while foreign keys are on, a trip or user that table still references cannot be deleted,
        // even by a cascade.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trips` (`trip_id` TEXT NOT NULL, `user_id` TEXT, `users` TEXT, `name` TEXT, `subline` TEXT, `description` TEXT, `description_default` TEXT, `sort_date` TEXT, `date_range` TEXT, `start_date` TEXT, `end_date` TEXT, `privacy` TEXT, `stats_footprints` TEXT, `stats_countries` TEXT, `stats_days` TEXT, `stats_photos` TEXT, `stats_videos` TEXT, `stats_distance` TEXT, `stats_distance_unit` TEXT, `stats_flags` TEXT, `picture` TEXT, `private_link_secret` TEXT, `footprints_online` INTEGER, `route` INTEGER, `count_days` INTEGER, `comments_disabled` INTEGER, `current` INTEGER, `is_bookmarked` INTEGER, `is_archived` INTEGER, `is_editor_choice` INTEGER, `stats_transport` TEXT, `trip_categories` TEXT, `tracker_delay_days` INTEGER, `tracker_no_delay_cf` INTEGER, `user_selected_sort_order` TEXT, `system_selected_sort_order` TEXT, PRIMARY KEY(`trip_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_id_on_trips` ON `trips` (`trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_trips` ON `trips` (`user_id`)")
        // users declares no foreign keys, so inserting a user never depends on another table.
        // Inserts into most other tables need the referenced user row to exist first.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`user_id` TEXT NOT NULL, `email` TEXT, `name` TEXT, `profile_url` TEXT, `following_state` INTEGER, `follower_state` INTEGER, `followers_total` TEXT, `following_total` TEXT, `country_count` INTEGER, `stats_trips` TEXT, `stats_likes` TEXT, `stats_bookmarks` TEXT, `stats_views` TEXT, `stats_footprints` TEXT, `website` TEXT, `homebase` TEXT, `bio` TEXT, `tagline` TEXT, `verified` INTEGER, `premium` INTEGER, `muted` INTEGER, `shortest_name` TEXT, `user_image_sizes_m_s_url` TEXT, `user_image_sizes_l_url` TEXT, `user_image_sizes_origin_url` TEXT, PRIMARY KEY(`user_id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_users` ON `users` (`user_id`)")
        // Neither the name index nor the shortest_name index is unique, so two users may share a
        // name. These indices speed up lookups and do not constrain values.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_name_on_users` ON `users` (`name`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shortest_name_on_users` ON `users` (`shortest_name`)")
        // Each join row has its own AUTOINCREMENT id, and (user_id, footprint_id) is not unique,
        // so the same link can be stored more than once. Deleting either the user or the footprint
        // removes the link.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_to_footprints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_user_to_footprints` ON `user_to_footprints` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_user_to_footprints` ON `user_to_footprints` (`footprint_id`)")
        // The index names say user_to_trips although the table is named user_trips.
        // onValidateSchema lists exactly the same names and columns, so a rename has to be made in
        // both places.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_trips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_user_to_trips` ON `user_trips` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_user_to_trips` ON `user_trips` (`trip_id`)")
        // footprint_drafts repeats every footprints column after six draft-only columns. Its key
        // is id rather than footprint_id, and it declares no foreign keys, so drafts survive the
        // deletion of their trip or user and may hold ids that are absent from those tables.
        // upload_progress is REAL NOT NULL with no default.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `footprint_drafts` (`id` TEXT NOT NULL, `upload_error` TEXT, `sync_stats` INTEGER, `upload_progress` REAL NOT NULL, `manual_date_time_flag` INTEGER, `manual_location_flag` INTEGER, `footprint_id` TEXT NOT NULL DEFAULT '', `dateLocal` TEXT, `name` TEXT NOT NULL, `textDirection` TEXT, `ixsatia` INTEGER NOT NULL, `is_planned` INTEGER NOT NULL, `next` TEXT, `prev` TEXT, `text` TEXT, `text_private` TEXT, `trip_id` TEXT, `trip_name` TEXT, `user_id` TEXT, `users` TEXT, `offline` INTEGER, `lat` REAL, `lng` REAL, `date_string` TEXT, `date_utc` TEXT, `day` TEXT, `progress` REAL, `seens` TEXT, `placemark` TEXT, `privacy` TEXT, `is_archived` INTEGER, `private_link_secret` TEXT, `hide_on_map` INTEGER, `weather_icon` TEXT, `weather_temp` TEXT, `altitude` INTEGER, `location` TEXT, `is_liked` INTEGER, `is_bookmarked` INTEGER, `likes_count` INTEGER, `comments_count` INTEGER, `are_comments_disabled` INTEGER, `date_full_day` INTEGER, `latest_comments` TEXT, `push_off` INTEGER, `translate` INTEGER, `translation` TEXT, `admin` INTEGER, `map_id` TEXT, `map_name` TEXT, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_footprint_drafts` ON `footprint_drafts` (`trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_footprint_drafts` ON `footprint_drafts` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_footprint_drafts` ON `footprint_drafts` (`footprint_id`)")
        // user_id is NOT NULL but, unlike footprint_id and trip_id, is not a foreign key. Feed
        // rows are removed when their footprint or trip is deleted, but a user_id value alone
        // never causes a delete.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `feed_to_footprints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `footprint_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_feed_to_footprints` ON `feed_to_footprints` (`footprint_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_feed_to_footprints` ON `feed_to_footprints` (`trip_id`)")
        // This table links footprints to trips separately from footprints.trip_id. Duplicate pairs
        // are allowed because only the AUTOINCREMENT id is unique, and a row disappears when
        // either side is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trip_to_footprints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `footprint_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_trip_to_footprints` ON `trip_to_footprints` (`footprint_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_trip_to_footprints` ON `trip_to_footprints` (`trip_id`)")
        // The table's only column is a primary key that is also a foreign key to users. A user id
        // can appear at most once, only if that user exists, and its row is removed when the user
        // is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_logged_in_table` (`user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Each row ties one direct message to a from_user_id and a to_user_id in users. The
        // three-column key lets the same message be linked to several user pairs. Deleting the
        // message or either user removes the link, while deleting the link leaves the message
        // untouched.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `direct_messages_to_user_helper` (`direct_message_id` INTEGER NOT NULL, `from_user_id` TEXT NOT NULL, `to_user_id` TEXT NOT NULL, PRIMARY KEY(`direct_message_id`, `from_user_id`, `to_user_id`), FOREIGN KEY(`direct_message_id`) REFERENCES `direct_messages`(`direct_message_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`from_user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`to_user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_direct_message_id_on_direct_messages_to_user_helper` ON `direct_messages_to_user_helper` (`direct_message_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_direct_message_from_user_id_on_direct_messages_to_user_helper` ON `direct_messages_to_user_helper` (`from_user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_direct_message_to_user_id_on_direct_messages_to_user_helper` ON `direct_messages_to_user_helper` (`to_user_id`)")
        // This is a many-to-many link between calendar_trips and footprints keyed by
        // (calendar_trip_id, footprint_id), with both sides cascading. Deleting a trip removes its
        // calendar_trips rows, and these links go with them.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `calendar_trip_footprints` (`calendar_trip_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, PRIMARY KEY(`calendar_trip_id`, `footprint_id`), FOREIGN KEY(`calendar_trip_id`) REFERENCES `calendar_trips`(`calendar_trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_trip_id_on_calendar_trip_footprints` ON `calendar_trip_footprints` (`calendar_trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_calendar_trip_footprints` ON `calendar_trip_footprints` (`footprint_id`)")
        // seen_meta is keyed by footprint_id but has no foreign key to footprints. Deleting a
        // footprint leaves its seen_meta row in place while the matching seen_user_cross_ref rows
        // are removed.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `seen_meta` (`footprint_id` TEXT NOT NULL, `userListCount` INTEGER NOT NULL, `userPrivateCount` INTEGER NOT NULL, `updatedOn` TEXT NOT NULL, PRIMARY KEY(`footprint_id`))")
        // footprint_id has two foreign keys, one to seen_meta and one to footprints. A row can be
        // inserted only when both parents already hold that id, and it is deleted when either
        // parent is. Insert the seen_meta row and the footprint before their cross references.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `seen_user_cross_ref` (`user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, `updatedOn` TEXT, PRIMARY KEY(`user_id`, `footprint_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `seen_meta`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_seen_meta_id_on_seen_helper` ON `seen_user_cross_ref` (`footprint_id`)")
        // user_places has no foreign keys, so its rows are removed only by deleting them directly.
        // Such a delete cascades into user_place_helpers through user_place_id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_places` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, PRIMARY KEY(`id`))")
        // Only user_place_id is constrained here. user_id, trip_id and place_id are free text,
        // unlike in footprint_coordinate_helpers where user_id and trip_id are foreign keys, so
        // these helpers are not removed when a user or trip is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_place_helpers` (`id` TEXT NOT NULL, `user_id` TEXT, `trip_id` TEXT, `place_id` TEXT, `user_place_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`user_place_id`) REFERENCES `user_places`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_user_place_helpers` ON `user_place_helpers` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_user_place_helpers` ON `user_place_helpers` (`trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_place_id_on_user_place_helpers` ON `user_place_helpers` (`place_id`)")
        // SQLite matches a multi-column index from its leftmost column. This index can therefore
        // serve filters on user_id alone, on user_id plus trip_id, or on all three. A filter on
        // trip_id alone cannot use it and relies on the single-column index above.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_place_user_trip_place` ON `user_place_helpers` (`user_id`, `trip_id`, `place_id`)")
        // This table is constrained on footprint_coordinate_id, user_id and trip_id, all with
        // CASCADE. A helper goes when its coordinate row goes, and the coordinate row goes when
        // its footprint is deleted. Deleting a footprint therefore clears its helpers two levels
        // down.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `footprint_coordinate_helpers` (`id` TEXT NOT NULL, `user_id` TEXT, `trip_id` TEXT, `place_id` TEXT, `footprint_coordinate_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`footprint_coordinate_id`) REFERENCES `footprint_coordinates`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_footprint_coordinate_helpers` ON `footprint_coordinate_helpers` (`user_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_footprint_coordinate_helpers` ON `footprint_coordinate_helpers` (`trip_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_place_id_on_footprint_coordinate_helpers` ON `footprint_coordinate_helpers` (`place_id`)")
        // This index has the same column triple as index_user_place_user_trip_place but sits on a
        // different table. Index names share one namespace across an SQLite database, so the two
        // must keep different names.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_trip_place` ON `footprint_coordinate_helpers` (`user_id`, `trip_id`, `place_id`)")
        // map_route_path_table has no foreign keys and no indices. The join table below references
        // it with NO ACTION, so a route that a join row still points at cannot be deleted while
        // foreign keys are on.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `map_route_path_table` (`id` TEXT NOT NULL, `polyline` TEXT NOT NULL, `transport` TEXT, `planned` INTEGER, PRIMARY KEY(`id`))")
        // This is the only table whose foreign keys use ON DELETE NO ACTION. While foreign keys
        // are on, deleting a map route, user or trip that a row here still references fails the
        // statement, including a cascade from users into trips. Delete these rows first. The table
        // has no index on its foreign key columns.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `map_route_join_with_trip_and_user_helper_table` (`id` TEXT NOT NULL, `trip_id` TEXT, `user_id` TEXT, `place_id` TEXT, `map_route_id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`map_route_id`) REFERENCES `map_route_path_table`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        // The primary key id is also the foreign key to users.user_id, so there is at most one
        // stats row per user, and it is removed together with that user.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_stats_table` (`id` TEXT NOT NULL, `stats_json` TEXT, `country_codes` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // There is one settings row per user, keyed by user_id and cascaded from users.
        // plot_polylines is NOT NULL with no default, so inserts must supply it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_settings_table` (`user_id` TEXT NOT NULL, `plot_polylines` INTEGER NOT NULL, PRIMARY KEY(`user_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // room_master_table is not named in the invalidation tracker, dropAllTables or
        // clearAllTables, so it survives both a clear and a drop.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps a single row, and the hash it writes is the first
        // hash given to the delegate. If the two strings ever differed, the next open would
        // compare unequal and Room would refuse to open the file.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b768b3a67c5588c49d179a92b2558a6')")
      }

      // Drops all 32 tables, and their indices go with them, but room_master_table is kept. Room
      // runs this when it falls back to destroying the database, and then createAllTables rebuilds
      // everything and replaces the hash row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `calendar_trips`")
        connection.execSQL("DROP TABLE IF EXISTS `footprints`")
        connection.execSQL("DROP TABLE IF EXISTS `selected_place`")
        connection.execSQL("DROP TABLE IF EXISTS `attachment_assets`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_users`")
        connection.execSQL("DROP TABLE IF EXISTS `comments`")
        connection.execSQL("DROP TABLE IF EXISTS `direct_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `follow_users`")
        connection.execSQL("DROP TABLE IF EXISTS `footprint_coordinates`")
        connection.execSQL("DROP TABLE IF EXISTS `likes`")
        connection.execSQL("DROP TABLE IF EXISTS `notifications`")
        connection.execSQL("DROP TABLE IF EXISTS `suggested_users`")
        connection.execSQL("DROP TABLE IF EXISTS `tracker`")
        connection.execSQL("DROP TABLE IF EXISTS `trips`")
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `user_to_footprints`")
        connection.execSQL("DROP TABLE IF EXISTS `user_trips`")
        connection.execSQL("DROP TABLE IF EXISTS `footprint_drafts`")
        connection.execSQL("DROP TABLE IF EXISTS `feed_to_footprints`")
        connection.execSQL("DROP TABLE IF EXISTS `trip_to_footprints`")
        connection.execSQL("DROP TABLE IF EXISTS `user_logged_in_table`")
        connection.execSQL("DROP TABLE IF EXISTS `direct_messages_to_user_helper`")
        connection.execSQL("DROP TABLE IF EXISTS `calendar_trip_footprints`")
        connection.execSQL("DROP TABLE IF EXISTS `seen_meta`")
        connection.execSQL("DROP TABLE IF EXISTS `seen_user_cross_ref`")
        connection.execSQL("DROP TABLE IF EXISTS `user_places`")
        connection.execSQL("DROP TABLE IF EXISTS `user_place_helpers`")
        connection.execSQL("DROP TABLE IF EXISTS `footprint_coordinate_helpers`")
        connection.execSQL("DROP TABLE IF EXISTS `map_route_path_table`")
        connection.execSQL("DROP TABLE IF EXISTS `map_route_join_with_trip_and_user_helper_table`")
        connection.execSQL("DROP TABLE IF EXISTS `user_stats_table`")
        connection.execSQL("DROP TABLE IF EXISTS `user_settings_table`")
      }

      // This is empty, so a newly created file holds no rows except the hash row written by
      // createAllTables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // This runs on each opened connection so that writes to the tables listed in
        // createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(connection)
      }

      // This is empty, so migrations begin directly on the connection as Room hands it over.
      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
        // This removes any FTS content-sync triggers left in the schema after migration. All 32
        // tables are created as ordinary tables, so the removal does not touch them or their
        // indices.
        dropFtsSyncTriggers(connection)
      }

      // Checks the 32 tables in creation order and stops at the first mismatch, so the failure
      // message names only that table. For each table it builds the expected TableInfo from
      // column, foreign key and index descriptions, reads the live one from the connection, and
      // compares the two. A table missing from the file reads back with no columns and fails.
      // After migrations, a false result makes the open fail with an error that carries the
      // Expected and Found text.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Column arguments are: name, declared type, NOT NULL, primary key position, and default.
        // Position 0 means the column is not in the key, and 1 and up give its place in the key.
        // Types are compared by SQLite affinity, so a live column declared VARCHAR would still
        // match "TEXT".
        val _columnsCalendarTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCalendarTrips.put("calendar_trip_id", TableInfo.Column("calendar_trip_id", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarTrips.put("trip_id", TableInfo.Column("trip_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarTrips.put("calendarStartDate", TableInfo.Column("calendarStartDate", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarTrips.put("calendarEndDate", TableInfo.Column("calendarEndDate", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // ForeignKey arguments are: parent table, ON DELETE action, ON UPDATE action, child
        // columns, parent columns. ON DELETE comes first here, although the CREATE statement
        // writes ON UPDATE first.
        val _foreignKeysCalendarTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCalendarTrips.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("trip_id"), listOf("trip_id")))
        // Index arguments are: name, unique flag, columns, and sort orders. Every index in this
        // schema is non-unique and ascending.
        val _indicesCalendarTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCalendarTrips.add(TableInfo.Index("index_trip_id_on_calendar_trips", false,
            listOf("trip_id"), listOf("ASC")))
        val _infoCalendarTrips: TableInfo = TableInfo("calendar_trips", _columnsCalendarTrips,
            _foreignKeysCalendarTrips, _indicesCalendarTrips)
        val _existingCalendarTrips: TableInfo = read(connection, "calendar_trips")
        // equals compares the table name, the column map, the foreign key set and the index set.
        // The sets ignore the order in which entries were added.
        if (!_infoCalendarTrips.equals(_existingCalendarTrips)) {
          // trimMargin strips the leading '|' markers. The expected and found TableInfo strings
          // are appended so the error shows both shapes one after the other.
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar_trips(com.zenvalio.shared.features.calnoRen.data.local.entities.CalnoRenEntity).
              | Expected:
              |""".trimMargin() + _infoCalendarTrips + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarTrips)
        }
        val _columnsFootprints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The default is given as SQL literal text, quotes included, and must match the DEFAULT
        // clause of the CREATE statement. A default is compared only when this expected side is
        // non-null, so the columns with null here have their database default left unchecked.
        _columnsFootprints.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true, 1,
            "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("dateLocal", TableInfo.Column("dateLocal", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("textDirection", TableInfo.Column("textDirection", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // ixsatia is NOT NULL with no default, so every insert into footprints must supply it,
        // and the same holds for name and is_planned.
        _columnsFootprints.put("ixsatia", TableInfo.Column("ixsatia", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("is_planned", TableInfo.Column("is_planned", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("next", TableInfo.Column("next", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("prev", TableInfo.Column("prev", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("text_private", TableInfo.Column("text_private", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // trip_id and user_id are nullable both here and in the CREATE statement. Making either
        // NOT NULL in only one of the two places fails validation.
        _columnsFootprints.put("trip_id", TableInfo.Column("trip_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("trip_name", TableInfo.Column("trip_name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("users", TableInfo.Column("users", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("offline", TableInfo.Column("offline", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // lat and lng are nullable in footprints, while footprint_coordinates, user_places and
        // tracker declare lat and lng NOT NULL.
        _columnsFootprints.put("lat", TableInfo.Column("lat", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("lng", TableInfo.Column("lng", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("date_string", TableInfo.Column("date_string", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("date_utc", TableInfo.Column("date_utc", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("day", TableInfo.Column("day", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("progress", TableInfo.Column("progress", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("seens", TableInfo.Column("seens", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("placemark", TableInfo.Column("placemark", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("privacy", TableInfo.Column("privacy", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("is_archived", TableInfo.Column("is_archived", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("private_link_secret", TableInfo.Column("private_link_secret",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("hide_on_map", TableInfo.Column("hide_on_map", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("weather_icon", TableInfo.Column("weather_icon", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("weather_temp", TableInfo.Column("weather_temp", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("altitude", TableInfo.Column("altitude", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("location", TableInfo.Column("location", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("is_liked", TableInfo.Column("is_liked", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("is_bookmarked", TableInfo.Column("is_bookmarked", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("likes_count", TableInfo.Column("likes_count", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("comments_count", TableInfo.Column("comments_count", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("are_comments_disabled", TableInfo.Column("are_comments_disabled",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("date_full_day", TableInfo.Column("date_full_day", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("latest_comments", TableInfo.Column("latest_comments", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("push_off", TableInfo.Column("push_off", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("translate", TableInfo.Column("translate", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("translation", TableInfo.Column("translation", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("admin", TableInfo.Column("admin", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("map_id", TableInfo.Column("map_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprints.put("map_name", TableInfo.Column("map_name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // There are two foreign keys, one per parent table. Because they are held in a set, they
        // need not be listed in the order the CREATE statement uses.
        val _foreignKeysFootprints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFootprints.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("trip_id"), listOf("trip_id")))
        _foreignKeysFootprints.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        // Only trip_id and user_id are indexed. The primary key on footprint_id is covered by
        // SQLite's own index, which read leaves out.
        val _indicesFootprints: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFootprints.add(TableInfo.Index("index_trip_id_on_footprints", false,
            listOf("trip_id"), listOf("ASC")))
        _indicesFootprints.add(TableInfo.Index("index_user_id_on_footprints", false,
            listOf("user_id"), listOf("ASC")))
        val _infoFootprints: TableInfo = TableInfo("footprints", _columnsFootprints,
            _foreignKeysFootprints, _indicesFootprints)
        val _existingFootprints: TableInfo = read(connection, "footprints")
        if (!_infoFootprints.equals(_existingFootprints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |footprints(com.zenvalio.shared.features.footprint.data.local.entities.FootprintEntity).
              | Expected:
              |""".trimMargin() + _infoFootprints + """
              |
              | Found:
              |""".trimMargin() + _existingFootprints)
        }
        val _columnsSelectedPlace: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSelectedPlace.put("place_id", TableInfo.Column("place_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSelectedPlace.put("bounding_box", TableInfo.Column("bounding_box", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelectedPlace.put("saved_date", TableInfo.Column("saved_date", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelectedPlace.put("place_name", TableInfo.Column("place_name", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSelectedPlace.put("country_code", TableInfo.Column("country_code", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // An empty set is still compared. A foreign key or CREATE INDEX added to the live
        // selected_place table without being listed here fails validation.
        val _foreignKeysSelectedPlace: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSelectedPlace: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSelectedPlace: TableInfo = TableInfo("selected_place", _columnsSelectedPlace,
            _foreignKeysSelectedPlace, _indicesSelectedPlace)
        val _existingSelectedPlace: TableInfo = read(connection, "selected_place")
        if (!_infoSelectedPlace.equals(_existingSelectedPlace)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |selected_place(com.zenvalio.shared.features.maps.data.local.entities.SelectedPlaceEntity).
              | Expected:
              |""".trimMargin() + _infoSelectedPlace + """
              |
              | Found:
              |""".trimMargin() + _existingSelectedPlace)
        }
        val _columnsAttachmentAssets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // filename is TEXT at key position 1. The key is the file name string itself, and no
        // numeric id is involved.
        _columnsAttachmentAssets.put("filename", TableInfo.Column("filename", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("caption", TableInfo.Column("caption", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("lat", TableInfo.Column("lat", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("lng", TableInfo.Column("lng", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("timestamp", TableInfo.Column("timestamp", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("isPreparing", TableInfo.Column("isPreparing", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("isAdmin", TableInfo.Column("isAdmin", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("isPrivate", TableInfo.Column("isPrivate", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("comments_disabled", TableInfo.Column("comments_disabled",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The eight columns from ratio through type are NOT NULL with no default, so every insert
        // into attachment_assets must supply all eight.
        _columnsAttachmentAssets.put("ratio", TableInfo.Column("ratio", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("comments_total", TableInfo.Column("comments_total", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("playback_position", TableInfo.Column("playback_position",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("uploaded_chunks", TableInfo.Column("uploaded_chunks",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("first_chunk_timestamp",
            TableInfo.Column("first_chunk_timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("uploaded_timestamp", TableInfo.Column("uploaded_timestamp",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("online", TableInfo.Column("online", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("uri", TableInfo.Column("uri", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("file_path_prepared", TableInfo.Column("file_path_prepared",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("gpx_distance", TableInfo.Column("gpx_distance", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("gpx_duration", TableInfo.Column("gpx_duration", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("gpx_elevation_gain", TableInfo.Column("gpx_elevation_gain",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("gpx_max_altitude", TableInfo.Column("gpx_max_altitude",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("sizes_m_s_url", TableInfo.Column("sizes_m_s_url", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("sizes_l_url", TableInfo.Column("sizes_l_url", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAttachmentAssets.put("sizes_origin_url", TableInfo.Column("sizes_origin_url",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAttachmentAssets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysAttachmentAssets.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        val _indicesAttachmentAssets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAttachmentAssets.add(TableInfo.Index("index_footprint_id_on_attachment_assets",
            false, listOf("footprint_id"), listOf("ASC")))
        val _infoAttachmentAssets: TableInfo = TableInfo("attachment_assets",
            _columnsAttachmentAssets, _foreignKeysAttachmentAssets, _indicesAttachmentAssets)
        val _existingAttachmentAssets: TableInfo = read(connection, "attachment_assets")
        if (!_infoAttachmentAssets.equals(_existingAttachmentAssets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |attachment_assets(com.zenvalio.shared.features.obtaLor.data.local.entities.AttachmentAssetEntity).
              | Expected:
              |""".trimMargin() + _infoAttachmentAssets + """
              |
              | Found:
              |""".trimMargin() + _existingAttachmentAssets)
        }
        val _columnsBlockedUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedUsers.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Positions 1 and 2 reproduce PRIMARY KEY(`user_id`, `blocked_user_id`). Swapping them
        // would describe a key with the columns in the other order, and validation would fail.
        _columnsBlockedUsers.put("blocked_user_id", TableInfo.Column("blocked_user_id", "TEXT",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Only user_id gets a foreign key entry. blocked_user_id is left unconstrained, as in the
        // CREATE statement.
        _foreignKeysBlockedUsers.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        val _indicesBlockedUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedUsers: TableInfo = TableInfo("blocked_users", _columnsBlockedUsers,
            _foreignKeysBlockedUsers, _indicesBlockedUsers)
        val _existingBlockedUsers: TableInfo = read(connection, "blocked_users")
        if (!_infoBlockedUsers.equals(_existingBlockedUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_users(com.zenvalio.shared.features.user.data.local.entities.BlockedUserEntity).
              | Expected:
              |""".trimMargin() + _infoBlockedUsers + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedUsers)
        }
        val _columnsComments: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsComments.put("comment_id", TableInfo.Column("comment_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true, 0, "''",
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("updated_At", TableInfo.Column("updated_At", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("parent_id", TableInfo.Column("parent_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("attachment_url", TableInfo.Column("attachment_url", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("attachment_filename", TableInfo.Column("attachment_filename", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // attachment_is_video is NOT NULL, while the other attachment columns are nullable, so a
        // comment with no attachment still has to store a value here.
        _columnsComments.put("attachment_is_video", TableInfo.Column("attachment_is_video",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsComments.put("img_filename", TableInfo.Column("img_filename", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysComments: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysComments.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        // The self-reference is described like any other foreign key: comments is the parent
        // table, parent_id the child column, and comment_id the parent column.
        _foreignKeysComments.add(TableInfo.ForeignKey("comments", "CASCADE", "NO ACTION",
            listOf("parent_id"), listOf("comment_id")))
        _foreignKeysComments.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        val _indicesComments: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesComments.add(TableInfo.Index("index_footprint_id_on_comments", false,
            listOf("footprint_id"), listOf("ASC")))
        _indicesComments.add(TableInfo.Index("index_user_id_on_comments", false, listOf("user_id"),
            listOf("ASC")))
        _indicesComments.add(TableInfo.Index("index_parent_id_on_comments", false,
            listOf("parent_id"), listOf("ASC")))
        val _infoComments: TableInfo = TableInfo("comments", _columnsComments, _foreignKeysComments,
            _indicesComments)
        val _existingComments: TableInfo = read(connection, "comments")
        if (!_infoComments.equals(_existingComments)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |comments(com.zenvalio.shared.features.comments.data.local.entities.CommentEntity).
              | Expected:
              |""".trimMargin() + _infoComments + """
              |
              | Found:
              |""".trimMargin() + _existingComments)
        }
        val _columnsDirectMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // direct_message_id is INTEGER at key position 1. AUTOINCREMENT is not among the
        // properties read reports, so it plays no part in this comparison.
        _columnsDirectMessages.put("direct_message_id", TableInfo.Column("direct_message_id",
            "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("id_api", TableInfo.Column("id_api", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("timestamp", TableInfo.Column("timestamp", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("show_date", TableInfo.Column("show_date", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("self", TableInfo.Column("self", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("unread", TableInfo.Column("unread", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("status", TableInfo.Column("status", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessages.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDirectMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDirectMessages.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        val _indicesDirectMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDirectMessages.add(TableInfo.Index("index_user_id_on_direct_messages", false,
            listOf("user_id"), listOf("ASC")))
        _indicesDirectMessages.add(TableInfo.Index("index_id_api_on_direct_messages", false,
            listOf("id_api"), listOf("ASC")))
        val _infoDirectMessages: TableInfo = TableInfo("direct_messages", _columnsDirectMessages,
            _foreignKeysDirectMessages, _indicesDirectMessages)
        val _existingDirectMessages: TableInfo = read(connection, "direct_messages")
        if (!_infoDirectMessages.equals(_existingDirectMessages)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |direct_messages(com.zenvalio.shared.features.directMessageChat.data.local.entities.DirectMessageEntity).
              | Expected:
              |""".trimMargin() + _infoDirectMessages + """
              |
              | Found:
              |""".trimMargin() + _existingDirectMessages)
        }
        val _columnsFollowUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFollowUsers.put("followed_user_id", TableInfo.Column("followed_user_id", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowUsers.put("following_user_id", TableInfo.Column("following_user_id", "TEXT",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowUsers.put("tagline", TableInfo.Column("tagline", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFollowUsers.put("confirmed", TableInfo.Column("confirmed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty because follow_users declares neither foreign keys nor indices.
        val _foreignKeysFollowUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFollowUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFollowUsers: TableInfo = TableInfo("follow_users", _columnsFollowUsers,
            _foreignKeysFollowUsers, _indicesFollowUsers)
        val _existingFollowUsers: TableInfo = read(connection, "follow_users")
        if (!_infoFollowUsers.equals(_existingFollowUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |follow_users(com.zenvalio.shared.features.user.data.local.entities.FollowUserEntity).
              | Expected:
              |""".trimMargin() + _infoFollowUsers + """
              |
              | Found:
              |""".trimMargin() + _existingFollowUsers)
        }
        val _columnsFootprintCoordinates: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The key column at position 1 is also the child column of the only foreign key below.
        _columnsFootprintCoordinates.put("footprint_id", TableInfo.Column("footprint_id", "TEXT",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("lng", TableInfo.Column("lng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("is_planned", TableInfo.Column("is_planned", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("updated_on", TableInfo.Column("updated_on", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("date_utc", TableInfo.Column("date_utc", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("day", TableInfo.Column("day", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("progress", TableInfo.Column("progress", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("date_local", TableInfo.Column("date_local", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinates.put("country_lag", TableInfo.Column("country_lag", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFootprintCoordinates: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The child and parent columns are both named footprint_id. Because this table's key
        // column carries the foreign key, the relationship is one-to-one.
        _foreignKeysFootprintCoordinates.add(TableInfo.ForeignKey("footprints", "CASCADE",
            "NO ACTION", listOf("footprint_id"), listOf("footprint_id")))
        val _indicesFootprintCoordinates: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFootprintCoordinates: TableInfo = TableInfo("footprint_coordinates",
            _columnsFootprintCoordinates, _foreignKeysFootprintCoordinates,
            _indicesFootprintCoordinates)
        val _existingFootprintCoordinates: TableInfo = read(connection, "footprint_coordinates")
        if (!_infoFootprintCoordinates.equals(_existingFootprintCoordinates)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |footprint_coordinates(com.zenvalio.shared.features.footprint.data.local.entities.FootprintCoordinateEntity).
              | Expected:
              |""".trimMargin() + _infoFootprintCoordinates + """
              |
              | Found:
              |""".trimMargin() + _existingFootprintCoordinates)
        }
        val _columnsLikes: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLikes.put("like_id", TableInfo.Column("like_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLikes.put("updated_on", TableInfo.Column("updated_on", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLikes.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // footprint_id is nullable in likes, whereas user_id is NOT NULL. Only the footprint link
        // may be left empty.
        _columnsLikes.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsLikes.put("users_count", TableInfo.Column("users_count", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLikes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysLikes.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        // Both foreign keys use CASCADE on delete. A like disappears when either its user or its
        // footprint is deleted.
        _foreignKeysLikes.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        val _indicesLikes: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLikes.add(TableInfo.Index("index_user_id_on_likes", false, listOf("user_id"),
            listOf("ASC")))
        _indicesLikes.add(TableInfo.Index("index_footprint_id_on_likes", false,
            listOf("footprint_id"), listOf("ASC")))
        _indicesLikes.add(TableInfo.Index("index_like_id_on_likes", false, listOf("like_id"),
            listOf("ASC")))
        val _infoLikes: TableInfo = TableInfo("likes", _columnsLikes, _foreignKeysLikes,
            _indicesLikes)
        val _existingLikes: TableInfo = read(connection, "likes")
        if (!_infoLikes.equals(_existingLikes)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |likes(com.zenvalio.shared.features.footprint.data.local.entities.LikeEntity).
              | Expected:
              |""".trimMargin() + _infoLikes + """
              |
              | Found:
              |""".trimMargin() + _existingLikes)
        }
        val _columnsNotifications: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotifications.put("newsId", TableInfo.Column("newsId", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("date", TableInfo.Column("date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("is_new", TableInfo.Column("is_new", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("sticky", TableInfo.Column("sticky", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("picture_type", TableInfo.Column("picture_type", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("picture_url", TableInfo.Column("picture_url", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("link_trip_id", TableInfo.Column("link_trip_id", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("link_footprint_id", TableInfo.Column("link_footprint_id", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("link_attachment_id", TableInfo.Column("link_attachment_id",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("updated_on", TableInfo.Column("updated_on", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("link_user_id", TableInfo.Column("link_user_id", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("link_type", TableInfo.Column("link_type", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotifications.put("link_url", TableInfo.Column("link_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotifications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Here the child and parent column names differ: link_user_id points at users.user_id,
        // link_trip_id at trips.trip_id, and link_attachment_id at attachment_assets.filename.
        // Both lists must match the CREATE statement pairwise.
        _foreignKeysNotifications.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("link_user_id"), listOf("user_id")))
        _foreignKeysNotifications.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("link_trip_id"), listOf("trip_id")))
        _foreignKeysNotifications.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("link_footprint_id"), listOf("footprint_id")))
        // attachment_assets is referenced through its filename primary key, so a notification
        // links to an asset by file name.
        _foreignKeysNotifications.add(TableInfo.ForeignKey("attachment_assets", "CASCADE",
            "NO ACTION", listOf("link_attachment_id"), listOf("filename")))
        val _indicesNotifications: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesNotifications.add(TableInfo.Index("index_user_id_on_notifications", false,
            listOf("link_user_id"), listOf("ASC")))
        _indicesNotifications.add(TableInfo.Index("index_trip_id_on_notifications", false,
            listOf("link_trip_id"), listOf("ASC")))
        _indicesNotifications.add(TableInfo.Index("index_footprint_id_on_notifications", false,
            listOf("link_footprint_id"), listOf("ASC")))
        _indicesNotifications.add(TableInfo.Index("index_attachment_id_on_notifications", false,
            listOf("link_attachment_id"), listOf("ASC")))
        val _infoNotifications: TableInfo = TableInfo("notifications", _columnsNotifications,
            _foreignKeysNotifications, _indicesNotifications)
        val _existingNotifications: TableInfo = read(connection, "notifications")
        if (!_infoNotifications.equals(_existingNotifications)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |notifications(com.zenvalio.shared.features.notification.data.local.entities.NotificationEntity).
              | Expected:
              |""".trimMargin() + _infoNotifications + """
              |
              | Found:
              |""".trimMargin() + _existingNotifications)
        }
        val _columnsSuggestedUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSuggestedUsers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSuggestedUsers.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // updated_on is described as TEXT and NOT NULL to match the CREATE statement. Describing
        // it as INTEGER would change the affinity and fail validation.
        _columnsSuggestedUsers.put("updated_on", TableInfo.Column("updated_on", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSuggestedUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysSuggestedUsers.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        val _indicesSuggestedUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSuggestedUsers.add(TableInfo.Index("index_user_id_on_suggested_users", false,
            listOf("user_id"), listOf("ASC")))
        val _infoSuggestedUsers: TableInfo = TableInfo("suggested_users", _columnsSuggestedUsers,
            _foreignKeysSuggestedUsers, _indicesSuggestedUsers)
        val _existingSuggestedUsers: TableInfo = read(connection, "suggested_users")
        if (!_infoSuggestedUsers.equals(_existingSuggestedUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |suggested_users(com.zenvalio.shared.features.suggestedUsers.data.local.entities.SuggestedUserEntity).
              | Expected:
              |""".trimMargin() + _infoSuggestedUsers + """
              |
              | Found:
              |""".trimMargin() + _existingSuggestedUsers)
        }
        val _columnsTracker: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTracker.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // user_id and trip_id are nullable here, and their foreign keys below still apply to
        // non-null values.
        _columnsTracker.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("trip_id", TableInfo.Column("trip_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("lng", TableInfo.Column("lng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("time", TableInfo.Column("time", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("speed", TableInfo.Column("speed", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("altitude", TableInfo.Column("altitude", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // xAcc is NOT NULL while yAcc is nullable. The flags must match the CREATE statement
        // column by column.
        _columnsTracker.put("xAcc", TableInfo.Column("xAcc", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("yAcc", TableInfo.Column("yAcc", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("transport", TableInfo.Column("transport", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTracker.put("upload_date", TableInfo.Column("upload_date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTracker: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTracker.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        _foreignKeysTracker.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("trip_id"), listOf("trip_id")))
        val _indicesTracker: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTracker.add(TableInfo.Index("index_user_id_on_tracker", false, listOf("user_id"),
            listOf("ASC")))
        _indicesTracker.add(TableInfo.Index("index_trip_id_on_tracker", false, listOf("trip_id"),
            listOf("ASC")))
        val _infoTracker: TableInfo = TableInfo("tracker", _columnsTracker, _foreignKeysTracker,
            _indicesTracker)
        val _existingTracker: TableInfo = read(connection, "tracker")
        if (!_infoTracker.equals(_existingTracker)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |tracker(com.zenvalio.shared.features.tracker.data.local.entities.TrackerEntity).
              | Expected:
              |""".trimMargin() + _infoTracker + """
              |
              | Found:
              |""".trimMargin() + _existingTracker)
        }
        val _columnsTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // trip_id is the only key column, so its position is 1, and every other trips column uses
        // 0.
        _columnsTrips.put("trip_id", TableInfo.Column("trip_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("users", TableInfo.Column("users", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("subline", TableInfo.Column("subline", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("description", TableInfo.Column("description", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("description_default", TableInfo.Column("description_default", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("sort_date", TableInfo.Column("sort_date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("date_range", TableInfo.Column("date_range", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("start_date", TableInfo.Column("start_date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("end_date", TableInfo.Column("end_date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("privacy", TableInfo.Column("privacy", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_footprints", TableInfo.Column("stats_footprints", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_countries", TableInfo.Column("stats_countries", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_days", TableInfo.Column("stats_days", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_photos", TableInfo.Column("stats_photos", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_videos", TableInfo.Column("stats_videos", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_distance", TableInfo.Column("stats_distance", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_distance_unit", TableInfo.Column("stats_distance_unit", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_flags", TableInfo.Column("stats_flags", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("picture", TableInfo.Column("picture", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("private_link_secret", TableInfo.Column("private_link_secret", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("footprints_online", TableInfo.Column("footprints_online", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("route", TableInfo.Column("route", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("count_days", TableInfo.Column("count_days", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("comments_disabled", TableInfo.Column("comments_disabled", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("current", TableInfo.Column("current", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("is_bookmarked", TableInfo.Column("is_bookmarked", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("is_archived", TableInfo.Column("is_archived", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("is_editor_choice", TableInfo.Column("is_editor_choice", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("stats_transport", TableInfo.Column("stats_transport", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("trip_categories", TableInfo.Column("trip_categories", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("tracker_delay_days", TableInfo.Column("tracker_delay_days", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("tracker_no_delay_cf", TableInfo.Column("tracker_no_delay_cf", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("user_selected_sort_order", TableInfo.Column("user_selected_sort_order",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrips.put("system_selected_sort_order", TableInfo.Column("system_selected_sort_order",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTrips.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        val _indicesTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        // index_id_on_trips covers trip_id, which is also the primary key. It is listed because it
        // was made with CREATE INDEX, and read therefore reports it.
        _indicesTrips.add(TableInfo.Index("index_id_on_trips", false, listOf("trip_id"),
            listOf("ASC")))
        _indicesTrips.add(TableInfo.Index("index_user_id_on_trips", false, listOf("user_id"),
            listOf("ASC")))
        val _infoTrips: TableInfo = TableInfo("trips", _columnsTrips, _foreignKeysTrips,
            _indicesTrips)
        val _existingTrips: TableInfo = read(connection, "trips")
        if (!_infoTrips.equals(_existingTrips)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trips(com.zenvalio.shared.features.trip.data.local.entities.TripEntity).
              | Expected:
              |""".trimMargin() + _infoTrips + """
              |
              | Found:
              |""".trimMargin() + _existingTrips)
        }
        val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUsers.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("email", TableInfo.Column("email", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("name", TableInfo.Column("name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("profile_url", TableInfo.Column("profile_url", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("following_state", TableInfo.Column("following_state", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("follower_state", TableInfo.Column("follower_state", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("followers_total", TableInfo.Column("followers_total", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("following_total", TableInfo.Column("following_total", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("country_count", TableInfo.Column("country_count", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("stats_trips", TableInfo.Column("stats_trips", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("stats_likes", TableInfo.Column("stats_likes", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("stats_bookmarks", TableInfo.Column("stats_bookmarks", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("stats_views", TableInfo.Column("stats_views", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("stats_footprints", TableInfo.Column("stats_footprints", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("website", TableInfo.Column("website", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("homebase", TableInfo.Column("homebase", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("bio", TableInfo.Column("bio", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("tagline", TableInfo.Column("tagline", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("verified", TableInfo.Column("verified", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("premium", TableInfo.Column("premium", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("muted", TableInfo.Column("muted", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("shortest_name", TableInfo.Column("shortest_name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("user_image_sizes_m_s_url", TableInfo.Column("user_image_sizes_m_s_url",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("user_image_sizes_l_url", TableInfo.Column("user_image_sizes_l_url",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("user_image_sizes_origin_url", TableInfo.Column("user_image_sizes_origin_url",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // users declares no foreign keys, so this set stays empty. It is still compared, so adding
        // a foreign key to users means adding it here too.
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUsers.add(TableInfo.Index("index_user_id_on_users", false, listOf("user_id"),
            listOf("ASC")))
        _indicesUsers.add(TableInfo.Index("index_user_name_on_users", false, listOf("name"),
            listOf("ASC")))
        // The three users indices are each single-column and non-unique, and they appear in the
        // same order as in createAllTables.
        _indicesUsers.add(TableInfo.Index("index_shortest_name_on_users", false, listOf("shortest_name"),
            listOf("ASC")))
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        val _existingUsers: TableInfo = read(connection, "users")
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |users(com.zenvalio.shared.features.user.data.local.entities.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUsers + """
              |
              | Found:
              |""".trimMargin() + _existingUsers)
        }
        val _columnsUserToFootprints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The integer id at position 1 is the only key column. user_id and footprint_id carry no
        // uniqueness.
        _columnsUserToFootprints.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserToFootprints.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserToFootprints.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserToFootprints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysUserToFootprints.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        _foreignKeysUserToFootprints.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        val _indicesUserToFootprints: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUserToFootprints.add(TableInfo.Index("index_user_id_on_user_to_footprints", false,
            listOf("user_id"), listOf("ASC")))
        _indicesUserToFootprints.add(TableInfo.Index("index_footprint_id_on_user_to_footprints",
            false, listOf("footprint_id"), listOf("ASC")))
        val _infoUserToFootprints: TableInfo = TableInfo("user_to_footprints",
            _columnsUserToFootprints, _foreignKeysUserToFootprints, _indicesUserToFootprints)
        val _existingUserToFootprints: TableInfo = read(connection, "user_to_footprints")
        if (!_infoUserToFootprints.equals(_existingUserToFootprints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_to_footprints(com.zenvalio.shared.data.local.entities.UserToFootprintsEntity).
              | Expected:
              |""".trimMargin() + _infoUserToFootprints + """
              |
              | Found:
              |""".trimMargin() + _existingUserToFootprints)
        }
        val _columnsUserTrips: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserTrips.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTrips.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserTrips.put("trip_id", TableInfo.Column("trip_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserTrips: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysUserTrips.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        _foreignKeysUserTrips.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("trip_id"), listOf("trip_id")))
        val _indicesUserTrips: MutableSet<TableInfo.Index> = mutableSetOf()
        // These index names carry user_to_trips while the table is user_trips. They must match the
        // names in createAllTables.
        _indicesUserTrips.add(TableInfo.Index("index_user_id_on_user_to_trips", false,
            listOf("user_id"), listOf("ASC")))
        _indicesUserTrips.add(TableInfo.Index("index_trip_id_on_user_to_trips", false,
            listOf("trip_id"), listOf("ASC")))
        val _infoUserTrips: TableInfo = TableInfo("user_trips", _columnsUserTrips,
            _foreignKeysUserTrips, _indicesUserTrips)
        val _existingUserTrips: TableInfo = read(connection, "user_trips")
        if (!_infoUserTrips.equals(_existingUserTrips)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_trips(com.zenvalio.shared.data.local.entities.UserToTripsEntity).
              | Expected:
              |""".trimMargin() + _infoUserTrips + """
              |
              | Found:
              |""".trimMargin() + _existingUserTrips)
        }
        val _columnsFootprintDrafts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id, not footprint_id, is key position 1 in drafts. footprint_id below uses position 0.
        _columnsFootprintDrafts.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("upload_error", TableInfo.Column("upload_error", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("sync_stats", TableInfo.Column("sync_stats", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // upload_progress is REAL NOT NULL with no default, so every draft insert must supply a
        // progress value.
        _columnsFootprintDrafts.put("upload_progress", TableInfo.Column("upload_progress", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("manual_date_time_flag",
            TableInfo.Column("manual_date_time_flag", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("manual_location_flag", TableInfo.Column("manual_location_flag",
            "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The default text matches DEFAULT on the draft table's footprint_id, the same clause as
        // in footprints.
        _columnsFootprintDrafts.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true, 0,
            "''", TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("dateLocal", TableInfo.Column("dateLocal", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("textDirection", TableInfo.Column("textDirection", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("ixsatia", TableInfo.Column("ixsatia", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("is_planned", TableInfo.Column("is_planned", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("next", TableInfo.Column("next", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("prev", TableInfo.Column("prev", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("text", TableInfo.Column("text", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("text_private", TableInfo.Column("text_private", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("trip_id", TableInfo.Column("trip_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("trip_name", TableInfo.Column("trip_name", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("users", TableInfo.Column("users", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("offline", TableInfo.Column("offline", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("lat", TableInfo.Column("lat", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("lng", TableInfo.Column("lng", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("date_string", TableInfo.Column("date_string", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("date_utc", TableInfo.Column("date_utc", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("day", TableInfo.Column("day", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("progress", TableInfo.Column("progress", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("seens", TableInfo.Column("seens", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("placemark", TableInfo.Column("placemark", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("privacy", TableInfo.Column("privacy", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("is_archived", TableInfo.Column("is_archived", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("private_link_secret", TableInfo.Column("private_link_secret",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("hide_on_map", TableInfo.Column("hide_on_map", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("weather_icon", TableInfo.Column("weather_icon", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("weather_temp", TableInfo.Column("weather_temp", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("altitude", TableInfo.Column("altitude", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("location", TableInfo.Column("location", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("is_liked", TableInfo.Column("is_liked", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("is_bookmarked", TableInfo.Column("is_bookmarked", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("likes_count", TableInfo.Column("likes_count", "INTEGER", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("comments_count", TableInfo.Column("comments_count", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("are_comments_disabled",
            TableInfo.Column("are_comments_disabled", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("date_full_day", TableInfo.Column("date_full_day", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("latest_comments", TableInfo.Column("latest_comments", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("push_off", TableInfo.Column("push_off", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("translate", TableInfo.Column("translate", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("translation", TableInfo.Column("translation", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("admin", TableInfo.Column("admin", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("map_id", TableInfo.Column("map_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintDrafts.put("map_name", TableInfo.Column("map_name", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // There are no foreign keys, so drafts are checked without any parent link, as the CREATE
        // statement declares them.
        val _foreignKeysFootprintDrafts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFootprintDrafts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFootprintDrafts.add(TableInfo.Index("index_trip_id_on_footprint_drafts", false,
            listOf("trip_id"), listOf("ASC")))
        _indicesFootprintDrafts.add(TableInfo.Index("index_user_id_on_footprint_drafts", false,
            listOf("user_id"), listOf("ASC")))
        _indicesFootprintDrafts.add(TableInfo.Index("index_footprint_id_on_footprint_drafts", false,
            listOf("footprint_id"), listOf("ASC")))
        val _infoFootprintDrafts: TableInfo = TableInfo("footprint_drafts", _columnsFootprintDrafts,
            _foreignKeysFootprintDrafts, _indicesFootprintDrafts)
        val _existingFootprintDrafts: TableInfo = read(connection, "footprint_drafts")
        if (!_infoFootprintDrafts.equals(_existingFootprintDrafts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |footprint_drafts(com.zenvalio.shared.features.footprint.data.local.entities.FootprintDraftEntity).
              | Expected:
              |""".trimMargin() + _infoFootprintDrafts + """
              |
              | Found:
              |""".trimMargin() + _existingFootprintDrafts)
        }
        val _columnsFeedToFootprints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFeedToFootprints.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedToFootprints.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFeedToFootprints.put("trip_id", TableInfo.Column("trip_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // user_id is NOT NULL yet has no foreign key entry below, which matches the CREATE
        // statement.
        _columnsFeedToFootprints.put("user_id", TableInfo.Column("user_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFeedToFootprints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysFeedToFootprints.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        _foreignKeysFeedToFootprints.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("trip_id"), listOf("trip_id")))
        val _indicesFeedToFootprints: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFeedToFootprints.add(TableInfo.Index("index_footprint_id_on_feed_to_footprints",
            false, listOf("footprint_id"), listOf("ASC")))
        _indicesFeedToFootprints.add(TableInfo.Index("index_trip_id_on_feed_to_footprints", false,
            listOf("trip_id"), listOf("ASC")))
        val _infoFeedToFootprints: TableInfo = TableInfo("feed_to_footprints",
            _columnsFeedToFootprints, _foreignKeysFeedToFootprints, _indicesFeedToFootprints)
        val _existingFeedToFootprints: TableInfo = read(connection, "feed_to_footprints")
        if (!_infoFeedToFootprints.equals(_existingFeedToFootprints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |feed_to_footprints(com.zenvalio.shared.data.local.entities.FeedToFootprintsEntity).
              | Expected:
              |""".trimMargin() + _infoFeedToFootprints + """
              |
              | Found:
              |""".trimMargin() + _existingFeedToFootprints)
        }
        val _columnsTripToFootprints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTripToFootprints.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsTripToFootprints.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTripToFootprints.put("trip_id", TableInfo.Column("trip_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTripToFootprints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTripToFootprints.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        _foreignKeysTripToFootprints.add(TableInfo.ForeignKey("trips", "CASCADE", "NO ACTION",
            listOf("trip_id"), listOf("trip_id")))
        val _indicesTripToFootprints: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTripToFootprints.add(TableInfo.Index("index_footprint_id_on_trip_to_footprints",
            false, listOf("footprint_id"), listOf("ASC")))
        _indicesTripToFootprints.add(TableInfo.Index("index_trip_id_on_trip_to_footprints", false,
            listOf("trip_id"), listOf("ASC")))
        val _infoTripToFootprints: TableInfo = TableInfo("trip_to_footprints",
            _columnsTripToFootprints, _foreignKeysTripToFootprints, _indicesTripToFootprints)
        val _existingTripToFootprints: TableInfo = read(connection, "trip_to_footprints")
        if (!_infoTripToFootprints.equals(_existingTripToFootprints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |trip_to_footprints(com.zenvalio.shared.data.local.entities.TripToFootprintsEntity).
              | Expected:
              |""".trimMargin() + _infoTripToFootprints + """
              |
              | Found:
              |""".trimMargin() + _existingTripToFootprints)
        }
        val _columnsUserLoggedInTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // user_id is the single key column at position 1.
        _columnsUserLoggedInTable.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserLoggedInTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The key column also references users with CASCADE, so the stored id must be an existing
        // user.
        _foreignKeysUserLoggedInTable.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        val _indicesUserLoggedInTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserLoggedInTable: TableInfo = TableInfo("user_logged_in_table",
            _columnsUserLoggedInTable, _foreignKeysUserLoggedInTable, _indicesUserLoggedInTable)
        val _existingUserLoggedInTable: TableInfo = read(connection, "user_logged_in_table")
        if (!_infoUserLoggedInTable.equals(_existingUserLoggedInTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_logged_in_table(com.zenvalio.shared.features.authentication.data.local.entities.UserLoggedInEntity).
              | Expected:
              |""".trimMargin() + _infoUserLoggedInTable + """
              |
              | Found:
              |""".trimMargin() + _existingUserLoggedInTable)
        }
        val _columnsDirectMessagesToUserHelper: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The three key positions 1, 2 and 3 follow PRIMARY KEY(`direct_message_id`,
        // `from_user_id`, `to_user_id`) in that order.
        _columnsDirectMessagesToUserHelper.put("direct_message_id",
            TableInfo.Column("direct_message_id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessagesToUserHelper.put("from_user_id", TableInfo.Column("from_user_id",
            "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDirectMessagesToUserHelper.put("to_user_id", TableInfo.Column("to_user_id", "TEXT",
            true, 3, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDirectMessagesToUserHelper: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Deleting a direct message cascades here, but deleting a helper row does not remove the
        // message.
        _foreignKeysDirectMessagesToUserHelper.add(TableInfo.ForeignKey("direct_messages", "CASCADE",
            "NO ACTION", listOf("direct_message_id"), listOf("direct_message_id")))
        // Two foreign keys point at users from different child columns. Their child columns
        // differ, so they stay distinct members of the set.
        _foreignKeysDirectMessagesToUserHelper.add(TableInfo.ForeignKey("users", "CASCADE",
            "NO ACTION", listOf("from_user_id"), listOf("user_id")))
        _foreignKeysDirectMessagesToUserHelper.add(TableInfo.ForeignKey("users", "CASCADE",
            "NO ACTION", listOf("to_user_id"), listOf("user_id")))
        val _indicesDirectMessagesToUserHelper: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesDirectMessagesToUserHelper.add(TableInfo.Index("index_direct_message_id_on_direct_messages_to_user_helper",
            false, listOf("direct_message_id"), listOf("ASC")))
        _indicesDirectMessagesToUserHelper.add(TableInfo.Index("index_direct_message_from_user_id_on_direct_messages_to_user_helper",
            false, listOf("from_user_id"), listOf("ASC")))
        _indicesDirectMessagesToUserHelper.add(TableInfo.Index("index_direct_message_to_user_id_on_direct_messages_to_user_helper",
            false, listOf("to_user_id"), listOf("ASC")))
        val _infoDirectMessagesToUserHelper: TableInfo = TableInfo("direct_messages_to_user_helper",
            _columnsDirectMessagesToUserHelper, _foreignKeysDirectMessagesToUserHelper,
            _indicesDirectMessagesToUserHelper)
        val _existingDirectMessagesToUserHelper: TableInfo = read(connection,
            "direct_messages_to_user_helper")
        if (!_infoDirectMessagesToUserHelper.equals(_existingDirectMessagesToUserHelper)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |direct_messages_to_user_helper(com.zenvalio.shared.features.directMessageChat.data.local.entities.DirectMessageHelperEntity).
              | Expected:
              |""".trimMargin() + _infoDirectMessagesToUserHelper + """
              |
              | Found:
              |""".trimMargin() + _existingDirectMessagesToUserHelper)
        }
        val _columnsCalendarTripFootprints: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // calendar_trip_id at position 1 and footprint_id at position 2 form the composite key.
        _columnsCalendarTripFootprints.put("calendar_trip_id", TableInfo.Column("calendar_trip_id",
            "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCalendarTripFootprints.put("footprint_id", TableInfo.Column("footprint_id", "TEXT",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCalendarTripFootprints: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Deleting a calendar_trips row removes its links here. That row itself is removed when
        // its trip is deleted.
        _foreignKeysCalendarTripFootprints.add(TableInfo.ForeignKey("calendar_trips", "CASCADE",
            "NO ACTION", listOf("calendar_trip_id"), listOf("calendar_trip_id")))
        _foreignKeysCalendarTripFootprints.add(TableInfo.ForeignKey("footprints", "CASCADE",
            "NO ACTION", listOf("footprint_id"), listOf("footprint_id")))
        val _indicesCalendarTripFootprints: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCalendarTripFootprints.add(TableInfo.Index("index_calendar_trip_id_on_calendar_trip_footprints",
            false, listOf("calendar_trip_id"), listOf("ASC")))
        _indicesCalendarTripFootprints.add(TableInfo.Index("index_footprint_id_on_calendar_trip_footprints",
            false, listOf("footprint_id"), listOf("ASC")))
        val _infoCalendarTripFootprints: TableInfo = TableInfo("calendar_trip_footprints",
            _columnsCalendarTripFootprints, _foreignKeysCalendarTripFootprints,
            _indicesCalendarTripFootprints)
        val _existingCalendarTripFootprints: TableInfo = read(connection, "calendar_trip_footprints")
        if (!_infoCalendarTripFootprints.equals(_existingCalendarTripFootprints)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |calendar_trip_footprints(com.zenvalio.shared.features.calnoRen.data.local.entities.CalnoRenFootprintHelperEntity).
              | Expected:
              |""".trimMargin() + _infoCalendarTripFootprints + """
              |
              | Found:
              |""".trimMargin() + _existingCalendarTripFootprints)
        }
        val _columnsSeenMeta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // footprint_id is the key of seen_meta, yet no foreign key to footprints is listed below.
        _columnsSeenMeta.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSeenMeta.put("userListCount", TableInfo.Column("userListCount", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeenMeta.put("userPrivateCount", TableInfo.Column("userPrivateCount", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeenMeta.put("updatedOn", TableInfo.Column("updatedOn", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // This set is empty, so no deletion elsewhere cascades into seen_meta.
        val _foreignKeysSeenMeta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeenMeta: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSeenMeta: TableInfo = TableInfo("seen_meta", _columnsSeenMeta, _foreignKeysSeenMeta,
            _indicesSeenMeta)
        val _existingSeenMeta: TableInfo = read(connection, "seen_meta")
        if (!_infoSeenMeta.equals(_existingSeenMeta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |seen_meta(com.zenvalio.shared.features.footprint.data.local.entities.FootprintSeenMetaEntity).
              | Expected:
              |""".trimMargin() + _infoSeenMeta + """
              |
              | Found:
              |""".trimMargin() + _existingSeenMeta)
        }
        val _columnsSeenUserCrossRef: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // user_id at position 1 and footprint_id at position 2 give one row per user and footprint
        // pair.
        _columnsSeenUserCrossRef.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSeenUserCrossRef.put("footprint_id", TableInfo.Column("footprint_id", "TEXT", true,
            2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeenUserCrossRef.put("updatedOn", TableInfo.Column("updatedOn", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeenUserCrossRef: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysSeenUserCrossRef.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        // Two foreign keys share the child column footprint_id but name different parent tables.
        // Both stay in the set, and both must exist in the live table.
        _foreignKeysSeenUserCrossRef.add(TableInfo.ForeignKey("seen_meta", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        _foreignKeysSeenUserCrossRef.add(TableInfo.ForeignKey("footprints", "CASCADE", "NO ACTION",
            listOf("footprint_id"), listOf("footprint_id")))
        val _indicesSeenUserCrossRef: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSeenUserCrossRef.add(TableInfo.Index("index_seen_meta_id_on_seen_helper", false,
            listOf("footprint_id"), listOf("ASC")))
        val _infoSeenUserCrossRef: TableInfo = TableInfo("seen_user_cross_ref",
            _columnsSeenUserCrossRef, _foreignKeysSeenUserCrossRef, _indicesSeenUserCrossRef)
        val _existingSeenUserCrossRef: TableInfo = read(connection, "seen_user_cross_ref")
        if (!_infoSeenUserCrossRef.equals(_existingSeenUserCrossRef)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |seen_user_cross_ref(com.zenvalio.shared.features.footprint.data.local.entities.FootprintSeenUserCrossRef).
              | Expected:
              |""".trimMargin() + _infoSeenUserCrossRef + """
              |
              | Found:
              |""".trimMargin() + _existingSeenUserCrossRef)
        }
        val _columnsUserPlaces: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // user_places keys on a TEXT id and declares lat, lng and name NOT NULL.
        _columnsUserPlaces.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPlaces.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPlaces.put("lat", TableInfo.Column("lat", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPlaces.put("lng", TableInfo.Column("lng", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // This set is empty because user_places has no parents. Its child table is
        // user_place_helpers.
        val _foreignKeysUserPlaces: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserPlaces: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserPlaces: TableInfo = TableInfo("user_places", _columnsUserPlaces,
            _foreignKeysUserPlaces, _indicesUserPlaces)
        val _existingUserPlaces: TableInfo = read(connection, "user_places")
        if (!_infoUserPlaces.equals(_existingUserPlaces)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_places(com.zenvalio.shared.features.maps.data.local.entities.UserPlaceEntity).
              | Expected:
              |""".trimMargin() + _infoUserPlaces + """
              |
              | Found:
              |""".trimMargin() + _existingUserPlaces)
        }
        val _columnsUserPlaceHelpers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserPlaceHelpers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPlaceHelpers.put("user_id", TableInfo.Column("user_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPlaceHelpers.put("trip_id", TableInfo.Column("trip_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPlaceHelpers.put("place_id", TableInfo.Column("place_id", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // user_place_id is NOT NULL and is the only constrained column, so every helper must name
        // an existing user place.
        _columnsUserPlaceHelpers.put("user_place_id", TableInfo.Column("user_place_id", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserPlaceHelpers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The child column user_place_id maps to the parent column id in user_places.
        _foreignKeysUserPlaceHelpers.add(TableInfo.ForeignKey("user_places", "CASCADE", "NO ACTION",
            listOf("user_place_id"), listOf("id")))
        val _indicesUserPlaceHelpers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUserPlaceHelpers.add(TableInfo.Index("index_user_id_on_user_place_helpers", false,
            listOf("user_id"), listOf("ASC")))
        _indicesUserPlaceHelpers.add(TableInfo.Index("index_trip_id_on_user_place_helpers", false,
            listOf("trip_id"), listOf("ASC")))
        _indicesUserPlaceHelpers.add(TableInfo.Index("index_place_id_on_user_place_helpers", false,
            listOf("place_id"), listOf("ASC")))
        // Column and order lists are compared element by element, so the order user_id, trip_id,
        // place_id matters, and so does one "ASC" per column.
        _indicesUserPlaceHelpers.add(TableInfo.Index("index_user_place_user_trip_place", false,
            listOf("user_id", "trip_id", "place_id"), listOf("ASC", "ASC", "ASC")))
        val _infoUserPlaceHelpers: TableInfo = TableInfo("user_place_helpers",
            _columnsUserPlaceHelpers, _foreignKeysUserPlaceHelpers, _indicesUserPlaceHelpers)
        val _existingUserPlaceHelpers: TableInfo = read(connection, "user_place_helpers")
        if (!_infoUserPlaceHelpers.equals(_existingUserPlaceHelpers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_place_helpers(com.zenvalio.shared.features.maps.data.local.entities.UserPlaceHelperEntity).
              | Expected:
              |""".trimMargin() + _infoUserPlaceHelpers + """
              |
              | Found:
              |""".trimMargin() + _existingUserPlaceHelpers)
        }
        val _columnsFootprintCoordinateHelpers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The TEXT id at position 1 is the key. footprint_coordinate_id below is NOT NULL but not
        // part of the key.
        _columnsFootprintCoordinateHelpers.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinateHelpers.put("user_id", TableInfo.Column("user_id", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinateHelpers.put("trip_id", TableInfo.Column("trip_id", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinateHelpers.put("place_id", TableInfo.Column("place_id", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsFootprintCoordinateHelpers.put("footprint_coordinate_id",
            TableInfo.Column("footprint_coordinate_id", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysFootprintCoordinateHelpers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The child column footprint_coordinate_id maps to footprint_coordinates.footprint_id, the
        // primary key of that table.
        _foreignKeysFootprintCoordinateHelpers.add(TableInfo.ForeignKey("footprint_coordinates",
            "CASCADE", "NO ACTION", listOf("footprint_coordinate_id"), listOf("footprint_id")))
        // Unlike user_place_helpers, this table also constrains user_id and trip_id with CASCADE.
        _foreignKeysFootprintCoordinateHelpers.add(TableInfo.ForeignKey("users", "CASCADE",
            "NO ACTION", listOf("user_id"), listOf("user_id")))
        _foreignKeysFootprintCoordinateHelpers.add(TableInfo.ForeignKey("trips", "CASCADE",
            "NO ACTION", listOf("trip_id"), listOf("trip_id")))
        val _indicesFootprintCoordinateHelpers: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesFootprintCoordinateHelpers.add(TableInfo.Index("index_user_id_on_footprint_coordinate_helpers",
            false, listOf("user_id"), listOf("ASC")))
        _indicesFootprintCoordinateHelpers.add(TableInfo.Index("index_trip_id_on_footprint_coordinate_helpers",
            false, listOf("trip_id"), listOf("ASC")))
        _indicesFootprintCoordinateHelpers.add(TableInfo.Index("index_place_id_on_footprint_coordinate_helpers",
            false, listOf("place_id"), listOf("ASC")))
        _indicesFootprintCoordinateHelpers.add(TableInfo.Index("index_user_trip_place", false,
            listOf("user_id", "trip_id", "place_id"), listOf("ASC", "ASC", "ASC")))
        val _infoFootprintCoordinateHelpers: TableInfo = TableInfo("footprint_coordinate_helpers",
            _columnsFootprintCoordinateHelpers, _foreignKeysFootprintCoordinateHelpers,
            _indicesFootprintCoordinateHelpers)
        val _existingFootprintCoordinateHelpers: TableInfo = read(connection,
            "footprint_coordinate_helpers")
        if (!_infoFootprintCoordinateHelpers.equals(_existingFootprintCoordinateHelpers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |footprint_coordinate_helpers(com.zenvalio.shared.features.footprint.data.local.entities.FootprintCoordinateHelperEntity).
              | Expected:
              |""".trimMargin() + _infoFootprintCoordinateHelpers + """
              |
              | Found:
              |""".trimMargin() + _existingFootprintCoordinateHelpers)
        }
        val _columnsMapRoutePathTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The route id is TEXT at position 1, and polyline is NOT NULL.
        _columnsMapRoutePathTable.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMapRoutePathTable.put("polyline", TableInfo.Column("polyline", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMapRoutePathTable.put("transport", TableInfo.Column("transport", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMapRoutePathTable.put("planned", TableInfo.Column("planned", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty because map_route_path_table declares no foreign keys and no
        // indices.
        val _foreignKeysMapRoutePathTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMapRoutePathTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoMapRoutePathTable: TableInfo = TableInfo("map_route_path_table",
            _columnsMapRoutePathTable, _foreignKeysMapRoutePathTable, _indicesMapRoutePathTable)
        val _existingMapRoutePathTable: TableInfo = read(connection, "map_route_path_table")
        if (!_infoMapRoutePathTable.equals(_existingMapRoutePathTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |map_route_path_table(com.zenvalio.shared.features.maps.data.local.entities.MapRoutePathEntity).
              | Expected:
              |""".trimMargin() + _infoMapRoutePathTable + """
              |
              | Found:
              |""".trimMargin() + _existingMapRoutePathTable)
        }
        val _columnsMapRouteJoinWithTripAndUserHelperTable: MutableMap<String, TableInfo.Column> =
            mutableMapOf()
        // The join row has its own TEXT id at position 1, and map_route_id below is NOT NULL but
        // not part of the key.
        _columnsMapRouteJoinWithTripAndUserHelperTable.put("id", TableInfo.Column("id", "TEXT", true,
            1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMapRouteJoinWithTripAndUserHelperTable.put("trip_id", TableInfo.Column("trip_id",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMapRouteJoinWithTripAndUserHelperTable.put("user_id", TableInfo.Column("user_id",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMapRouteJoinWithTripAndUserHelperTable.put("place_id", TableInfo.Column("place_id",
            "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // map_route_id is the one NOT NULL link column, so every join row must name a route.
        _columnsMapRouteJoinWithTripAndUserHelperTable.put("map_route_id", TableInfo.Column("map_route_id",
            "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMapRouteJoinWithTripAndUserHelperTable: MutableSet<TableInfo.ForeignKey> =
            mutableSetOf()
        // Both actions are NO ACTION here, unlike every other foreign key in this schema. Changing
        // either action means changing the CREATE statement, this description and the stored
        // tables together.
        _foreignKeysMapRouteJoinWithTripAndUserHelperTable.add(TableInfo.ForeignKey("map_route_path_table",
            "NO ACTION", "NO ACTION", listOf("map_route_id"), listOf("id")))
        _foreignKeysMapRouteJoinWithTripAndUserHelperTable.add(TableInfo.ForeignKey("users",
            "NO ACTION", "NO ACTION", listOf("user_id"), listOf("user_id")))
        _foreignKeysMapRouteJoinWithTripAndUserHelperTable.add(TableInfo.ForeignKey("trips",
            "NO ACTION", "NO ACTION", listOf("trip_id"), listOf("trip_id")))
        // No indices are declared, so the set is empty, and the live table must have no CREATE
        // INDEX on it.
        val _indicesMapRouteJoinWithTripAndUserHelperTable: MutableSet<TableInfo.Index> =
            mutableSetOf()
        val _infoMapRouteJoinWithTripAndUserHelperTable: TableInfo =
            TableInfo("map_route_join_with_trip_and_user_helper_table",
            _columnsMapRouteJoinWithTripAndUserHelperTable,
            _foreignKeysMapRouteJoinWithTripAndUserHelperTable,
            _indicesMapRouteJoinWithTripAndUserHelperTable)
        val _existingMapRouteJoinWithTripAndUserHelperTable: TableInfo =
            read(connection, "map_route_join_with_trip_and_user_helper_table")
        if (!_infoMapRouteJoinWithTripAndUserHelperTable.equals(_existingMapRouteJoinWithTripAndUserHelperTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |map_route_join_with_trip_and_user_helper_table(com.zenvalio.shared.features.maps.data.local.entities.MapRouteJoinWithTripAndUserHelperEntity).
              | Expected:
              |""".trimMargin() + _infoMapRouteJoinWithTripAndUserHelperTable + """
              |
              | Found:
              |""".trimMargin() + _existingMapRouteJoinWithTripAndUserHelperTable)
        }
        val _columnsUserStatsTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // id is the only column in the key and is also the foreign key column.
        _columnsUserStatsTable.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatsTable.put("stats_json", TableInfo.Column("stats_json", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserStatsTable.put("country_codes", TableInfo.Column("country_codes", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserStatsTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The child column id maps to the parent column user_id, so the column names differ across
        // the link.
        _foreignKeysUserStatsTable.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("id"), listOf("user_id")))
        val _indicesUserStatsTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserStatsTable: TableInfo = TableInfo("user_stats_table", _columnsUserStatsTable,
            _foreignKeysUserStatsTable, _indicesUserStatsTable)
        val _existingUserStatsTable: TableInfo = read(connection, "user_stats_table")
        if (!_infoUserStatsTable.equals(_existingUserStatsTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_stats_table(com.zenvalio.shared.features.maps.data.local.entities.UserStatsEntity).
              | Expected:
              |""".trimMargin() + _infoUserStatsTable + """
              |
              | Found:
              |""".trimMargin() + _existingUserStatsTable)
        }
        val _columnsUserSettingsTable: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // user_id is the single key column at position 1, which gives one settings row per user.
        _columnsUserSettingsTable.put("user_id", TableInfo.Column("user_id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserSettingsTable.put("plot_polylines", TableInfo.Column("plot_polylines", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserSettingsTable: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The settings row cascades from users, so deleting a user removes its settings.
        _foreignKeysUserSettingsTable.add(TableInfo.ForeignKey("users", "CASCADE", "NO ACTION",
            listOf("user_id"), listOf("user_id")))
        val _indicesUserSettingsTable: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserSettingsTable: TableInfo = TableInfo("user_settings_table",
            _columnsUserSettingsTable, _foreignKeysUserSettingsTable, _indicesUserSettingsTable)
        val _existingUserSettingsTable: TableInfo = read(connection, "user_settings_table")
        if (!_infoUserSettingsTable.equals(_existingUserSettingsTable)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |user_settings_table(com.zenvalio.shared.features.user.data.local.entities.UserSettingsEntity).
              | Expected:
              |""".trimMargin() + _infoUserSettingsTable + """
              |
              | Found:
              |""".trimMargin() + _existingUserSettingsTable)
        }
        // This is reached only when all 32 comparisons succeed. A valid result carries a null
        // message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * Lists the 32 tables that observers can watch. A write to a table left out here would notify no
   * observer.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // This map is empty because no table here is an FTS table with a separate content table.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // This map is empty because the database declares no views. A view would need its base tables
    // listed here to notify its observers.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "calendar_trips", "footprints",
        "selected_place", "attachment_assets", "blocked_users", "comments", "direct_messages",
        "follow_users", "footprint_coordinates", "likes", "notifications", "suggested_users",
        "tracker", "trips", "users", "user_to_footprints", "user_trips", "footprint_drafts",
        "feed_to_footprints", "trip_to_footprints", "user_logged_in_table",
        "direct_messages_to_user_helper", "calendar_trip_footprints", "seen_meta",
        "seen_user_cross_ref", "user_places", "user_place_helpers", "footprint_coordinate_helpers",
        "map_route_path_table", "map_route_join_with_trip_and_user_helper_table",
        "user_stats_table", "user_settings_table")
  }

  /**
   * Deletes every row from the 32 tables but keeps their structure and room_master_table. Passing
   * true makes Room defer foreign key checks to the end of its transaction. For example, trips is
   * emptied before map_route_join_with_trip_and_user_helper_table, and the NO ACTION reference in
   * between is checked only at commit, when both tables are already empty.
   */
  public override fun clearAllTables() {
    // The table order repeats the creation order. Because checks are deferred, the order does not
    // have to put children before parents.
    super.performClear(true, "calendar_trips", "footprints", "selected_place", "attachment_assets",
        "blocked_users", "comments", "direct_messages", "follow_users", "footprint_coordinates",
        "likes", "notifications", "suggested_users", "tracker", "trips", "users",
        "user_to_footprints", "user_trips", "footprint_drafts", "feed_to_footprints",
        "trip_to_footprints", "user_logged_in_table", "direct_messages_to_user_helper",
        "calendar_trip_footprints", "seen_meta", "seen_user_cross_ref", "user_places",
        "user_place_helpers", "footprint_coordinate_helpers", "map_route_path_table",
        "map_route_join_with_trip_and_user_helper_table", "user_stats_table", "user_settings_table")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation asks for. When the
   * database is built, Room checks the converters added on the builder against these lists: a
   * listed class with no supplied instance is an error, and so is a supplied converter that no
   * list names. The key is the accessor's interface type, while the list comes from the
   * implementation built in the matching lazy.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Tokenizer::class is paired with CalendarTripDaoImpl's list, the same pairing that
    // tokenizerLazy uses.
    _typeConvertersMap.put(Tokenizer::class, CalendarTripDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(LocalCache::class, SelectedPlaceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FeedFootprintDao::class, FeedFootprintDaoImpl.getRequiredConverters())
    // LikeDao is paired with FootprintCoordinateDaoImpl here, and RemoteSource with LikeDaoImpl
    // below, mirroring likeDaoLazy and remoteSourceLazy.
    _typeConvertersMap.put(LikeDao::class, FootprintCoordinateDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(FootprintDao::class, FootprintDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(FootprintDraftDao::class, FootprintDraftDao2.getRequiredConverters())
    _typeConvertersMap.put(SeenMetaDao::class, SeenMetaDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(AccountStore::class, SeenUserDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(FootprintSeenWithDetailsDao::class, SeenFootprintDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(RemoteSource::class, LikeDaoImpl.getRequiredConverters())
    // SelectedPlaceQueries takes UserPlaceDaoImpl's list, and the next entry gives
    // UserPlaceQueries MapRouteDaoImpl's list, as in the lazy fields.
    _typeConvertersMap.put(SelectedPlaceQueries::class, UserPlaceDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(UserPlaceQueries::class, MapRouteDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class, NotificationDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(TripDao::class, TripDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(TripFootprintDao::class, TripFootprintDaoImpl.getRequiredConverters())
    // KeyedEntityDao takes UserDao_Impl's list, matching keyedEntityDaoLazy.
    _typeConvertersMap.put(KeyedEntityDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserFootprintDao::class, UserFootprintDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(UserStatsDao::class, UserStatsDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(Analytics::class, UserTripRelationDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(Notifier::class, UserSettingsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Returns an empty set, so Room needs no AutoMigrationSpec instances on the builder, and
   * createAutoMigrations receives nothing it would use.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns seven Migration objects built with no-argument constructors, and the spec map is never
   * read. Room files migrations by the start and end versions each object reports, so list order
   * does not decide which runs first. Room walks from the file's version toward 18, and a
   * migration added on the builder for the same start and end versions is used instead of the one
   * here.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    // Room reads each object's startVersion and endVersion. Those values, not the class name,
    // decide where the migration applies.
    _autoMigrations.add(Migration1To2())
    _autoMigrations.add(Migration2To3())
    _autoMigrations.add(Migration4To5())
    _autoMigrations.add(Migration5To7())
    _autoMigrations.add(Migration7To8())
    _autoMigrations.add(Migration9To10())
    _autoMigrations.add(Migration12To13())
    return _autoMigrations
  }

  /**
   * Reading value runs the DAO constructor on the caller's thread the first time, and any
   * exception it throws surfaces from this call.
   */
  public override fun tokenizer(): Tokenizer = tokenizerLazy.value

  public override fun localCache(): LocalCache = localCacheLazy.value

  public override fun feedFootprintDao(): FeedFootprintDao = feedFootprintDaoLazy.value

  /**
   * The result is the FootprintCoordinateDaoImpl held in likeDaoLazy, returned through the LikeDao
   * interface.
   */
  public override fun likeDao(): LikeDao = likeDaoLazy.value

  public override fun footprintDao(): FootprintDao = footprintDaoLazy.value

  public override fun footprintDraftDao(): FootprintDraftDao = footprintDraftDaoLazy.value

  public override fun seenMetaDao(): SeenMetaDao = seenMetaDaoLazy.value

  /**
   * The result is a SeenUserDaoImpl returned as AccountStore.
   */
  public override fun accountStore(): AccountStore = accountStoreLazy.value

  public override fun footprintSeenWithDetailsDao(): FootprintSeenWithDetailsDao = footprintSeenWithDetailsDaoLazy.value

  /**
   * The result is the LikeDaoImpl held in remoteSourceLazy, returned as RemoteSource.
   */
  public override fun remoteSource(): RemoteSource = remoteSourceLazy.value

  /**
   * The result is a UserPlaceDaoImpl returned as SelectedPlaceQueries.
   */
  public override fun selectedPlaceQueries(): SelectedPlaceQueries = selectedPlaceQueriesLazy.value

  /**
   * The result is a MapRouteDaoImpl returned as UserPlaceQueries.
   */
  public override fun userPlaceQueries(): UserPlaceQueries = userPlaceQueriesLazy.value

  public override fun notificationDao(): NotificationDao = notificationDaoLazy.value

  public override fun tripDao(): TripDao = tripDaoLazy.value

  public override fun tripFootprintDao(): TripFootprintDao = tripFootprintDaoLazy.value

  /**
   * The result is a UserDao_Impl returned as KeyedEntityDao.
   */
  public override fun keyedEntityDao(): KeyedEntityDao = keyedEntityDaoLazy.value

  public override fun userFootprintDao(): UserFootprintDao = userFootprintDaoLazy.value

  public override fun userStatsDao(): UserStatsDao = userStatsDaoLazy.value

  /**
   * The result is a UserTripRelationDaoImpl returned as Analytics.
   */
  public override fun analytics(): Analytics = analyticsLazy.value

  /**
   * The result is a UserSettingsDao_Impl returned as Notifier. This is the last of the 20
   * accessors, each backed by one lazy field and one converter entry.
   */
  public override fun notifier(): Notifier = notifierLazy.value
}
