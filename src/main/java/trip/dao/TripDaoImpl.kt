/*
 * Maps rows of the `trips` table to and from TripEntity through a RoomDatabase, offering a
 * whole-table delete, a lookup of one trip by trip_id and an insert-or-replace of one trip. Writes
 * go through prepared statements whose positional ? parameters are filled by an adapter's bind
 * method, in the exact column order of that adapter's SQL text. The read finds each column's index
 * by name and rebuilds the entity field by field. Nullable text stays NULL, nullable booleans
 * become 1, 0 or NULL, nullable ints become longs, and start and end dates pass through
 * DateTimeConverter in both directions. Each of the three database calls runs inside
 * performSuspending on the database passed to the constructor.
 */
package trip.dao

import androidx.sqlite.SQLiteStatement
import app.geo2.DateTimeConverter
import trip.entity.TripEntity
import kotlin.reflect.KClass
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending

/**
 * Implements TripDao on the RoomDatabase held in __db. The three adapter fields are created once
 * per instance and reused by every call that uses them. Each suspend method hands its work to
 * performSuspending, which supplies the connection, so no method here opens or keeps a connection
 * itself. Column names appear in three places: the insert SQL, the update SQL and the lookups in
 * getTripById. They must stay in step with each other and with the TripEntity constructor.
 */
@Suppress("SUSPICIOUS_VARARG_EQUALS", "REDUNDANT_ELSE_IN_WHEN")
class TripDaoImpl(
  private val __db: RoomDatabase,
) : TripDao {
  /**
   * Builds the insert statement from createQuery and fills it with bind; insertTrip calls
   * insertAndReturnId on it. Bind positions 1 to 36 follow the column list in createQuery one to
   * one. Reordering either side without the other would write values into the wrong columns
   * without any error.
   */
  private val __insertAdapterOfTripEntity: EntityInsertAdapter<TripEntity> = object :
      EntityInsertAdapter<TripEntity>() {
    // OR REPLACE means that when the new row conflicts with a stored row on a UNIQUE or PRIMARY
    // KEY constraint, the stored row is deleted and the new one written, instead of the insert
    // failing. A second insert that clashes with a stored row therefore leaves only the newer row,
    // with all 36 columns taken from the new entity, nulls included.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `trips` (`trip_id`,`user_id`,`users`,`name`,`subline`,`description`,`description_default`,`sort_date`,`date_range`,`start_date`,`end_date`,`privacy`,`stats_footprints`,`stats_countries`,`stats_days`,`stats_photos`,`stats_videos`,`stats_distance`,`stats_distance_unit`,`stats_flags`,`picture`,`private_link_secret`,`footprints_online`,`route`,`count_days`,`comments_disabled`,`current`,`is_bookmarked`,`is_archived`,`is_editor_choice`,`stats_transport`,`trip_categories`,`tracker_delay_days`,`tracker_no_delay_cf`,`user_selected_sort_order`,`system_selected_sort_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Every nullable field is checked and written with bindNull when absent, so a null in the
    // entity becomes SQL NULL rather than empty text or zero. getTripById maps NULL back to null,
    // which keeps the absent case distinct from an empty string or 0.
    protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
      // id is bound with no null branch because it is a non-null String. It fills trip_id, the
      // column that the delete, the update and the lookup all match on.
      statement.bindText(1, entity.id)
      val _tmpCreatorId: String? = entity.creatorId
      if (_tmpCreatorId == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpCreatorId)
      }
      val _tmpUsers: String? = entity.users
      if (_tmpUsers == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpUsers)
      }
      val _tmpName: String? = entity.name
      if (_tmpName == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpName)
      }
      val _tmpSubline: String? = entity.subline
      if (_tmpSubline == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpSubline)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDescription)
      }
      val _tmpDescriptionDefault: String? = entity.descriptionDefault
      if (_tmpDescriptionDefault == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpDescriptionDefault)
      }
      val _tmpSortDate: String? = entity.sortDate
      if (_tmpSortDate == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpSortDate)
      }
      val _tmpDateRange: String? = entity.dateRange
      if (_tmpDateRange == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpDateRange)
      }
      // Dates are stored as the text DateTimeConverter.fromLocalDate returns, and a null result is stored
      // as NULL. getTripById reads them back through DateTimeConverter.toLocalDate, so a stored date
      // only reads back as the same value if toLocalDate accepts what fromLocalDate produces.
      val _tmpStartDate: String? = DateTimeConverter.fromLocalDate(entity.startDate)
      if (_tmpStartDate == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpStartDate)
      }
      val _tmpEndDate: String? = DateTimeConverter.fromLocalDate(entity.endDate)
      if (_tmpEndDate == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpEndDate)
      }
      val _tmpPrivacy: String? = entity.privacy
      if (_tmpPrivacy == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpPrivacy)
      }
      val _tmpStatsFootprints: String? = entity.statsFootprints
      if (_tmpStatsFootprints == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpStatsFootprints)
      }
      val _tmpStatsCountries: String? = entity.statsCountries
      if (_tmpStatsCountries == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpStatsCountries)
      }
      val _tmpStatsDays: String? = entity.statsDays
      if (_tmpStatsDays == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpStatsDays)
      }
      val _tmpStatsPhotos: String? = entity.statsPhotos
      if (_tmpStatsPhotos == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpStatsPhotos)
      }
      val _tmpStatsVideos: String? = entity.statsVideos
      if (_tmpStatsVideos == null) {
        statement.bindNull(17)
      } else {
        statement.bindText(17, _tmpStatsVideos)
      }
      val _tmpStatsDistance: String? = entity.statsDistance
      if (_tmpStatsDistance == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpStatsDistance)
      }
      val _tmpStatsDistanceUnit: String? = entity.statsDistanceUnit
      if (_tmpStatsDistanceUnit == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpStatsDistanceUnit)
      }
      val _tmpStatsFlags: String? = entity.statsFlags
      if (_tmpStatsFlags == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpStatsFlags)
      }
      val _tmpPicture: String? = entity.picture
      if (_tmpPicture == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpPicture)
      }
      val _tmpPrivateLinkSecret: String? = entity.privateLinkSecret
      if (_tmpPrivateLinkSecret == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpPrivateLinkSecret)
      }
      // Int values are widened to Long for bindLong. getTripById narrows them back with toInt, so
      // any value written from an Int reads back unchanged.
      val _tmpFootprintsOnlineCount: Int? = entity.footprintsOnlineCount
      if (_tmpFootprintsOnlineCount == null) {
        statement.bindNull(23)
      } else {
        statement.bindLong(23, _tmpFootprintsOnlineCount.toLong())
      }
      val _tmp: Boolean? = entity.route
      // This three-way mapping keeps null apart from false: true gives 1, false gives 0 and null
      // gives SQL NULL. For example, route = false stores 0 and reads back as false, while route =
      // null stores NULL and reads back as null. The same pattern is used for positions 25 to 30
      // and 34.
      val _tmp_1: Int? = if (_tmp == null) null else if (_tmp) 1 else 0
      if (_tmp_1 == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmp_1.toLong())
      }
      val _tmp_2: Boolean? = entity.countDays
      val _tmp_3: Int? = if (_tmp_2 == null) null else if (_tmp_2) 1 else 0
      if (_tmp_3 == null) {
        statement.bindNull(25)
      } else {
        statement.bindLong(25, _tmp_3.toLong())
      }
      val _tmp_4: Boolean? = entity.commentsDisabled
      val _tmp_5: Int? = if (_tmp_4 == null) null else if (_tmp_4) 1 else 0
      if (_tmp_5 == null) {
        statement.bindNull(26)
      } else {
        statement.bindLong(26, _tmp_5.toLong())
      }
      val _tmp_6: Boolean? = entity.current
      val _tmp_7: Int? = if (_tmp_6 == null) null else if (_tmp_6) 1 else 0
      if (_tmp_7 == null) {
        statement.bindNull(27)
      } else {
        statement.bindLong(27, _tmp_7.toLong())
      }
      val _tmp_8: Boolean? = entity.bookmarked
      val _tmp_9: Int? = if (_tmp_8 == null) null else if (_tmp_8) 1 else 0
      if (_tmp_9 == null) {
        statement.bindNull(28)
      } else {
        statement.bindLong(28, _tmp_9.toLong())
      }
      val _tmp_10: Boolean? = entity.isArchived
      val _tmp_11: Int? = if (_tmp_10 == null) null else if (_tmp_10) 1 else 0
      if (_tmp_11 == null) {
        statement.bindNull(29)
      } else {
        statement.bindLong(29, _tmp_11.toLong())
      }
      val _tmp_12: Boolean? = entity.isEditorsChoice
      val _tmp_13: Int? = if (_tmp_12 == null) null else if (_tmp_12) 1 else 0
      if (_tmp_13 == null) {
        statement.bindNull(30)
      } else {
        statement.bindLong(30, _tmp_13.toLong())
      }
      val _tmpStatsTransport: String? = entity.statsTransport
      if (_tmpStatsTransport == null) {
        statement.bindNull(31)
      } else {
        statement.bindText(31, _tmpStatsTransport)
      }
      // The categories are stored exactly as the entity's categoriesString text; no splitting or
      // joining happens here.
      val _tmpCategoriesString: String? = entity.categoriesString
      if (_tmpCategoriesString == null) {
        statement.bindNull(32)
      } else {
        statement.bindText(32, _tmpCategoriesString)
      }
      val _tmpTrackerDelayDays: Int? = entity.trackerDelayDays
      if (_tmpTrackerDelayDays == null) {
        statement.bindNull(33)
      } else {
        statement.bindLong(33, _tmpTrackerDelayDays.toLong())
      }
      val _tmp_14: Boolean? = entity.hasTrackerNoDelayCF
      val _tmp_15: Int? = if (_tmp_14 == null) null else if (_tmp_14) 1 else 0
      if (_tmp_15 == null) {
        statement.bindNull(34)
      } else {
        statement.bindLong(34, _tmp_15.toLong())
      }
      val _tmpUserSelectedFootprintSortOrder: String? = entity.userSelectedFootprintSortOrder
      if (_tmpUserSelectedFootprintSortOrder == null) {
        statement.bindNull(35)
      } else {
        statement.bindText(35, _tmpUserSelectedFootprintSortOrder)
      }
      val _tmpSystemFootprintSortOrder: String? = entity.systemFootprintSortOrder
      if (_tmpSystemFootprintSortOrder == null) {
        statement.bindNull(36)
      } else {
        statement.bindText(36, _tmpSystemFootprintSortOrder)
      }
    }
  }

  /**
   * Delete adapter: only the trip_id parameter is bound, so every other field of the passed entity
   * is ignored and the row is matched on id alone.
   */
  private val __deleteAdapterOfTripEntity: EntityDeleteOrUpdateAdapter<TripEntity> = object :
      EntityDeleteOrUpdateAdapter<TripEntity>() {
    // If no row has that trip_id, the statement changes nothing and raises no error.
    protected override fun createQuery(): String = "DELETE FROM `trips` WHERE `trip_id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Update adapter: writes all 36 columns of the row whose trip_id equals the entity's id. It uses
   * the same field-to-position mapping as the insert adapter, plus a 37th parameter for the WHERE
   * clause.
   */
  private val __updateAdapterOfTripEntity: EntityDeleteOrUpdateAdapter<TripEntity> = object :
      EntityDeleteOrUpdateAdapter<TripEntity>() {
    // OR ABORT makes a constraint violation stop this statement and undo its own changes, while
    // earlier statements in the same transaction stay in place. trip_id is also in the SET list,
    // but it is bound to the same id used in WHERE, so the key value of the matched row does not
    // change.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `trips` SET `trip_id` = ?,`user_id` = ?,`users` = ?,`name` = ?,`subline` = ?,`description` = ?,`description_default` = ?,`sort_date` = ?,`date_range` = ?,`start_date` = ?,`end_date` = ?,`privacy` = ?,`stats_footprints` = ?,`stats_countries` = ?,`stats_days` = ?,`stats_photos` = ?,`stats_videos` = ?,`stats_distance` = ?,`stats_distance_unit` = ?,`stats_flags` = ?,`picture` = ?,`private_link_secret` = ?,`footprints_online` = ?,`route` = ?,`count_days` = ?,`comments_disabled` = ?,`current` = ?,`is_bookmarked` = ?,`is_archived` = ?,`is_editor_choice` = ?,`stats_transport` = ?,`trip_categories` = ?,`tracker_delay_days` = ?,`tracker_no_delay_cf` = ?,`user_selected_sort_order` = ?,`system_selected_sort_order` = ? WHERE `trip_id` = ?"

    // Positions 1 to 36 are bound exactly as in the insert adapter's bind. A change to one
    // column's mapping has to be made in both methods, or an updated row would be stored
    // differently from an inserted one.
    protected override fun bind(statement: SQLiteStatement, entity: TripEntity) {
      statement.bindText(1, entity.id)
      val _tmpCreatorId: String? = entity.creatorId
      if (_tmpCreatorId == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpCreatorId)
      }
      val _tmpUsers: String? = entity.users
      if (_tmpUsers == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpUsers)
      }
      val _tmpName: String? = entity.name
      if (_tmpName == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpName)
      }
      val _tmpSubline: String? = entity.subline
      if (_tmpSubline == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpSubline)
      }
      val _tmpDescription: String? = entity.description
      if (_tmpDescription == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpDescription)
      }
      val _tmpDescriptionDefault: String? = entity.descriptionDefault
      if (_tmpDescriptionDefault == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpDescriptionDefault)
      }
      val _tmpSortDate: String? = entity.sortDate
      if (_tmpSortDate == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpSortDate)
      }
      val _tmpDateRange: String? = entity.dateRange
      if (_tmpDateRange == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpDateRange)
      }
      // Dates use the same DateTimeConverter text form as the insert adapter, so rows written by
      // either path read back alike in getTripById.
      val _tmpStartDate: String? = DateTimeConverter.fromLocalDate(entity.startDate)
      if (_tmpStartDate == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpStartDate)
      }
      val _tmpEndDate: String? = DateTimeConverter.fromLocalDate(entity.endDate)
      if (_tmpEndDate == null) {
        statement.bindNull(11)
      } else {
        statement.bindText(11, _tmpEndDate)
      }
      val _tmpPrivacy: String? = entity.privacy
      if (_tmpPrivacy == null) {
        statement.bindNull(12)
      } else {
        statement.bindText(12, _tmpPrivacy)
      }
      val _tmpStatsFootprints: String? = entity.statsFootprints
      if (_tmpStatsFootprints == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpStatsFootprints)
      }
      val _tmpStatsCountries: String? = entity.statsCountries
      if (_tmpStatsCountries == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpStatsCountries)
      }
      val _tmpStatsDays: String? = entity.statsDays
      if (_tmpStatsDays == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpStatsDays)
      }
      val _tmpStatsPhotos: String? = entity.statsPhotos
      if (_tmpStatsPhotos == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpStatsPhotos)
      }
      val _tmpStatsVideos: String? = entity.statsVideos
      if (_tmpStatsVideos == null) {
        statement.bindNull(17)
      } else {
        statement.bindText(17, _tmpStatsVideos)
      }
      val _tmpStatsDistance: String? = entity.statsDistance
      if (_tmpStatsDistance == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpStatsDistance)
      }
      val _tmpStatsDistanceUnit: String? = entity.statsDistanceUnit
      if (_tmpStatsDistanceUnit == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpStatsDistanceUnit)
      }
      val _tmpStatsFlags: String? = entity.statsFlags
      if (_tmpStatsFlags == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpStatsFlags)
      }
      val _tmpPicture: String? = entity.picture
      if (_tmpPicture == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpPicture)
      }
      val _tmpPrivateLinkSecret: String? = entity.privateLinkSecret
      if (_tmpPrivateLinkSecret == null) {
        statement.bindNull(22)
      } else {
        statement.bindText(22, _tmpPrivateLinkSecret)
      }
      val _tmpFootprintsOnlineCount: Int? = entity.footprintsOnlineCount
      if (_tmpFootprintsOnlineCount == null) {
        statement.bindNull(23)
      } else {
        statement.bindLong(23, _tmpFootprintsOnlineCount.toLong())
      }
      val _tmp: Boolean? = entity.route
      val _tmp_1: Int? = if (_tmp == null) null else if (_tmp) 1 else 0
      if (_tmp_1 == null) {
        statement.bindNull(24)
      } else {
        statement.bindLong(24, _tmp_1.toLong())
      }
      val _tmp_2: Boolean? = entity.countDays
      val _tmp_3: Int? = if (_tmp_2 == null) null else if (_tmp_2) 1 else 0
      if (_tmp_3 == null) {
        statement.bindNull(25)
      } else {
        statement.bindLong(25, _tmp_3.toLong())
      }
      val _tmp_4: Boolean? = entity.commentsDisabled
      val _tmp_5: Int? = if (_tmp_4 == null) null else if (_tmp_4) 1 else 0
      if (_tmp_5 == null) {
        statement.bindNull(26)
      } else {
        statement.bindLong(26, _tmp_5.toLong())
      }
      val _tmp_6: Boolean? = entity.current
      val _tmp_7: Int? = if (_tmp_6 == null) null else if (_tmp_6) 1 else 0
      if (_tmp_7 == null) {
        statement.bindNull(27)
      } else {
        statement.bindLong(27, _tmp_7.toLong())
      }
      val _tmp_8: Boolean? = entity.bookmarked
      val _tmp_9: Int? = if (_tmp_8 == null) null else if (_tmp_8) 1 else 0
      if (_tmp_9 == null) {
        statement.bindNull(28)
      } else {
        statement.bindLong(28, _tmp_9.toLong())
      }
      val _tmp_10: Boolean? = entity.isArchived
      val _tmp_11: Int? = if (_tmp_10 == null) null else if (_tmp_10) 1 else 0
      if (_tmp_11 == null) {
        statement.bindNull(29)
      } else {
        statement.bindLong(29, _tmp_11.toLong())
      }
      val _tmp_12: Boolean? = entity.isEditorsChoice
      val _tmp_13: Int? = if (_tmp_12 == null) null else if (_tmp_12) 1 else 0
      if (_tmp_13 == null) {
        statement.bindNull(30)
      } else {
        statement.bindLong(30, _tmp_13.toLong())
      }
      val _tmpStatsTransport: String? = entity.statsTransport
      if (_tmpStatsTransport == null) {
        statement.bindNull(31)
      } else {
        statement.bindText(31, _tmpStatsTransport)
      }
      val _tmpCategoriesString: String? = entity.categoriesString
      if (_tmpCategoriesString == null) {
        statement.bindNull(32)
      } else {
        statement.bindText(32, _tmpCategoriesString)
      }
      val _tmpTrackerDelayDays: Int? = entity.trackerDelayDays
      if (_tmpTrackerDelayDays == null) {
        statement.bindNull(33)
      } else {
        statement.bindLong(33, _tmpTrackerDelayDays.toLong())
      }
      val _tmp_14: Boolean? = entity.hasTrackerNoDelayCF
      val _tmp_15: Int? = if (_tmp_14 == null) null else if (_tmp_14) 1 else 0
      if (_tmp_15 == null) {
        statement.bindNull(34)
      } else {
        statement.bindLong(34, _tmp_15.toLong())
      }
      val _tmpUserSelectedFootprintSortOrder: String? = entity.userSelectedFootprintSortOrder
      if (_tmpUserSelectedFootprintSortOrder == null) {
        statement.bindNull(35)
      } else {
        statement.bindText(35, _tmpUserSelectedFootprintSortOrder)
      }
      val _tmpSystemFootprintSortOrder: String? = entity.systemFootprintSortOrder
      if (_tmpSystemFootprintSortOrder == null) {
        statement.bindNull(36)
      } else {
        statement.bindText(36, _tmpSystemFootprintSortOrder)
      }
      // Position 37 is the WHERE trip_id = ? parameter, and binding entity.id here ties the update
      // to the row with the entity's own id. When no row matches, nothing is updated.
      statement.bindText(37, entity.id)
    }
  }

  /**
   * Removes every row from trips in one statement; on an empty table it simply completes. It runs
   * in a write transaction, so the delete takes effect as a single unit.
   */
  override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM trips"
    // The flags are read-only false and in-transaction true, so the delete runs as a write inside
    // a transaction on a connection supplied by performSuspending.
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A DELETE yields no rows, so a single step runs it to completion, and its result is not
        // needed.
        _stmt.step()
      } finally {
        // Closing in finally releases the prepared statement even when step throws, and the
        // exception still reaches the caller.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the trip whose trip_id equals id, or null when there is none, and reads only the first
   * row the query yields. It locates columns by name and reads each value with a null check. It
   * then converts dates and booleans and builds the entity in one constructor call.
   */
  override suspend fun getTripById(id: String): TripEntity? {
    val _sql: String = "SELECT * FROM trips WHERE trip_id = ?"
    // Runs read-only and without a transaction (flags true and false), unlike the two write
    // methods.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameter 1 is the ? in the WHERE clause; the id goes in as a bound value, not as part
        // of the SQL text.
        _stmt.bindText(1, id)
        // Indexes are looked up by column name rather than assumed from the SELECT * order, so the
        // table's physical column order does not matter. A missing column makes
        // getColumnIndexOrThrow throw before any row is read. All 36 lookups happen once, before
        // step.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "trip_id")
        val _columnIndexOfCreatorId: Int = getColumnIndexOrThrow(_stmt, "user_id")
        val _columnIndexOfUsers: Int = getColumnIndexOrThrow(_stmt, "users")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfSubline: Int = getColumnIndexOrThrow(_stmt, "subline")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfDescriptionDefault: Int = getColumnIndexOrThrow(_stmt, "description_default")
        val _columnIndexOfSortDate: Int = getColumnIndexOrThrow(_stmt, "sort_date")
        val _columnIndexOfDateRange: Int = getColumnIndexOrThrow(_stmt, "date_range")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "end_date")
        val _columnIndexOfPrivacy: Int = getColumnIndexOrThrow(_stmt, "privacy")
        val _columnIndexOfStatsFootprints: Int = getColumnIndexOrThrow(_stmt, "stats_footprints")
        val _columnIndexOfStatsCountries: Int = getColumnIndexOrThrow(_stmt, "stats_countries")
        val _columnIndexOfStatsDays: Int = getColumnIndexOrThrow(_stmt, "stats_days")
        val _columnIndexOfStatsPhotos: Int = getColumnIndexOrThrow(_stmt, "stats_photos")
        val _columnIndexOfStatsVideos: Int = getColumnIndexOrThrow(_stmt, "stats_videos")
        val _columnIndexOfStatsDistance: Int = getColumnIndexOrThrow(_stmt, "stats_distance")
        val _columnIndexOfStatsDistanceUnit: Int = getColumnIndexOrThrow(_stmt, "stats_distance_unit")
        val _columnIndexOfStatsFlags: Int = getColumnIndexOrThrow(_stmt, "stats_flags")
        val _columnIndexOfPicture: Int = getColumnIndexOrThrow(_stmt, "picture")
        val _columnIndexOfPrivateLinkSecret: Int = getColumnIndexOrThrow(_stmt, "private_link_secret")
        val _columnIndexOfFootprintsOnlineCount: Int = getColumnIndexOrThrow(_stmt, "footprints_online")
        val _columnIndexOfRoute: Int = getColumnIndexOrThrow(_stmt, "route")
        val _columnIndexOfCountDays: Int = getColumnIndexOrThrow(_stmt, "count_days")
        val _columnIndexOfCommentsDisabled: Int = getColumnIndexOrThrow(_stmt, "comments_disabled")
        val _columnIndexOfCurrent: Int = getColumnIndexOrThrow(_stmt, "current")
        val _columnIndexOfBookmarked: Int = getColumnIndexOrThrow(_stmt, "is_bookmarked")
        val _columnIndexOfIsArchived: Int = getColumnIndexOrThrow(_stmt, "is_archived")
        val _columnIndexOfIsEditorsChoice: Int = getColumnIndexOrThrow(_stmt, "is_editor_choice")
        val _columnIndexOfStatsTransport: Int = getColumnIndexOrThrow(_stmt, "stats_transport")
        val _columnIndexOfCategoriesString: Int = getColumnIndexOrThrow(_stmt, "trip_categories")
        val _columnIndexOfTrackerDelayDays: Int = getColumnIndexOrThrow(_stmt, "tracker_delay_days")
        val _columnIndexOfHasTrackerNoDelayCF: Int = getColumnIndexOrThrow(_stmt, "tracker_no_delay_cf")
        val _columnIndexOfUserSelectedFootprintSortOrder: Int = getColumnIndexOrThrow(_stmt, "user_selected_sort_order")
        val _columnIndexOfSystemFootprintSortOrder: Int = getColumnIndexOrThrow(_stmt, "system_selected_sort_order")
        val _result: TripEntity?
        if (_stmt.step()) {
          // trip_id is read with getText and no null check, which matches the non-null id the
          // entity requires.
          val _tmpId: String = _stmt.getText(_columnIndexOfId)
          val _tmpCreatorId: String?
          if (_stmt.isNull(_columnIndexOfCreatorId)) {
            _tmpCreatorId = null
          } else {
            _tmpCreatorId = _stmt.getText(_columnIndexOfCreatorId)
          }
          val _tmpUsers: String?
          if (_stmt.isNull(_columnIndexOfUsers)) {
            _tmpUsers = null
          } else {
            _tmpUsers = _stmt.getText(_columnIndexOfUsers)
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpSubline: String?
          if (_stmt.isNull(_columnIndexOfSubline)) {
            _tmpSubline = null
          } else {
            _tmpSubline = _stmt.getText(_columnIndexOfSubline)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpDescriptionDefault: String?
          if (_stmt.isNull(_columnIndexOfDescriptionDefault)) {
            _tmpDescriptionDefault = null
          } else {
            _tmpDescriptionDefault = _stmt.getText(_columnIndexOfDescriptionDefault)
          }
          val _tmpSortDate: String?
          if (_stmt.isNull(_columnIndexOfSortDate)) {
            _tmpSortDate = null
          } else {
            _tmpSortDate = _stmt.getText(_columnIndexOfSortDate)
          }
          val _tmpDateRange: String?
          if (_stmt.isNull(_columnIndexOfDateRange)) {
            _tmpDateRange = null
          } else {
            _tmpDateRange = _stmt.getText(_columnIndexOfDateRange)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          // A NULL column passes null into toLocalDate, and whatever toLocalDate returns for null
          // becomes startDate.
          val _tmpStartDate = DateTimeConverter.toLocalDate(_tmp)
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmpEndDate = DateTimeConverter.toLocalDate(_tmp_1)
          val _tmpPrivacy: String?
          if (_stmt.isNull(_columnIndexOfPrivacy)) {
            _tmpPrivacy = null
          } else {
            _tmpPrivacy = _stmt.getText(_columnIndexOfPrivacy)
          }
          val _tmpStatsFootprints: String?
          if (_stmt.isNull(_columnIndexOfStatsFootprints)) {
            _tmpStatsFootprints = null
          } else {
            _tmpStatsFootprints = _stmt.getText(_columnIndexOfStatsFootprints)
          }
          val _tmpStatsCountries: String?
          if (_stmt.isNull(_columnIndexOfStatsCountries)) {
            _tmpStatsCountries = null
          } else {
            _tmpStatsCountries = _stmt.getText(_columnIndexOfStatsCountries)
          }
          val _tmpStatsDays: String?
          if (_stmt.isNull(_columnIndexOfStatsDays)) {
            _tmpStatsDays = null
          } else {
            _tmpStatsDays = _stmt.getText(_columnIndexOfStatsDays)
          }
          val _tmpStatsPhotos: String?
          if (_stmt.isNull(_columnIndexOfStatsPhotos)) {
            _tmpStatsPhotos = null
          } else {
            _tmpStatsPhotos = _stmt.getText(_columnIndexOfStatsPhotos)
          }
          val _tmpStatsVideos: String?
          if (_stmt.isNull(_columnIndexOfStatsVideos)) {
            _tmpStatsVideos = null
          } else {
            _tmpStatsVideos = _stmt.getText(_columnIndexOfStatsVideos)
          }
          val _tmpStatsDistance: String?
          if (_stmt.isNull(_columnIndexOfStatsDistance)) {
            _tmpStatsDistance = null
          } else {
            _tmpStatsDistance = _stmt.getText(_columnIndexOfStatsDistance)
          }
          val _tmpStatsDistanceUnit: String?
          if (_stmt.isNull(_columnIndexOfStatsDistanceUnit)) {
            _tmpStatsDistanceUnit = null
          } else {
            _tmpStatsDistanceUnit = _stmt.getText(_columnIndexOfStatsDistanceUnit)
          }
          val _tmpStatsFlags: String?
          if (_stmt.isNull(_columnIndexOfStatsFlags)) {
            _tmpStatsFlags = null
          } else {
            _tmpStatsFlags = _stmt.getText(_columnIndexOfStatsFlags)
          }
          val _tmpPicture: String?
          if (_stmt.isNull(_columnIndexOfPicture)) {
            _tmpPicture = null
          } else {
            _tmpPicture = _stmt.getText(_columnIndexOfPicture)
          }
          val _tmpPrivateLinkSecret: String?
          if (_stmt.isNull(_columnIndexOfPrivateLinkSecret)) {
            _tmpPrivateLinkSecret = null
          } else {
            _tmpPrivateLinkSecret = _stmt.getText(_columnIndexOfPrivateLinkSecret)
          }
          val _tmpFootprintsOnlineCount: Int?
          if (_stmt.isNull(_columnIndexOfFootprintsOnlineCount)) {
            _tmpFootprintsOnlineCount = null
          } else {
            // The stored long is narrowed with toInt, which keeps only its low 32 bits. A value
            // written from an Int comes back unchanged, while 3000000000 stored by other means
            // would read as -1294967296.
            _tmpFootprintsOnlineCount = _stmt.getLong(_columnIndexOfFootprintsOnlineCount).toInt()
          }
          // Boolean columns are stored as integers; any non-zero value means true
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfRoute)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfRoute).toInt()
          }
          // The long is first narrowed to Int, so the != 0 test sees only the low 32 bits. 1 reads
          // as true, 0 as false and NULL as null, while 4294967296 would narrow to 0 and read as
          // false.
          val _tmpRoute: Boolean? = if (_tmp_2 == null) null else _tmp_2 != 0
          val _tmp_3: Int?
          if (_stmt.isNull(_columnIndexOfCountDays)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCountDays).toInt()
          }
          val _tmpCountDays: Boolean? = if (_tmp_3 == null) null else _tmp_3 != 0
          val _tmp_4: Int?
          if (_stmt.isNull(_columnIndexOfCommentsDisabled)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfCommentsDisabled).toInt()
          }
          val _tmpCommentsDisabled: Boolean? = if (_tmp_4 == null) null else _tmp_4 != 0
          val _tmp_5: Int?
          if (_stmt.isNull(_columnIndexOfCurrent)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfCurrent).toInt()
          }
          val _tmpCurrent: Boolean? = if (_tmp_5 == null) null else _tmp_5 != 0
          val _tmp_6: Int?
          if (_stmt.isNull(_columnIndexOfBookmarked)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfBookmarked).toInt()
          }
          val _tmpBookmarked: Boolean? = if (_tmp_6 == null) null else _tmp_6 != 0
          val _tmp_7: Int?
          if (_stmt.isNull(_columnIndexOfIsArchived)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
          }
          val _tmpIsArchived: Boolean? = if (_tmp_7 == null) null else _tmp_7 != 0
          val _tmp_8: Int?
          if (_stmt.isNull(_columnIndexOfIsEditorsChoice)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfIsEditorsChoice).toInt()
          }
          val _tmpIsEditorsChoice: Boolean? = if (_tmp_8 == null) null else _tmp_8 != 0
          val _tmpStatsTransport: String?
          if (_stmt.isNull(_columnIndexOfStatsTransport)) {
            _tmpStatsTransport = null
          } else {
            _tmpStatsTransport = _stmt.getText(_columnIndexOfStatsTransport)
          }
          val _tmpCategoriesString: String?
          if (_stmt.isNull(_columnIndexOfCategoriesString)) {
            _tmpCategoriesString = null
          } else {
            _tmpCategoriesString = _stmt.getText(_columnIndexOfCategoriesString)
          }
          val _tmpTrackerDelayDays: Int?
          if (_stmt.isNull(_columnIndexOfTrackerDelayDays)) {
            _tmpTrackerDelayDays = null
          } else {
            // Narrowed with toInt like footprints_online, so a value that came from an Int reads
            // back as the same Int.
            _tmpTrackerDelayDays = _stmt.getLong(_columnIndexOfTrackerDelayDays).toInt()
          }
          val _tmp_9: Int?
          if (_stmt.isNull(_columnIndexOfHasTrackerNoDelayCF)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getLong(_columnIndexOfHasTrackerNoDelayCF).toInt()
          }
          val _tmpHasTrackerNoDelayCF: Boolean? = if (_tmp_9 == null) null else _tmp_9 != 0
          val _tmpUserSelectedFootprintSortOrder: String?
          if (_stmt.isNull(_columnIndexOfUserSelectedFootprintSortOrder)) {
            _tmpUserSelectedFootprintSortOrder = null
          } else {
            _tmpUserSelectedFootprintSortOrder = _stmt.getText(_columnIndexOfUserSelectedFootprintSortOrder)
          }
          val _tmpSystemFootprintSortOrder: String?
          if (_stmt.isNull(_columnIndexOfSystemFootprintSortOrder)) {
            _tmpSystemFootprintSortOrder = null
          } else {
            _tmpSystemFootprintSortOrder = _stmt.getText(_columnIndexOfSystemFootprintSortOrder)
          }
          // Arguments are passed by position, so their order must match TripEntity's constructor
          // parameters exactly. Two neighbouring String? values in the wrong order would compile
          // and silently swap fields.
          _result = TripEntity(_tmpId, _tmpCreatorId, _tmpUsers, _tmpName, _tmpSubline,
              _tmpDescription, _tmpDescriptionDefault, _tmpSortDate, _tmpDateRange, _tmpStartDate,
              _tmpEndDate, _tmpPrivacy, _tmpStatsFootprints, _tmpStatsCountries, _tmpStatsDays,
              _tmpStatsPhotos, _tmpStatsVideos, _tmpStatsDistance, _tmpStatsDistanceUnit,
              _tmpStatsFlags, _tmpPicture, _tmpPrivateLinkSecret, _tmpFootprintsOnlineCount,
              _tmpRoute, _tmpCountDays, _tmpCommentsDisabled, _tmpCurrent, _tmpBookmarked,
              _tmpIsArchived, _tmpIsEditorsChoice, _tmpStatsTransport, _tmpCategoriesString,
              _tmpTrackerDelayDays, _tmpHasTrackerNoDelayCF, _tmpUserSelectedFootprintSortOrder,
              _tmpSystemFootprintSortOrder)
        } else {
          // No matching row yields null rather than an exception, so callers must handle a missing
          // trip.
          _result = null
        }
        // The last expression of the block is its value, which performSuspending returns to the
        // caller.
        _result
      } finally {
        // Closes the statement whether the read succeeded, found no row or threw while reading a
        // column.
        _stmt.close()
      }
    }
  }

  /**
   * Inserts or replaces one trip through the insert adapter in a write transaction. It returns the
   * id that insertAndReturnId reports for the written row.
   */
  override suspend fun insertTrip(trip: TripEntity): Long {
    return performSuspending(__db, false, true) { _connection ->
      val _result: Long = __insertAdapterOfTripEntity.insertAndReturnId(_connection, trip)
      _result
    }
  }

  /**
   * Holds getRequiredConverters so it can be called on the class without an instance.
   */
  public companion object {
    /**
     * Returns an empty list: DateTimeConverter is called directly by type name in bind and
     * getTripById, so this class needs no converter instance handed to it.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
