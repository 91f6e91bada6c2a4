/*
 * Moves a Room database from schema version 1 to version 2 over one SQLite connection. migrate
 * first creates a set of tables and indexes, each skipped if something of that name already
 * exists. It then rebuilds trips, calendar_trips, calendar_trip_footprints, footprints and
 * selected_place. Each rebuild creates a `_new_` table, copies rows across under renamed columns,
 * drops the old table and renames the copy into its place. Foreign key checks run after the trips,
 * calendar_trips and footprints rebuilds. The helper in schemaHelper gets the last call, through
 * onPostMigrate, once every table has its final form.
 */
package app.database.migrations

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.foreignKeyCheck
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.migration.SchemaHelperImpl

/**
 * Room runs migrate on this object when it opens a database whose stored version is 1 and whose
 * target version is 2.
 */
class Migration1To2: Migration(1, 2) {

	/**
	 * Typed as AutoMigrationSpec, so only its hook methods are reachable here. It is created once
	 * per Migration1To2 instance and used only as the final step of migrate.
	 */
	private val schemaHelper: AutoMigrationSpec = SchemaHelperImpl()


	/**
	 * Statements run strictly in order on the one connection. An exception from any execSQL or
	 * foreignKeyCheck call ends the method, and no later statement runs.
	 */
	override fun migrate(connection: SQLiteConnection) {
		// Because of IF NOT EXISTS, an existing attachment_assets table is kept as it is, even
		// with other columns. The foreign key names `footprints` by name, and SQLite does not need
		// that table to exist at CREATE time, so the key resolves to whatever table holds that
		// name when rows are written.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `attachment_assets` (`filename` TEXT NOT NULL, `footprint_id` TEXT, `caption` TEXT, `lat` REAL, `lng` REAL, `timestamp` INTEGER, `isPreparing` INTEGER, `isAdmin` INTEGER, `isPrivate` INTEGER, `comments_disabled` INTEGER, `ratio` REAL NOT NULL, `comments_total` INTEGER NOT NULL, `playback_position` INTEGER NOT NULL, `uploaded_chunks` INTEGER NOT NULL, `first_chunk_timestamp` INTEGER NOT NULL, `uploaded_timestamp` INTEGER NOT NULL, `online` INTEGER NOT NULL, `type` TEXT NOT NULL, `uri` TEXT, `file_path_prepared` TEXT, `gpx_distance` TEXT, `gpx_duration` TEXT, `gpx_elevation_gain` TEXT, `gpx_max_altitude` TEXT, `sizes_m_s_url` TEXT, `sizes_l_url` TEXT, `sizes_origin_url` TEXT, PRIMARY KEY(`filename`), FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		// IF NOT EXISTS compares index names only, so an existing index with this name, on any
		// table, means nothing new is created.
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_attachment_assets` ON `attachment_assets` (`footprint_id`)")
		// The composite key allows each (user_id, blocked_user_id) pair only once. Only user_id is
		// tied to users, so with foreign keys enforced, deleting a user removes the rows where
		// that user blocked someone, not the rows where they were blocked.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_users` (`user_id` TEXT NOT NULL, `blocked_user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`, `blocked_user_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		// parent_id points back into comments, so with foreign keys enforced, deleting a comment
		// cascades to its replies and then to theirs. A NULL parent_id is never checked.
		// footprint_id falls back to '' only when an insert leaves that column out.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `comments` (`comment_id` TEXT NOT NULL, `text` TEXT NOT NULL, `date` TEXT NOT NULL, `user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL, `updated_At` TEXT, `parent_id` TEXT, `attachment_url` TEXT, `attachment_filename` TEXT, `attachment_is_video` INTEGER NOT NULL, `img_filename` TEXT, PRIMARY KEY(`comment_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`parent_id`) REFERENCES `comments`(`comment_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_comments` ON `comments` (`footprint_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_comments` ON `comments` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_parent_id_on_comments` ON `comments` (`parent_id`)")
		// AUTOINCREMENT keeps direct_message_id rising past any id ever used, so a deleted
		// message's id is not given out again. id_api has its own index but no uniqueness, so two
		// rows can share it.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `direct_messages` (`direct_message_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id_api` INTEGER NOT NULL, `text` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `show_date` INTEGER NOT NULL, `self` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `status` INTEGER NOT NULL, `user_id` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_direct_messages` ON `direct_messages` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_id_api_on_direct_messages` ON `direct_messages` (`id_api`)")
		// There are no foreign keys here, so follow rows can name users absent from users and
		// outlive a user's deletion. The composite key still rejects a repeated pair.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `follow_users` (`followed_user_id` TEXT NOT NULL, `following_user_id` TEXT NOT NULL, `tagline` TEXT, `confirmed` INTEGER NOT NULL, PRIMARY KEY(`followed_user_id`, `following_user_id`))")
		// Rows are keyed only by the generated id, so the same lat, lng and name can be stored
		// more than once, and no other table's deletes reach this one.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `user_coordinates` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `name` TEXT NOT NULL, `icon` TEXT, `is_planned` INTEGER NOT NULL, `updated_on` INTEGER NOT NULL)")
		// With foreign keys enforced, deleting either the user or the footprint removes the like.
		// footprint_id may be NULL, and such a like is bound only to its user.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `likes` (`like_id` TEXT NOT NULL, `updated_on` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `footprint_id` TEXT, PRIMARY KEY(`like_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_likes` ON `likes` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_likes` ON `likes` (`footprint_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_like_id_on_likes` ON `likes` (`like_id`)")
		// Each link_ column may be NULL, and a NULL link is never checked. A set link ties the
		// notification to that user, trip, footprint or attachment, and deleting that row cascades
		// here. link_attachment_id matches attachment_assets.filename, the key created at the top
		// of this method.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`newsId` TEXT NOT NULL, `date` TEXT, `text` TEXT, `icon` TEXT, `is_new` INTEGER NOT NULL, `sticky` INTEGER NOT NULL, `picture_type` TEXT, `picture_url` TEXT, `link_trip_id` TEXT, `link_footprint_id` TEXT, `link_attachment_id` TEXT, `updated_on` INTEGER NOT NULL, `link_user_id` TEXT, `link_type` INTEGER NOT NULL, `link_url` TEXT, PRIMARY KEY(`newsId`), FOREIGN KEY(`link_user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`link_trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`link_footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`link_attachment_id`) REFERENCES `attachment_assets`(`filename`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_notifications` ON `notifications` (`link_user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_notifications` ON `notifications` (`link_trip_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_notifications` ON `notifications` (`link_footprint_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_attachment_id_on_notifications` ON `notifications` (`link_attachment_id`)")
		// user_id is indexed but not unique, so one user can appear in several rows, each with its
		// own generated id.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `suggested_users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `updated_on` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_suggested_users` ON `suggested_users` (`user_id`)")
		// user_id and trip_id are both nullable, and a point with both NULL is never removed by a
		// cascade. lat, lng, time, speed, altitude and xAcc are NOT NULL, while yAcc may be NULL.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `tracker` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `trip_id` TEXT, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `time` INTEGER NOT NULL, `speed` INTEGER NOT NULL, `altitude` INTEGER NOT NULL, `xAcc` INTEGER NOT NULL, `yAcc` INTEGER, `transport` TEXT, `upload_date` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_tracker` ON `tracker` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_tracker` ON `tracker` (`trip_id`)")
		// foreignKeyCheck on trips further down looks up user_id values in this table. Any copied
		// trip with a non-NULL user_id that has no row here makes that check throw.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`user_id` TEXT NOT NULL, `email` TEXT, `name` TEXT, `profile_url` TEXT, `following_state` INTEGER, `follower_state` INTEGER, `followers_total` TEXT, `following_total` TEXT, `countries` TEXT, `stats_trips` TEXT, `stats_likes` TEXT, `stats_bookmarks` TEXT, `stats_views` TEXT, `stats_footprints` TEXT, `website` TEXT, `homebase` TEXT, `bio` TEXT, `tagline` TEXT, `verified` INTEGER, `premium` INTEGER, `muted` INTEGER, `user_request_finished` INTEGER, `shortest_name` TEXT, `user_image_sizes_m_s_url` TEXT, `user_image_sizes_l_url` TEXT, `user_image_sizes_origin_url` TEXT, PRIMARY KEY(`user_id`))")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_users` ON `users` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_name_on_users` ON `users` (`name`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_shortest_name_on_users` ON `users` (`shortest_name`)")
		// A join table with a generated id and no uniqueness on the pair, so the same user and
		// footprint can be linked more than once. With foreign keys enforced, deleting either side
		// removes the link.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `user_to_footprints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_user_to_footprints` ON `user_to_footprints` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_user_to_footprints` ON `user_to_footprints` (`footprint_id`)")
		// Same shape as user_to_footprints, but linking users to trips. Both sides cascade on
		// delete, and duplicate pairs are allowed.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `user_trips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_user_to_trips` ON `user_trips` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_user_to_trips` ON `user_trips` (`trip_id`)")
		// Every column from footprint_id to map_name repeats the rebuilt footprints table below,
		// in the same order and with the same types. In front come id as the key, then
		// upload_error, sync_stats, upload_progress and the two manual flags. There are no foreign
		// keys, so drafts stay when their trip, user or footprint is deleted.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `footprint_drafts` (`id` TEXT NOT NULL, `upload_error` TEXT, `sync_stats` INTEGER, `upload_progress` REAL NOT NULL, `manual_date_time_flag` INTEGER, `manual_location_flag` INTEGER, `footprint_id` TEXT NOT NULL DEFAULT '', `dateLocal` TEXT, `name` TEXT NOT NULL, `textDirection` TEXT, `ixsatia` INTEGER NOT NULL, `is_planned` INTEGER NOT NULL, `next` TEXT, `prev` TEXT, `text` TEXT, `text_private` TEXT, `trip_id` TEXT, `trip_name` TEXT, `user_id` TEXT, `users` TEXT, `offline` INTEGER, `lat` REAL, `lng` REAL, `date_string` TEXT, `date_utc` TEXT, `day` TEXT, `progress` REAL, `seens` TEXT, `placemark` TEXT, `privacy` TEXT, `is_archived` INTEGER, `private_link_secret` TEXT, `hide_on_map` INTEGER, `weather_icon` TEXT, `weather_temp` TEXT, `altitude` INTEGER, `location` TEXT, `is_liked` INTEGER, `is_bookmarked` INTEGER, `likes_count` INTEGER, `comments_count` INTEGER, `are_comments_disabled` INTEGER, `date_full_day` INTEGER, `latest_comments` TEXT, `push_off` INTEGER, `translate` INTEGER, `translation` TEXT, `admin` INTEGER, `map_id` TEXT, `map_name` TEXT, PRIMARY KEY(`id`))")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_footprint_drafts` ON `footprint_drafts` (`trip_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_footprint_drafts` ON `footprint_drafts` (`user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_footprint_drafts` ON `footprint_drafts` (`footprint_id`)")
		// Only footprint_id and trip_id are foreign keys. user_id has no link to users, so
		// deleting a user leaves these rows in place.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `feed_to_footprints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `footprint_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_feed_to_footprints` ON `feed_to_footprints` (`footprint_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_feed_to_footprints` ON `feed_to_footprints` (`trip_id`)")
		connection.execSQL("CREATE TABLE IF NOT EXISTS `trip_to_footprints` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `footprint_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, FOREIGN KEY(`footprint_id`) REFERENCES `footprints`(`footprint_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_trip_to_footprints` ON `trip_to_footprints` (`footprint_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_trip_to_footprints` ON `trip_to_footprints` (`trip_id`)")
		// Keyed by user_id, so a user can appear here at most once. With foreign keys enforced,
		// deleting that user from users clears the row.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `user_logged_in_table` (`user_id` TEXT NOT NULL, PRIMARY KEY(`user_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		// Links one direct message to a sender and a receiver. The three-column key rejects a
		// repeat of the same triple, and deleting the message or either user removes the link.
		connection.execSQL("CREATE TABLE IF NOT EXISTS `direct_messages_to_user_helper` (`direct_message_id` INTEGER NOT NULL, `from_user_id` TEXT NOT NULL, `to_user_id` TEXT NOT NULL, PRIMARY KEY(`direct_message_id`, `from_user_id`, `to_user_id`), FOREIGN KEY(`direct_message_id`) REFERENCES `direct_messages`(`direct_message_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`from_user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`to_user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_direct_message_id_on_direct_messages_to_user_helper` ON `direct_messages_to_user_helper` (`direct_message_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_direct_message_from_user_id_on_direct_messages_to_user_helper` ON `direct_messages_to_user_helper` (`from_user_id`)")
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_direct_message_to_user_id_on_direct_messages_to_user_helper` ON `direct_messages_to_user_helper` (`to_user_id`)")

		// ### Trips  ###
		connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_trips` (`trip_id` TEXT NOT NULL, `user_id` TEXT, `users` TEXT, `name` TEXT, `subline` TEXT, `description` TEXT, `description_default` TEXT, `sort_date` TEXT, `date_range` TEXT, `start_date` TEXT, `end_date` TEXT, `privacy` TEXT, `stats_footprints` TEXT, `stats_countries` TEXT, `stats_days` TEXT, `stats_photos` TEXT, `stats_videos` TEXT, `stats_distance` TEXT, `stats_distance_unit` TEXT, `stats_flags` TEXT, `picture` TEXT, `private_link_secret` TEXT, `footprints_online` INTEGER, `route` INTEGER, `count_days` INTEGER, `comments_disabled` INTEGER, `current` INTEGER, `is_bookmarked` INTEGER, `is_archived` INTEGER, `is_editor_choice` INTEGER, `stats_transport` TEXT, `trip_categories` TEXT, `footprints_count` INTEGER, PRIMARY KEY(`trip_id`), FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )".trimIndent())

		// Columns map by position. `id` becomes `trip_id`, `userId` becomes `user_id`,
		// `bookmarked` becomes `is_bookmarked`, and `isEditorsChoice` becomes `is_editor_choice`.
		// `trip_categories` and `footprints_count` are not listed and have no default, so every
		// copied trip gets NULL in both. An old row with a NULL `id` fails the insert, since
		// `trip_id` is NOT NULL.
		connection.execSQL("INSERT INTO `_new_trips` (`trip_id`,`user_id`,`users`,`name`,`subline`,`description`,`description_default`,`sort_date`,`date_range`,`start_date`,`end_date`,`privacy`,`stats_footprints`,`stats_countries`,`stats_days`,`stats_photos`,`stats_videos`,`stats_distance`,`stats_distance_unit`,`stats_flags`,`picture`,`private_link_secret`,`footprints_online`,`route`,`count_days`,`comments_disabled`,`current`,`is_bookmarked`,`is_archived`,`is_editor_choice`,`stats_transport`) SELECT `id`,`userId`,`users`,`name`,`subline`,`description`,`descriptionDefault`,`sortDate`,`dateRange`,`startDate`,`endDate`,`privacy`,`statsFootprints`,`statsCountries`,`statsDays`,`statsPhotos`,`statsVideos`,`statsDistance`,`statsDistanceUnit`,`statsFlags`,`picture`,`privateLinkSecret`,`footprintsOnline`,`route`,`countDays`,`commentsDisabled`,`current`,`bookmarked`,`isArchived`,`isEditorsChoice`,`statsTransport` FROM `trips`".trimIndent())

		// Dropping the table also drops its indexes, so from here on the trip rows exist only in
		// `_new_trips`.
		connection.execSQL("DROP TABLE `trips`".trimIndent())
		// Tables whose foreign keys name `trips` refer to it by name, so they resolve to this
		// table once it carries that name. These include notifications, tracker and the
		// calendar_trips rebuilt below.
		connection.execSQL("ALTER TABLE `_new_trips` RENAME TO `trips`".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_id_on_trips` ON `trips` (`trip_id`)".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_trips` ON `trips` (`user_id`)".trimIndent())

		// Room's helper runs SQLite's foreign key check on trips and throws if any row fails,
		// which ends the migration. Rows whose user_id is NULL are never reported.
		foreignKeyCheck(connection, "trips")


		// ### CalendarTrips ###
		connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_calendar_trips` (`calendar_trip_id` TEXT NOT NULL, `trip_id` TEXT NOT NULL, `calendarStartDate` TEXT NOT NULL, `calendarEndDate` TEXT, PRIMARY KEY(`calendar_trip_id`), FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE )".trimIndent())
		// `id` becomes `calendar_trip_id` and `tripId` becomes `trip_id`. A NULL in `id`, `tripId`
		// or `calendarStartDate` fails the insert, because those target columns are NOT NULL.
		connection.execSQL("INSERT INTO `_new_calendar_trips` (`calendar_trip_id`,`trip_id`,`calendarStartDate`,`calendarEndDate`) SELECT `id`,`tripId`,`calendarStartDate`,`calendarEndDate` FROM `calendar_trips`".trimIndent())
		connection.execSQL("DROP TABLE `calendar_trips`".trimIndent())
		connection.execSQL("ALTER TABLE `_new_calendar_trips` RENAME TO `calendar_trips`".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_calendar_trips` ON `calendar_trips` (`trip_id`)".trimIndent())
		// This runs after the trips rebuild, so each calendar trip must point at a trip_id that
		// made it into the new trips table, or the check throws.
		foreignKeyCheck(connection, "calendar_trips")

		// ### CalendarTripFootprints ###
		connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_calendar_trip_footprints` (`calendar_trip_id` TEXT NOT NULL, `footprint_id` TEXT NOT NULL, PRIMARY KEY(`calendar_trip_id`, `footprint_id`))".trimIndent())
		// The pair is the primary key and neither column may be NULL. A duplicate (calendarTripId,
		// footprintId) pair, or a NULL in either old column, makes this insert fail. The table has
		// no foreign keys, and no check follows this rebuild.
		connection.execSQL("INSERT INTO `_new_calendar_trip_footprints` (`calendar_trip_id`,`footprint_id`) SELECT `calendarTripId`,`footprintId` FROM `calendar_trip_footprints`".trimIndent())
		connection.execSQL("DROP TABLE `calendar_trip_footprints`".trimIndent())
		connection.execSQL("ALTER TABLE `_new_calendar_trip_footprints` RENAME TO `calendar_trip_footprints`".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_calendar_trip_id_on_calendar_trip_footprints` ON `calendar_trip_footprints` (`calendar_trip_id`)".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_footprint_id_on_calendar_trip_footprints` ON `calendar_trip_footprints` (`footprint_id`)".trimIndent())

		// ### Footprints ###
		connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_footprints` (`footprint_id` TEXT NOT NULL DEFAULT '', `dateLocal` TEXT, `name` TEXT NOT NULL, `textDirection` TEXT, `ixsatia` INTEGER NOT NULL, `is_planned` INTEGER NOT NULL, `next` TEXT, `prev` TEXT, `text` TEXT, `text_private` TEXT, `trip_id` TEXT, `trip_name` TEXT, `user_id` TEXT, `users` TEXT, `offline` INTEGER, `lat` REAL, `lng` REAL, `date_string` TEXT, `date_utc` TEXT, `day` TEXT, `progress` REAL, `seens` TEXT, `placemark` TEXT, `privacy` TEXT, `is_archived` INTEGER, `private_link_secret` TEXT, `hide_on_map` INTEGER, `weather_icon` TEXT, `weather_temp` TEXT, `altitude` INTEGER, `location` TEXT, `is_liked` INTEGER, `is_bookmarked` INTEGER, `likes_count` INTEGER, `comments_count` INTEGER, `are_comments_disabled` INTEGER, `date_full_day` INTEGER, `latest_comments` TEXT, `push_off` INTEGER, `translate` INTEGER, `translation` TEXT, `admin` INTEGER, `map_id` TEXT, `map_name` TEXT, PRIMARY KEY(`footprint_id`), FOREIGN KEY(`trip_id`) REFERENCES `trips`(`trip_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`user_id`) REFERENCES `users`(`user_id`) ON UPDATE NO ACTION ON DELETE CASCADE )".trimIndent())

		// Only five columns are carried over, so every other column of the copied footprints is
		// NULL, including `trip_id` and `user_id`. The DEFAULT '' on `footprint_id` applies only
		// when the column is omitted, so an old row with a NULL `id` still fails the insert. The
		// same holds for NULL `name`, `ixsatia` or `planned`, since those target columns are
		// NOT NULL.
		connection.execSQL("INSERT INTO `_new_footprints` (`footprint_id`,`dateLocal`,`name`,`ixsatia`,`is_planned`) SELECT `id`,`dateLocal`,`name`,`ixsatia`,`planned` FROM `footprints`".trimIndent())
		// Tables created earlier whose foreign keys name `footprints` refer to it by name, so they
		// point at the rebuilt table once the rename below runs. These include attachment_assets,
		// comments, likes and trip_to_footprints.
		connection.execSQL("DROP TABLE `footprints`".trimIndent())
		connection.execSQL("ALTER TABLE `_new_footprints` RENAME TO `footprints`".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_trip_id_on_footprints` ON `footprints` (`trip_id`)".trimIndent())
		connection.execSQL("CREATE INDEX IF NOT EXISTS `index_user_id_on_footprints` ON `footprints` (`user_id`)".trimIndent())
		// The copy leaves trip_id and user_id NULL in every carried-over row, so those rows give
		// the check nothing to report. It throws only if some row holds a non-NULL key with no
		// match.
		foreignKeyCheck(connection, "footprints")

		// ### SelectedPlace ###
		connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_selected_place` (`place_id` TEXT NOT NULL, `bounding_box` TEXT NOT NULL, `saved_date` TEXT NOT NULL, `place_name` TEXT NOT NULL, `country_code` TEXT, PRIMARY KEY(`place_id`))".trimIndent())
		// `id` becomes `place_id`, and the other camelCase columns take their snake_case names.
		// Only `country_code` may be NULL, so a NULL in any of the other four old columns fails
		// the insert. selected_place gets no index and no foreign key check.
		connection.execSQL("INSERT INTO `_new_selected_place` (`place_id`,`bounding_box`,`saved_date`,`place_name`,`country_code`) SELECT `id`,`boundingBox`,`savedDate`,`placeName`,`countryCode` FROM `selected_place`".trimIndent())
		connection.execSQL("DROP TABLE `selected_place`".trimIndent())
		connection.execSQL("ALTER TABLE `_new_selected_place` RENAME TO `selected_place`".trimIndent())
		// Called last, after every table has its final name and columns, so onPostMigrate sees the
		// complete version 2 layout. An exception thrown from it still ends the migration.
		schemaHelper.onPostMigrate(connection)
	}
}
