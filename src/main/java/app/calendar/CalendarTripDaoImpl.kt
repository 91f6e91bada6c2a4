/*
 * Stores and loads calendar trips, the trips they point to and their linked footprints in SQLite
 * through Room. Each write goes through one of four insert adapters. An adapter binds one entity's
 * fields by position into an INSERT OR REPLACE statement, and the write runs in a writable
 * transaction. getCalendarTrip reads calendar_trips rows in two passes. The first pass collects
 * trip ids and calendar trip ids as map keys, and loadTrips and loadFootprints fill those maps
 * with batched IN queries. The second pass builds the result from the first row. The footprint
 * adapter and loadFootprints share the three converter fields, so each column is read back through
 * the same object that wrote it.
 */
package app.calendar

import kotlin.reflect.KClass

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.geo2.Converters
import app.geo2.DateTimeConverter
import app.geo2.ListConverter
import calendartrip.CalendarTrip
import calendartrip.CalendarTripDetails
import calendartrip.CalendarTripFootprint
import app.ids.IdConverter
import comment.entities.CommentShortEntity
import entities.UserShortEntity
import footprint.entity.FootprintEntity
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import trip.entity.TripEntity
import app.time.DateConverter

/**
 * Implements Tokenizer over the RoomDatabase passed in. Every insert and query runs on a
 * connection that performSuspending or performInTransactionSuspending takes from __db. The fields
 * are all vals set once at construction: four adapters and three converters.
 */
@Suppress("SqlNoDataSourceInspection", "ArrayInDataClass")
class CalendarTripDaoImpl(
    private val __db: RoomDatabase
) : Tokenizer {
    /**
     * Writes a TripEntity into trips with INSERT OR REPLACE, so a row that collides on a unique or
     * primary key is deleted and replaced instead of raising a conflict error. This class is
     * nested rather than inner because it needs nothing from the DAO instance. Its only converter,
     * DateTimeConverter, is called directly on its type.
     */
    class __TripInsertAdapter : EntityInsertAdapter<TripEntity>() {
        /**
         * The 36 column names and 36 placeholders pair up by position. The bind indexes 1 to 36
         * below follow this order, and so do the SELECT and the fixed indexes 0 to 35 in
         * loadTrips. A column added or moved here must be matched in all three places.
         */
        override fun createQuery() = "INSERT OR REPLACE INTO `trips` (`trip_id`,`user_id`,`users`,`name`,`subline`,`description`,`description_default`,`sort_date`,`date_range`,`start_date`,`end_date`,`privacy`,`stats_footprints`,`stats_countries`,`stats_days`,`stats_photos`,`stats_videos`,`stats_distance`,`stats_distance_unit`,`stats_flags`,`picture`,`private_link_secret`,`footprints_online`,`route`,`count_days`,`comments_disabled`,`current`,`is_bookmarked`,`is_archived`,`is_editor_choice`,`stats_transport`,`trip_categories`,`tracker_delay_days`,`tracker_no_delay_cf`,`user_selected_sort_order`,`system_selected_sort_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * The id at slot 1 is bound with no NULL check. Every other field binds NULL when it is
         * null and its value otherwise. Strings go in as text, Int counts as longs, and Boolean?
         * flags as 1, 0 or NULL.
         */
        override fun bind(statement: SQLiteStatement, entity: TripEntity) {
            statement.bindText(1, entity.id)
            if (entity.creatorId == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, entity.creatorId)
            }
            // users is plain text in this table, bound as it stands, unlike the footprint users
            // column, which passes through listConverter.
            if (entity.users == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, entity.users)
            }
            if (entity.name == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, entity.name)
            }
            if (entity.subline == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, entity.subline)
            }
            if (entity.description == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, entity.description)
            }
            if (entity.descriptionDefault == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, entity.descriptionDefault)
            }
            if (entity.sortDate == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, entity.sortDate)
            }
            if (entity.dateRange == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, entity.dateRange)
            }
            // The start and end dates pass through DateTimeConverter.fromLocalDate. Whenever the
            // converter returns null, the column is stored as NULL, and loadTrips reads it back
            // with DateTimeConverter.toLocalDate.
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
            if (entity.privacy == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, entity.privacy)
            }
            if (entity.statsFootprints == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, entity.statsFootprints)
            }
            if (entity.statsCountries == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, entity.statsCountries)
            }
            if (entity.statsDays == null) {
                statement.bindNull(15)
            } else {
                statement.bindText(15, entity.statsDays)
            }
            if (entity.statsPhotos == null) {
                statement.bindNull(16)
            } else {
                statement.bindText(16, entity.statsPhotos)
            }
            if (entity.statsVideos == null) {
                statement.bindNull(17)
            } else {
                statement.bindText(17, entity.statsVideos)
            }
            if (entity.statsDistance == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, entity.statsDistance)
            }
            if (entity.statsDistanceUnit == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, entity.statsDistanceUnit)
            }
            if (entity.statsFlags == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, entity.statsFlags)
            }
            if (entity.picture == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, entity.picture)
            }
            if (entity.privateLinkSecret == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, entity.privateLinkSecret)
            }
            // footprintsOnlineCount is an Int widened to Long for binding. loadTrips narrows it
            // back with toInt, so any Int written here reads back unchanged.
            if (entity.footprintsOnlineCount == null) {
                statement.bindNull(23)
            } else {
                statement.bindLong(23, entity.footprintsOnlineCount.toLong())
            }
            // This is a three-way mapping: true becomes 1, false becomes 0, and null stays null
            // and binds NULL. The same pattern repeats for every Boolean? column of this table,
            // and loadTrips reverses it by treating any nonzero value as true.
            val _tmpRoute: Int? = entity.route?.let { if (it) 1 else 0 }
            if (_tmpRoute == null) {
                statement.bindNull(24)
            } else {
                statement.bindLong(24, _tmpRoute.toLong())
            }
            val _tmpCountDays: Int? = entity.countDays?.let { if (it) 1 else 0 }
            if (_tmpCountDays == null) {
                statement.bindNull(25)
            } else {
                statement.bindLong(25, _tmpCountDays.toLong())
            }
            val _tmpCommentsDisabled: Int? = entity.commentsDisabled?.let { if (it) 1 else 0 }
            if (_tmpCommentsDisabled == null) {
                statement.bindNull(26)
            } else {
                statement.bindLong(26, _tmpCommentsDisabled.toLong())
            }
            val _tmpCurrent: Int? = entity.current?.let { if (it) 1 else 0 }
            if (_tmpCurrent == null) {
                statement.bindNull(27)
            } else {
                statement.bindLong(27, _tmpCurrent.toLong())
            }
            val _tmpBookmarked: Int? = entity.bookmarked?.let { if (it) 1 else 0 }
            if (_tmpBookmarked == null) {
                statement.bindNull(28)
            } else {
                statement.bindLong(28, _tmpBookmarked.toLong())
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let { if (it) 1 else 0 }
            if (_tmpIsArchived == null) {
                statement.bindNull(29)
            } else {
                statement.bindLong(29, _tmpIsArchived.toLong())
            }
            val _tmpIsEditorsChoice: Int? = entity.isEditorsChoice?.let { if (it) 1 else 0 }
            if (_tmpIsEditorsChoice == null) {
                statement.bindNull(30)
            } else {
                statement.bindLong(30, _tmpIsEditorsChoice.toLong())
            }
            if (entity.statsTransport == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, entity.statsTransport)
            }
            if (entity.categoriesString == null) {
                statement.bindNull(32)
            } else {
                statement.bindText(32, entity.categoriesString)
            }
            // trackerDelayDays is the only other Int column of trips besides
            // footprintsOnlineCount. It is bound as a long and narrowed back with toInt when read.
            if (entity.trackerDelayDays == null) {
                statement.bindNull(33)
            } else {
                statement.bindLong(33, entity.trackerDelayDays.toLong())
            }
            // This flag follows the same 1/0/NULL rule, at slot 34, just before the two sort-order
            // strings.
            val _tmpHasTrackerNoDelayCF: Int? = entity.hasTrackerNoDelayCF?.let { if (it) 1 else 0 }
            if (_tmpHasTrackerNoDelayCF == null) {
                statement.bindNull(34)
            } else {
                statement.bindLong(34, _tmpHasTrackerNoDelayCF.toLong())
            }
            // The two sort-order strings fill the last two slots, 35 and 36, matching the last two
            // names in the column list and the last two fixed indexes, 34 and 35, in loadTrips.
            if (entity.userSelectedFootprintSortOrder == null) {
                statement.bindNull(35)
            } else {
                statement.bindText(35, entity.userSelectedFootprintSortOrder)
            }
            if (entity.systemFootprintSortOrder == null) {
                statement.bindNull(36)
            } else {
                statement.bindText(36, entity.systemFootprintSortOrder)
            }
        }
    }

    /**
     * Writes one calendar_trips row with INSERT OR REPLACE. Either calendar date may be stored as
     * NULL, but getCalendarTrip throws when the start date of the row it reads is NULL or turns
     * into null. Only the end date may be absent for a row that is to be read back.
     */
    class __CalendarTripInsertAdapter : EntityInsertAdapter<CalendarTrip>() {
        override fun createQuery() = "INSERT OR REPLACE INTO `calendar_trips` (`calendar_trip_id`,`trip_id`,`calendarStartDate`,`calendarEndDate`) VALUES (?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: CalendarTrip) {
            // calendarTripId and tripId are bound with no NULL branch. getCalendarTrip later uses
            // them as the keys for the footprint lists and for the trip lookup.
            statement.bindText(1, entity.calendarTripId)
            statement.bindText(2, entity.tripId)
            val _tmpCalendarStartDate: String? =
                DateTimeConverter.fromLocalDate(entity.calendarStartDate)
            if (_tmpCalendarStartDate == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpCalendarStartDate)
            }
            // The end date may be written as NULL. getCalendarTrip accepts that and passes a null
            // end date into CalendarTrip.
            val _tmpCalendarEndDate: String? =
                DateTimeConverter.fromLocalDate(entity.calendarEndDate)
            if (_tmpCalendarEndDate == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpCalendarEndDate)
            }
        }
    }

    /**
     * Writes one link row into calendar_trip_footprints. loadFootprints joins this table to
     * footprints with an INNER JOIN on footprint_id. A footprint appears in a calendar trip's list
     * only when a link row names both ids and the footprints row exists.
     */
    class __CrossRefInsertAdapter : EntityInsertAdapter<CalendarTripFootprint>() {
        override fun createQuery() = "INSERT OR REPLACE INTO `calendar_trip_footprints` (`calendar_trip_id`,`footprint_id`) VALUES (?,?)"

        override fun bind(statement: SQLiteStatement, entity: CalendarTripFootprint) {
            statement.bindText(1, entity.calendarTripId)
            statement.bindText(2, entity.footprintId)
        }
    }

    /**
     * This adapter is inner, unlike the other three, because bind calls the DAO's listConverter,
     * enumConverter and stringListConverter fields. It therefore needs the outer instance and is
     * created as one of its fields.
     */
    inner class __FootprintInsertAdapter : EntityInsertAdapter<FootprintEntity>() {
        /**
         * The 44 columns are listed in this order. The bind indexes 1 to 44 below follow it, and
         * loadFootprints selects the same columns at fixed indexes 0 to 43, so all three must
         * change together.
         */
        override fun createQuery() = "INSERT OR REPLACE INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
            statement.bindText(1, entity.footprintId)
            // dateLocal is written with Converters.fromLocalDateTime, not DateTimeConverter.
            // loadFootprints reads it with Converters.toLocalDateTime, so the two calls must stay
            // paired for the value to read back.
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if (_tmpDateLocal == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpDateLocal)
            }
            // name, ixsatia and is_planned are always bound with no NULL branch. A footprint is
            // therefore always written with values in these three columns.
            statement.bindText(3, entity.name)
            if (entity.textDirection == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, entity.textDirection)
            }
            statement.bindLong(5, entity.ixsatia.toLong())
            val _tmpIsPlanned: Int = if (entity.isPlanned) 1 else 0
            statement.bindLong(6, _tmpIsPlanned.toLong())
            if (entity.next == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, entity.next)
            }
            if (entity.prev == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, entity.prev)
            }
            if (entity.text == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, entity.text)
            }
            if (entity.textPrivate == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, entity.textPrivate)
            }
            if (entity.tripId == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, entity.tripId)
            }
            if (entity.tripName == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, entity.tripName)
            }
            if (entity.userId == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, entity.userId)
            }
            // The users list is turned into text by listConverter, a DateConverter instance, and
            // the same field's toList turns it back in loadFootprints. When the converter returns
            // null, the column is NULL.
            val _tmp: String? = listConverter.fromList(entity.users)
            if (_tmp == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmp)
            }
            val _tmpOffline: Int? = entity.offline?.let { if (it) 1 else 0 }
            if (_tmpOffline == null) {
                statement.bindNull(15)
            } else {
                statement.bindLong(15, _tmpOffline.toLong())
            }
            // Latitude and longitude are bound as REAL when present. A null value stays NULL
            // rather than becoming 0.0, so an unknown position can still be told apart from one at
            // zero.
            if (entity.lat == null) {
                statement.bindNull(16)
            } else {
                statement.bindDouble(16, entity.lat)
            }
            if (entity.lng == null) {
                statement.bindNull(17)
            } else {
                statement.bindDouble(17, entity.lng)
            }
            if (entity.dateString == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, entity.dateString)
            }
            if (entity.dateUTC == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, entity.dateUTC)
            }
            if (entity.day == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, entity.day)
            }
            // progress is a Float widened to Double for binding. loadFootprints narrows it back
            // with toFloat. Every Float is exactly representable as a Double, so the value read
            // back equals the one written.
            if (entity.progress == null) {
                statement.bindNull(21)
            } else {
                statement.bindDouble(21, entity.progress.toDouble())
            }
            if (entity.seens == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, entity.seens)
            }
            if (entity.placemark == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, entity.placemark)
            }
            if (entity.privacy == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, entity.privacy)
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let { if (it) 1 else 0 }
            if (_tmpIsArchived == null) {
                statement.bindNull(25)
            } else {
                statement.bindLong(25, _tmpIsArchived.toLong())
            }
            if (entity.privateLinkSecret == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, entity.privateLinkSecret)
            }
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let { if (it) 1 else 0 }
            if (_tmpIsHideOnMap == null) {
                statement.bindNull(27)
            } else {
                statement.bindLong(27, _tmpIsHideOnMap.toLong())
            }
            if (entity.weatherIcon == null) {
                statement.bindNull(28)
            } else {
                statement.bindText(28, entity.weatherIcon)
            }
            if (entity.weatherTemp == null) {
                statement.bindNull(29)
            } else {
                statement.bindText(29, entity.weatherTemp)
            }
            if (entity.altitude == null) {
                statement.bindNull(30)
            } else {
                // altitude is an Int widened to Long. loadFootprints narrows it back with toInt,
                // so any Int written here reads back unchanged.
                statement.bindLong(30, entity.altitude.toLong())
            }
            // location is turned into text by enumConverter, a ListConverter instance, and
            // loadFootprints reads it back with toLocation. When the converter returns null, the
            // column is NULL.
            val _tmp_1: String? = enumConverter.fromLocation(entity.location)
            if (_tmp_1 == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, _tmp_1)
            }
            val _tmpIsLiked: Int? = entity.isLiked?.let { if (it) 1 else 0 }
            if (_tmpIsLiked == null) {
                statement.bindNull(32)
            } else {
                statement.bindLong(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let { if (it) 1 else 0 }
            if (_tmpIsBookmarked == null) {
                statement.bindNull(33)
            } else {
                statement.bindLong(33, _tmpIsBookmarked.toLong())
            }
            if (entity.likesCount == null) {
                statement.bindNull(34)
            } else {
                statement.bindLong(34, entity.likesCount.toLong())
            }
            if (entity.commentsCount == null) {
                statement.bindNull(35)
            } else {
                statement.bindLong(35, entity.commentsCount.toLong())
            }
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let { if (it) 1 else 0 }
            if (_tmpAreCommentsDisabled == null) {
                statement.bindNull(36)
            } else {
                statement.bindLong(36, _tmpAreCommentsDisabled.toLong())
            }
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let { if (it) 1 else 0 }
            if (_tmpDateFullDay == null) {
                statement.bindNull(37)
            } else {
                statement.bindLong(37, _tmpDateFullDay.toLong())
            }
            // latestComments is turned into text by stringListConverter, an IdConverter instance,
            // and loadFootprints reads it back with the same field's toList.
            val _tmp_2: String? = stringListConverter.fromList(entity.latestComments)
            if (_tmp_2 == null) {
                statement.bindNull(38)
            } else {
                statement.bindText(38, _tmp_2)
            }
            val _tmpPushOff: Int? = entity.pushOff?.let { if (it) 1 else 0 }
            if (_tmpPushOff == null) {
                statement.bindNull(39)
            } else {
                statement.bindLong(39, _tmpPushOff.toLong())
            }
            val _tmpTranslate: Int? = entity.isTranslated?.let { if (it) 1 else 0 }
            if (_tmpTranslate == null) {
                statement.bindNull(40)
            } else {
                statement.bindLong(40, _tmpTranslate.toLong())
            }
            if (entity.translation == null) {
                statement.bindNull(41)
            } else {
                statement.bindText(41, entity.translation)
            }
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let { if (it) 1 else 0 }
            if (_tmpHasAdmin == null) {
                statement.bindNull(42)
            } else {
                statement.bindLong(42, _tmpHasAdmin.toLong())
            }
            // map is not a column of its own: its id and name fill map_id and map_name at slots 43
            // and 44. With a map, each field can still be NULL on its own; with no map, both
            // columns get NULL. loadFootprints builds a MapEntity unless both columns are NULL.
            // For example, MapEntity(null, null) is written as two NULLs and reads back as a null
            // map.
            val _tmpMap: FootprintEntity.MapEntity? = entity.map
            if (_tmpMap != null) {
                if (_tmpMap.id == null) {
                    statement.bindNull(43)
                } else {
                    statement.bindText(43, _tmpMap.id)
                }
                if (_tmpMap.name == null) {
                    statement.bindNull(44)
                } else {
                    statement.bindText(44, _tmpMap.name)
                }
            } else {
                statement.bindNull(43)
                statement.bindNull(44)
            }
        }
    }

    /**
     * Converter for the footprint users column, used by __FootprintInsertAdapter.bind and by
     * loadFootprints. As a field, one instance serves every call made on this DAO.
     */
    private val listConverter: DateConverter = DateConverter()

    /**
     * Converter for the footprint location column, used through fromLocation when writing and
     * toLocation when reading.
     */
    private val enumConverter: ListConverter = ListConverter()

    /**
     * Converter for the footprint latest_comments column, used through fromList when writing and
     * toList when reading.
     */
    private val stringListConverter: IdConverter = IdConverter()

    /**
     * Each adapter is created once with the DAO and reused by every insert call, so the SQL text
     * and the bind logic are not rebuilt for each write.
     */
    private val __insertAdapterOfTripEntity: EntityInsertAdapter<TripEntity> = __TripInsertAdapter()

    private val __insertAdapterOfCalendarTrip: EntityInsertAdapter<CalendarTrip> =
        __CalendarTripInsertAdapter()

    /**
     * Properties initialise in declaration order, so this adapter is built after the three
     * converter fields above. Its bind reads them only when an insert actually runs.
     */
    private val __insertAdapterOfFootprintEntity: EntityInsertAdapter<FootprintEntity> =
        __FootprintInsertAdapter()

    private val __crossRefInsertAdapter: EntityInsertAdapter<CalendarTripFootprint> =
        __CrossRefInsertAdapter()

    /**
     * Runs the interface's own default saveCalendarTrip body inside one transaction on __db. If
     * that body throws, the transaction rolls back, so any writes it makes on this database either
     * all take effect or none do.
     */
    public override suspend fun saveCalendarTrip(calendarTrip: CalendarTripDetails) {
        performInTransactionSuspending(__db) {
            super@CalendarTripDaoImpl.saveCalendarTrip(calendarTrip)
        }
    }

    /**
     * The two booleans ask for a writable connection (isReadOnly false) and a transaction (true).
     * The adapter then prepares its INSERT OR REPLACE, binds the one trip and runs it.
     */
    public override suspend fun insertTrip(trip: TripEntity): Unit = performSuspending(__db, false, true, fun(_connection: SQLiteConnection): Unit {
        __insertAdapterOfTripEntity.insert(_connection, trip)
    })

    /**
     * Uses the same writable, transactional pattern as insertTrip for one calendar_trips row. A
     * row with an existing calendar_trip_id replaces the old one.
     */
    public override suspend fun insertCalendarTrip(calendarTrip: CalendarTrip): Unit = performSuspending(__db, false, true, fun(_connection: SQLiteConnection): Unit {
        __insertAdapterOfCalendarTrip.insert(_connection, calendarTrip)
    })

    /**
     * The list overload of insert binds and runs the statement for each element in list order, all
     * inside one transaction. If a later element fails, the earlier ones roll back with it. An
     * empty list writes nothing. Two entries with the same footprint_id leave the later one
     * stored.
     */
    public override suspend fun insertFootprints(footprints: List<FootprintEntity>): Unit =
        performSuspending(__db, false, true, fun(_connection: SQLiteConnection): Unit {
        __insertAdapterOfFootprintEntity.insert(_connection, footprints)
    })

    /**
     * Uses the same batch pattern as insertFootprints, writing rows of calendar_trip_footprints in
     * list order within one transaction.
     */
    public override suspend fun insertCrossRefs(crossRefs: List<CalendarTripFootprint>): Unit =
        performSuspending(__db, false, true, fun(_connection: SQLiteConnection): Unit {
        __crossRefInsertAdapter.insert(_connection, crossRefs)
    })

    /**
     * Returns a calendar trip with its trip and footprints, or null when no calendar_trips row has
     * the given id. It runs read-only and in one transaction, so the main query and both relation
     * queries read the same state of the database.
     */
    public override suspend fun getCalendarTrip(calendarTripId: String): CalendarTripDetails? {
        val _sql: String =
            "SELECT * FROM calendar_trips WHERE calendar_trip_id = ?"
        return performSuspending(__db, true, true, fun(_connection: SQLiteConnection): CalendarTripDetails? {
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, calendarTripId)
                // getColumnIndexOrThrow resolves each name in the SELECT * result and throws when
                // a column is absent. A renamed column therefore fails here instead of being read
                // from the wrong position.
                val _columnIndexOfCalendarTripId: Int =
                    getColumnIndexOrThrow(_stmt, "calendar_trip_id")
                val _columnIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "trip_id")
                val _columnIndexOfCalendarStartDate: Int =
                    getColumnIndexOrThrow(_stmt, "calendarStartDate")
                val _columnIndexOfCalendarEndDate: Int =
                    getColumnIndexOrThrow(_stmt, "calendarEndDate")
                // Trip ids are the keys that loadTrips fills, and their values start as null.
                // Footprint lists are keyed by calendar_trip_id and start empty, so a calendar
                // trip with no linked footprints still ends up with an empty list and never a
                // missing key.
                val _collectionTrip: MutableMap<String, TripEntity?> =
                    mutableMapOf<String, TripEntity?>()
                val _collectionFootprints: MutableMap<String, MutableList<FootprintEntity>> =
                    mutableMapOf<String, MutableList<FootprintEntity>>()
                // The first pass only collects keys. Map keys are unique, so when several rows
                // share a trip_id, that trip is fetched once.
                while (_stmt.step()) {
                    val _key: String = _stmt.getText(_columnIndexOfTripId)
                    _collectionTrip.put(_key, null)
                    val _key_1: String = _stmt.getText(_columnIndexOfCalendarTripId)
                    if (!_collectionFootprints.containsKey(_key_1)) {
                        _collectionFootprints.put(_key_1,
                            ArrayList<FootprintEntity>()
                        )
                    }
                }
                // Relations are loaded first, then the rows are read again from the start
                _stmt.reset()
                // Both loaders run on this same connection before the result is built. When no row
                // matched, both maps are empty, and each loader returns at once without running a
                // query.
                loadTrips(_connection,
                    _collectionTrip as MutableMap<String, TripEntity?>)
                loadFootprints(_connection, _collectionFootprints as
                        MutableMap<String, MutableList<FootprintEntity>>)
                val _result: CalendarTripDetails?
                if (_stmt.step()) {
                    val _tmpCalendarTripId: String
                    _tmpCalendarTripId = _stmt.getText(_columnIndexOfCalendarTripId)
                    val _tmpTripId: String
                    _tmpTripId = _stmt.getText(_columnIndexOfTripId)
                    val _tmpCalendarStartDate: LocalDate
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfCalendarStartDate)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfCalendarStartDate)
                    }
                    // A NULL start column, or text that toLocalDate turns into null, makes the
                    // whole call throw IllegalStateException through error, because CalendarTrip
                    // takes a non-null start date.
                    val _tmp_2: LocalDate? = DateTimeConverter.toLocalDate(_tmp_1)
                    if (_tmp_2 == null) {
                        error("Expected NON-NULL 'kotlinx.datetime.LocalDate', but it was NULL.")
                    } else {
                        _tmpCalendarStartDate = _tmp_2
                    }
                    val _tmpCalendarEndDate: LocalDate?
                    val _tmp_3: String?
                    if (_stmt.isNull(_columnIndexOfCalendarEndDate)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getText(_columnIndexOfCalendarEndDate)
                    }
                    // The end date may stay null, so it is not checked.
                    _tmpCalendarEndDate = DateTimeConverter.toLocalDate(_tmp_3)
                    val _tmp: CalendarTrip = CalendarTrip(_tmpCalendarTripId, _tmpTripId,
                        _tmpCalendarStartDate, _tmpCalendarEndDate)
                    val _tmpRelationshipTrip: TripEntity
                    // The trip is looked up again by this row's trip_id. When loadTrips found no
                    // trips row for that id, the value is still null and the branch below throws.
                    // A calendar trip that points at an absent trip therefore makes
                    // getCalendarTrip fail instead of returning null.
                    val _key_2: String = _stmt.getText(_columnIndexOfTripId)
                    val _item_1: TripEntity? = _collectionTrip.get(_key_2)
                    if (_item_1 != null) {
                        _tmpRelationshipTrip = _item_1
                    } else {
                        error("Relationship item 'trip' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'trip_id' and entityColumn named 'trip_id'.")
                    }
                    val _key_3: String = _stmt.getText(_columnIndexOfCalendarTripId)
                    // getValue cannot fail here, because every calendar_trip_id seen in the first
                    // pass received an entry. loadFootprints only appends to lists that already
                    // exist.
                    val _tmpRelationshipFootprints: MutableList<FootprintEntity> =
                        _collectionFootprints.getValue(_key_3) as MutableList<FootprintEntity>
                    _result =
                        CalendarTripDetails(_tmp, _tmpRelationshipTrip, _tmpRelationshipFootprints)
                } else {
                    _result = null
                }
                return _result
            } finally {
                // The statement is closed on every path, including the error throws above and the
                // early return of the result.
                _stmt.close()
            }
        })
    }

    /**
     * Fills each key of _map in place with the trips row whose trip_id equals that key. Keys with
     * no matching row keep their null value. The caller's own map carries the results back, so
     * nothing is returned.
     */
    private fun loadTrips(_connection: SQLiteConnection, _map: MutableMap<String, TripEntity?>) {
        if (_map.isEmpty()) {
            return
        }
        // A map of more than 999 keys goes to recursiveFetchMap, which splits it and calls
        // loadTrips again for each part. Any part still above 999 keys splits again, so every IN
        // list that reaches the query has at most 999 bound parameters. Here false is passed,
        // where loadFootprints passes true for its list values.
        if (_map.size > 999) {
            recursiveFetchMap(_map, false, { _tmpMap ->
                loadTrips(_connection, _tmpMap)
            })
            return
        }
        // Builds SELECT … WHERE trip_id IN (…) with one placeholder per key, which
        // appendPlaceholders writes as comma-separated question marks. For example, three keys
        // give IN (?,?,?).
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT `trip_id`,`user_id`,`users`,`name`,`subline`,`description`,`description_default`,`sort_date`,`date_range`,`start_date`,`end_date`,`privacy`,`stats_footprints`,`stats_countries`,`stats_days`,`stats_photos`,`stats_videos`,`stats_distance`,`stats_distance_unit`,`stats_flags`,`picture`,`private_link_secret`,`footprints_online`,`route`,`count_days`,`comments_disabled`,`current`,`is_bookmarked`,`is_archived`,`is_editor_choice`,`stats_transport`,`trip_categories`,`tracker_delay_days`,`tracker_no_delay_cf`,`user_selected_sort_order`,`system_selected_sort_order` FROM `trips` WHERE `trip_id` IN (")
        val _inputSize: Int = _map.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        // Keys are bound in the map's iteration order to slots 1 to n. IN does not depend on
        // order; only the count must equal _inputSize.
        for (_item: String in _map.keys) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            // The key column is found by name, while every other column uses a fixed index. If
            // trip_id is absent from the result, the method returns early and every value in the
            // map stays null.
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "trip_id")
            if (_itemKeyIndex == -1) {
                return
            }
            // These fixed indexes 0 to 35 follow the column order written in the SELECT above.
            // Adding or moving a column there shifts every index after it.
            val _columnIndexOfTripId: Int = 0
            val _columnIndexOfUserId: Int = 1
            val _columnIndexOfUsers: Int = 2
            val _columnIndexOfName: Int = 3
            val _columnIndexOfSubline: Int = 4
            val _columnIndexOfDescription: Int = 5
            val _columnIndexOfDescriptionDefault: Int = 6
            val _columnIndexOfSortDate: Int = 7
            val _columnIndexOfDateRange: Int = 8
            val _columnIndexOfStartDate: Int = 9
            val _columnIndexOfEndDate: Int = 10
            val _columnIndexOfPrivacy: Int = 11
            val _columnIndexOfStatsFootprints: Int = 12
            val _columnIndexOfStatsCountries: Int = 13
            val _columnIndexOfStatsDays: Int = 14
            val _columnIndexOfStatsPhotos: Int = 15
            val _columnIndexOfStatsVideos: Int = 16
            val _columnIndexOfStatsDistance: Int = 17
            val _columnIndexOfStatsDistanceUnit: Int = 18
            val _columnIndexOfStatsFlags: Int = 19
            val _columnIndexOfPicture: Int = 20
            val _columnIndexOfPrivateLinkSecret: Int = 21
            val _columnIndexOfFootprintsOnlineCount: Int = 22
            val _columnIndexOfRoute: Int = 23
            val _columnIndexOfCountDays: Int = 24
            val _columnIndexOfCommentsDisabled: Int = 25
            val _columnIndexOfCurrent: Int = 26
            val _columnIndexOfBookmarked: Int = 27
            val _columnIndexOfIsArchived: Int = 28
            val _columnIndexOfIsEditorsChoice: Int = 29
            val _columnIndexOfStatsTransport: Int = 30
            val _columnIndexOfCategoriesString: Int = 31
            val _columnIndexOfTrackerDelayDays: Int = 32
            val _columnIndexOfHasTrackerNoDelayCF: Int = 33
            val _columnIndexOfUserSelectedFootprintSortOrder: Int = 34
            val _columnIndexOfSystemFootprintSortOrder: Int = 35
            // A row is turned into a TripEntity only when its trip_id is a requested key. The map
            // value is then overwritten, so if two rows shared a key, the last one read would be
            // kept.
            while (_stmt.step()) {
                val _key: String = _stmt.getText(_itemKeyIndex)
                if (_map.containsKey(_key)) {
                    val _item_1: TripEntity?
                    val _tmpTripId: String
                    _tmpTripId = _stmt.getText(_columnIndexOfTripId)
                    val _tmpUserId: String?
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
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
                    val _tmpStartDate: LocalDate?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfStartDate)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfStartDate)
                    }
                    // The start and end dates are read back with DateTimeConverter.toLocalDate,
                    // the reverse of the fromLocalDate used in __TripInsertAdapter. A NULL column
                    // is passed in as null.
                    _tmpStartDate = DateTimeConverter.toLocalDate(_tmp)
                    val _tmpEndDate: LocalDate?
                    val _tmp_1: String?
                    if (_stmt.isNull(_columnIndexOfEndDate)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(_columnIndexOfEndDate)
                    }
                    _tmpEndDate = DateTimeConverter.toLocalDate(_tmp_1)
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
                        // The column is read as a 64-bit integer and narrowed with toInt, which
                        // keeps only the low 32 bits. A value written from an Int comes back
                        // unchanged, but 4294967297 stored in the column would read as 1.
                        _tmpFootprintsOnlineCount =
                            _stmt.getLong(_columnIndexOfFootprintsOnlineCount).toInt()
                    }
                    val _tmpRoute: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfRoute)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfRoute).toInt()
                    }
                    // Any nonzero integer reads as true, 0 as false and NULL as null, so a row
                    // holding 2 also reads true. The same rule applies to every flag below.
                    _tmpRoute = _tmp_2?.let { it != 0 }
                    val _tmpCountDays: Boolean?
                    val _tmp_3: Int?
                    if (_stmt.isNull(_columnIndexOfCountDays)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getLong(_columnIndexOfCountDays).toInt()
                    }
                    _tmpCountDays = _tmp_3?.let { it != 0 }
                    val _tmpCommentsDisabled: Boolean?
                    val _tmp_4: Int?
                    if (_stmt.isNull(_columnIndexOfCommentsDisabled)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getLong(_columnIndexOfCommentsDisabled).toInt()
                    }
                    _tmpCommentsDisabled = _tmp_4?.let { it != 0 }
                    val _tmpCurrent: Boolean?
                    val _tmp_5: Int?
                    if (_stmt.isNull(_columnIndexOfCurrent)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getLong(_columnIndexOfCurrent).toInt()
                    }
                    _tmpCurrent = _tmp_5?.let { it != 0 }
                    val _tmpBookmarked: Boolean?
                    val _tmp_6: Int?
                    if (_stmt.isNull(_columnIndexOfBookmarked)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getLong(_columnIndexOfBookmarked).toInt()
                    }
                    _tmpBookmarked = _tmp_6?.let { it != 0 }
                    val _tmpIsArchived: Boolean?
                    val _tmp_7: Int?
                    if (_stmt.isNull(_columnIndexOfIsArchived)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
                    }
                    _tmpIsArchived = _tmp_7?.let { it != 0 }
                    val _tmpIsEditorsChoice: Boolean?
                    val _tmp_8: Int?
                    if (_stmt.isNull(_columnIndexOfIsEditorsChoice)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getLong(_columnIndexOfIsEditorsChoice).toInt()
                    }
                    _tmpIsEditorsChoice = _tmp_8?.let { it != 0 }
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
                        _tmpTrackerDelayDays = _stmt.getLong(_columnIndexOfTrackerDelayDays).toInt()
                    }
                    val _tmpHasTrackerNoDelayCF: Boolean?
                    val _tmp_9: Int?
                    if (_stmt.isNull(_columnIndexOfHasTrackerNoDelayCF)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getLong(_columnIndexOfHasTrackerNoDelayCF).toInt()
                    }
                    _tmpHasTrackerNoDelayCF = _tmp_9?.let { it != 0 }
                    val _tmpUserSelectedFootprintSortOrder: String?
                    if (_stmt.isNull(_columnIndexOfUserSelectedFootprintSortOrder)) {
                        _tmpUserSelectedFootprintSortOrder = null
                    } else {
                        _tmpUserSelectedFootprintSortOrder =
                            _stmt.getText(_columnIndexOfUserSelectedFootprintSortOrder)
                    }
                    val _tmpSystemFootprintSortOrder: String?
                    if (_stmt.isNull(_columnIndexOfSystemFootprintSortOrder)) {
                        _tmpSystemFootprintSortOrder = null
                    } else {
                        _tmpSystemFootprintSortOrder =
                            _stmt.getText(_columnIndexOfSystemFootprintSortOrder)
                    }
                    // The constructor arguments are positional, so this list must follow
                    // TripEntity's parameter order. The fixed indexes above only decide which
                    // column feeds each variable.
                    _item_1 =
                        TripEntity(_tmpTripId,_tmpUserId,_tmpUsers,_tmpName,_tmpSubline,_tmpDescription,_tmpDescriptionDefault,_tmpSortDate,_tmpDateRange,_tmpStartDate,_tmpEndDate,_tmpPrivacy,_tmpStatsFootprints,_tmpStatsCountries,_tmpStatsDays,_tmpStatsPhotos,_tmpStatsVideos,_tmpStatsDistance,_tmpStatsDistanceUnit,_tmpStatsFlags,_tmpPicture,_tmpPrivateLinkSecret,_tmpFootprintsOnlineCount,_tmpRoute,_tmpCountDays,_tmpCommentsDisabled,_tmpCurrent,_tmpBookmarked,_tmpIsArchived,_tmpIsEditorsChoice,_tmpStatsTransport,_tmpCategoriesString,_tmpTrackerDelayDays,_tmpHasTrackerNoDelayCF,_tmpUserSelectedFootprintSortOrder,_tmpSystemFootprintSortOrder)
                    _map[_key] = _item_1
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Appends to each list in _map the footprints linked to that calendar_trip_id through
     * calendar_trip_footprints. A footprint linked to two requested calendar trips is read twice
     * and added to both lists as separate objects. The query has no ORDER BY, so each list follows
     * whatever order SQLite returns the rows in.
     */
    private fun loadFootprints(_connection: SQLiteConnection, _map: MutableMap<String, MutableList<FootprintEntity>>) {
        if (_map.isEmpty()) {
            return
        }
        // Uses the same split above 999 keys as loadTrips, so each IN list stays within 999
        // parameters. true is passed here, where loadTrips passes false. The values here are lists
        // to append to; there they are single trips.
        if (_map.size > 999) {
            recursiveFetchMap(_map, true, { _tmpMap ->
                loadFootprints(_connection, _tmpMap)
            })
            return
        }
        val _stringBuilder: StringBuilder = StringBuilder()
        // The join yields one row per link row whose footprint_id has a footprints row, so links
        // to absent footprints drop out. The link's calendar_trip_id is added as the last column
        // so that each row can be routed to its list.
        _stringBuilder.append("SELECT `footprints`.`footprint_id` AS `footprint_id`,`footprints`.`dateLocal` AS `dateLocal`,`footprints`.`name` AS `name`,`footprints`.`textDirection` AS `textDirection`,`footprints`.`ixsatia` AS `ixsatia`,`footprints`.`is_planned` AS `is_planned`,`footprints`.`next` AS `next`,`footprints`.`prev` AS `prev`,`footprints`.`text` AS `text`,`footprints`.`text_private` AS `text_private`,`footprints`.`trip_id` AS `trip_id`,`footprints`.`trip_name` AS `trip_name`,`footprints`.`user_id` AS `user_id`,`footprints`.`users` AS `users`,`footprints`.`offline` AS `offline`,`footprints`.`lat` AS `lat`,`footprints`.`lng` AS `lng`,`footprints`.`date_string` AS `date_string`,`footprints`.`date_utc` AS `date_utc`,`footprints`.`day` AS `day`,`footprints`.`progress` AS `progress`,`footprints`.`seens` AS `seens`,`footprints`.`placemark` AS `placemark`,`footprints`.`privacy` AS `privacy`,`footprints`.`is_archived` AS `is_archived`,`footprints`.`private_link_secret` AS `private_link_secret`,`footprints`.`hide_on_map` AS `hide_on_map`,`footprints`.`weather_icon` AS `weather_icon`,`footprints`.`weather_temp` AS `weather_temp`,`footprints`.`altitude` AS `altitude`,`footprints`.`location` AS `location`,`footprints`.`is_liked` AS `is_liked`,`footprints`.`is_bookmarked` AS `is_bookmarked`,`footprints`.`likes_count` AS `likes_count`,`footprints`.`comments_count` AS `comments_count`,`footprints`.`are_comments_disabled` AS `are_comments_disabled`,`footprints`.`date_full_day` AS `date_full_day`,`footprints`.`latest_comments` AS `latest_comments`,`footprints`.`push_off` AS `push_off`,`footprints`.`translate` AS `translate`,`footprints`.`translation` AS `translation`,`footprints`.`admin` AS `admin`,`footprints`.`map_id` AS `map_id`,`footprints`.`map_name` AS `map_name`,_junction.`calendar_trip_id` FROM `calendar_trip_footprints` AS _junction INNER JOIN `footprints` ON (_junction.`footprint_id` = `footprints`.`footprint_id`) WHERE _junction.`calendar_trip_id` IN (")
        val _inputSize: Int = _map.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        var _argIndex: Int = 1
        for (_item: String in _map.keys) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            // Indexes 0 to 43 are the footprint columns in SELECT order, and 44 is the junction's
            // calendar_trip_id. None is looked up by name, so the SELECT text and these numbers
            // must change together.
            val _columnIndexOfFootprintId: Int = 0
            val _columnIndexOfDateLocal: Int = 1
            val _columnIndexOfName: Int = 2
            val _columnIndexOfTextDirection: Int = 3
            // _columnIndexOfNights holds index 4, the ixsatia column. Its value fills the
            // constructor slot after textDirection, the same field that bind writes to slot 5.
            val _columnIndexOfNights: Int = 4
            val _columnIndexOfIsPlanned: Int = 5
            val _columnIndexOfNext: Int = 6
            val _columnIndexOfPrev: Int = 7
            val _columnIndexOfText: Int = 8
            val _columnIndexOfTextPrivate: Int = 9
            val _columnIndexOfTripId: Int = 10
            val _columnIndexOfTripName: Int = 11
            val _columnIndexOfUserId: Int = 12
            val _columnIndexOfUsers: Int = 13
            val _columnIndexOfOffline: Int = 14
            val _columnIndexOfLat: Int = 15
            val _columnIndexOfLng: Int = 16
            val _columnIndexOfDateString: Int = 17
            val _columnIndexOfDateUTC: Int = 18
            val _columnIndexOfDay: Int = 19
            val _columnIndexOfProgress: Int = 20
            val _columnIndexOfSeens: Int = 21
            val _columnIndexOfPlacemark: Int = 22
            val _columnIndexOfPrivacy: Int = 23
            val _columnIndexOfIsArchived: Int = 24
            val _columnIndexOfPrivateLinkSecret: Int = 25
            val _columnIndexOfIsHideOnMap: Int = 26
            val _columnIndexOfWeatherIcon: Int = 27
            val _columnIndexOfWeatherTemp: Int = 28
            val _columnIndexOfAltitude: Int = 29
            val _columnIndexOfLocation: Int = 30
            val _columnIndexOfIsLiked: Int = 31
            val _columnIndexOfIsBookmarked: Int = 32
            val _columnIndexOfLikesCount: Int = 33
            val _columnIndexOfCommentsCount: Int = 34
            val _columnIndexOfAreCommentsDisabled: Int = 35
            val _columnIndexOfDateFullDay: Int = 36
            val _columnIndexOfLatestComments: Int = 37
            val _columnIndexOfPushOff: Int = 38
            val _columnIndexOfTranslate: Int = 39
            val _columnIndexOfTranslation: Int = 40
            val _columnIndexOfHasAdmin: Int = 41
            val _columnIndexOfMapId: Int = 42
            val _columnIndexOfMapName: Int = 43
            val _columnIndexOfCalendarTripId: Int = 44
            while (_stmt.step()) {
                // Each row goes to the list stored under its calendar_trip_id. A key not in the
                // map gives null, and that row is skipped.
                val _key: String = _stmt.getText(_columnIndexOfCalendarTripId)
                val _tmpRelation: MutableList<FootprintEntity>? = _map[_key]
                if (_tmpRelation != null) {
                    val _item_1: FootprintEntity
                    val _tmpFootprintId: String
                    _tmpFootprintId = _stmt.getText(_columnIndexOfFootprintId)
                    val _tmpDateLocal: LocalDateTime?
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfDateLocal)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfDateLocal)
                    }
                    // Converters.toLocalDateTime reverses the fromLocalDateTime used on insert. A
                    // NULL column is passed in as null.
                    _tmpDateLocal = Converters.toLocalDateTime(_tmp)
                    val _tmpName: String
                    // name, ixsatia and is_planned are read without NULL checks, matching the
                    // non-null fields they fill on insert.
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpTextDirection: String?
                    if (_stmt.isNull(_columnIndexOfTextDirection)) {
                        _tmpTextDirection = null
                    } else {
                        _tmpTextDirection = _stmt.getText(_columnIndexOfTextDirection)
                    }
                    val _tmpNights: Int
                    _tmpNights = _stmt.getLong(_columnIndexOfNights).toInt()
                    val _tmpIsPlanned: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsPlanned).toInt()
                    // Any nonzero stored value reads as true, so isPlanned comes back as a plain
                    // Boolean with no null state.
                    _tmpIsPlanned = _tmp_1 != 0
                    val _tmpNext: String?
                    if (_stmt.isNull(_columnIndexOfNext)) {
                        _tmpNext = null
                    } else {
                        _tmpNext = _stmt.getText(_columnIndexOfNext)
                    }
                    val _tmpPrev: String?
                    if (_stmt.isNull(_columnIndexOfPrev)) {
                        _tmpPrev = null
                    } else {
                        _tmpPrev = _stmt.getText(_columnIndexOfPrev)
                    }
                    val _tmpText: String?
                    if (_stmt.isNull(_columnIndexOfText)) {
                        _tmpText = null
                    } else {
                        _tmpText = _stmt.getText(_columnIndexOfText)
                    }
                    val _tmpTextPrivate: String?
                    if (_stmt.isNull(_columnIndexOfTextPrivate)) {
                        _tmpTextPrivate = null
                    } else {
                        _tmpTextPrivate = _stmt.getText(_columnIndexOfTextPrivate)
                    }
                    val _tmpTripId: String?
                    if (_stmt.isNull(_columnIndexOfTripId)) {
                        _tmpTripId = null
                    } else {
                        _tmpTripId = _stmt.getText(_columnIndexOfTripId)
                    }
                    val _tmpTripName: String?
                    if (_stmt.isNull(_columnIndexOfTripName)) {
                        _tmpTripName = null
                    } else {
                        _tmpTripName = _stmt.getText(_columnIndexOfTripName)
                    }
                    val _tmpUserId: String?
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    }
                    val _tmpUsers: List<UserShortEntity>?
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfUsers)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfUsers)
                    }
                    // listConverter.toList turns the users text back into a list of
                    // UserShortEntity. A NULL column is passed in as null.
                    _tmpUsers = listConverter.toList(_tmp_2)
                    val _tmpOffline: Boolean?
                    val _tmp_3: Int?
                    if (_stmt.isNull(_columnIndexOfOffline)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getLong(_columnIndexOfOffline).toInt()
                    }
                    _tmpOffline = _tmp_3?.let { it != 0 }
                    val _tmpLat: Double?
                    if (_stmt.isNull(_columnIndexOfLat)) {
                        _tmpLat = null
                    } else {
                        _tmpLat = _stmt.getDouble(_columnIndexOfLat)
                    }
                    val _tmpLng: Double?
                    if (_stmt.isNull(_columnIndexOfLng)) {
                        _tmpLng = null
                    } else {
                        _tmpLng = _stmt.getDouble(_columnIndexOfLng)
                    }
                    val _tmpDateString: String?
                    if (_stmt.isNull(_columnIndexOfDateString)) {
                        _tmpDateString = null
                    } else {
                        _tmpDateString = _stmt.getText(_columnIndexOfDateString)
                    }
                    val _tmpDateUTC: String?
                    if (_stmt.isNull(_columnIndexOfDateUTC)) {
                        _tmpDateUTC = null
                    } else {
                        _tmpDateUTC = _stmt.getText(_columnIndexOfDateUTC)
                    }
                    val _tmpDay: String?
                    if (_stmt.isNull(_columnIndexOfDay)) {
                        _tmpDay = null
                    } else {
                        _tmpDay = _stmt.getText(_columnIndexOfDay)
                    }
                    val _tmpProgress: Float?
                    if (_stmt.isNull(_columnIndexOfProgress)) {
                        _tmpProgress = null
                    } else {
                        _tmpProgress = _stmt.getDouble(_columnIndexOfProgress).toFloat()
                    }
                    val _tmpSeens: String?
                    if (_stmt.isNull(_columnIndexOfSeens)) {
                        _tmpSeens = null
                    } else {
                        _tmpSeens = _stmt.getText(_columnIndexOfSeens)
                    }
                    val _tmpPlacemark: String?
                    if (_stmt.isNull(_columnIndexOfPlacemark)) {
                        _tmpPlacemark = null
                    } else {
                        _tmpPlacemark = _stmt.getText(_columnIndexOfPlacemark)
                    }
                    val _tmpPrivacy: String?
                    if (_stmt.isNull(_columnIndexOfPrivacy)) {
                        _tmpPrivacy = null
                    } else {
                        _tmpPrivacy = _stmt.getText(_columnIndexOfPrivacy)
                    }
                    val _tmpIsArchived: Boolean?
                    val _tmp_4: Int?
                    if (_stmt.isNull(_columnIndexOfIsArchived)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getLong(_columnIndexOfIsArchived).toInt()
                    }
                    _tmpIsArchived = _tmp_4?.let { it != 0 }
                    val _tmpPrivateLinkSecret: String?
                    if (_stmt.isNull(_columnIndexOfPrivateLinkSecret)) {
                        _tmpPrivateLinkSecret = null
                    } else {
                        _tmpPrivateLinkSecret = _stmt.getText(_columnIndexOfPrivateLinkSecret)
                    }
                    val _tmpIsHideOnMap: Boolean?
                    val _tmp_5: Int?
                    if (_stmt.isNull(_columnIndexOfIsHideOnMap)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getLong(_columnIndexOfIsHideOnMap).toInt()
                    }
                    _tmpIsHideOnMap = _tmp_5?.let { it != 0 }
                    val _tmpWeatherIcon: String?
                    if (_stmt.isNull(_columnIndexOfWeatherIcon)) {
                        _tmpWeatherIcon = null
                    } else {
                        _tmpWeatherIcon = _stmt.getText(_columnIndexOfWeatherIcon)
                    }
                    val _tmpWeatherTemp: String?
                    if (_stmt.isNull(_columnIndexOfWeatherTemp)) {
                        _tmpWeatherTemp = null
                    } else {
                        _tmpWeatherTemp = _stmt.getText(_columnIndexOfWeatherTemp)
                    }
                    val _tmpAltitude: Int?
                    if (_stmt.isNull(_columnIndexOfAltitude)) {
                        _tmpAltitude = null
                    } else {
                        // altitude is narrowed from Long with toInt, the reverse of the
                        // Int-to-Long widening in bind.
                        _tmpAltitude = _stmt.getLong(_columnIndexOfAltitude).toInt()
                    }
                    val _tmpLocation: FootprintEntity.LocationEntity?
                    val _tmp_6: String?
                    if (_stmt.isNull(_columnIndexOfLocation)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getText(_columnIndexOfLocation)
                    }
                    // enumConverter.toLocation turns the text back into a LocationEntity. A NULL
                    // column is passed in as null.
                    _tmpLocation = enumConverter.toLocation(_tmp_6)
                    val _tmpIsLiked: Boolean?
                    val _tmp_7: Int?
                    if (_stmt.isNull(_columnIndexOfIsLiked)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(_columnIndexOfIsLiked).toInt()
                    }
                    _tmpIsLiked = _tmp_7?.let { it != 0 }
                    val _tmpIsBookmarked: Boolean?
                    val _tmp_8: Int?
                    if (_stmt.isNull(_columnIndexOfIsBookmarked)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getLong(_columnIndexOfIsBookmarked).toInt()
                    }
                    _tmpIsBookmarked = _tmp_8?.let { it != 0 }
                    val _tmpLikesCount: Int?
                    if (_stmt.isNull(_columnIndexOfLikesCount)) {
                        _tmpLikesCount = null
                    } else {
                        _tmpLikesCount = _stmt.getLong(_columnIndexOfLikesCount).toInt()
                    }
                    val _tmpCommentsCount: Int?
                    if (_stmt.isNull(_columnIndexOfCommentsCount)) {
                        _tmpCommentsCount = null
                    } else {
                        _tmpCommentsCount = _stmt.getLong(_columnIndexOfCommentsCount).toInt()
                    }
                    val _tmpAreCommentsDisabled: Boolean?
                    val _tmp_9: Int?
                    if (_stmt.isNull(_columnIndexOfAreCommentsDisabled)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getLong(_columnIndexOfAreCommentsDisabled).toInt()
                    }
                    _tmpAreCommentsDisabled = _tmp_9?.let { it != 0 }
                    val _tmpDateFullDay: Boolean?
                    val _tmp_10: Int?
                    if (_stmt.isNull(_columnIndexOfDateFullDay)) {
                        _tmp_10 = null
                    } else {
                        _tmp_10 = _stmt.getLong(_columnIndexOfDateFullDay).toInt()
                    }
                    _tmpDateFullDay = _tmp_10?.let { it != 0 }
                    val _tmpLatestComments: List<CommentShortEntity>?
                    val _tmp_11: String?
                    if (_stmt.isNull(_columnIndexOfLatestComments)) {
                        _tmp_11 = null
                    } else {
                        _tmp_11 = _stmt.getText(_columnIndexOfLatestComments)
                    }
                    // stringListConverter.toList turns the text back into a list of
                    // CommentShortEntity, reversing fromList in bind.
                    _tmpLatestComments = stringListConverter.toList(_tmp_11)
                    val _tmpPushOff: Boolean?
                    val _tmp_12: Int?
                    if (_stmt.isNull(_columnIndexOfPushOff)) {
                        _tmp_12 = null
                    } else {
                        _tmp_12 = _stmt.getLong(_columnIndexOfPushOff).toInt()
                    }
                    _tmpPushOff = _tmp_12?.let { it != 0 }
                    val _tmpTranslate: Boolean?
                    val _tmp_13: Int?
                    if (_stmt.isNull(_columnIndexOfTranslate)) {
                        _tmp_13 = null
                    } else {
                        _tmp_13 = _stmt.getLong(_columnIndexOfTranslate).toInt()
                    }
                    _tmpTranslate = _tmp_13?.let { it != 0 }
                    val _tmpTranslation: String?
                    if (_stmt.isNull(_columnIndexOfTranslation)) {
                        _tmpTranslation = null
                    } else {
                        _tmpTranslation = _stmt.getText(_columnIndexOfTranslation)
                    }
                    val _tmpHasAdmin: Boolean?
                    val _tmp_14: Int?
                    if (_stmt.isNull(_columnIndexOfHasAdmin)) {
                        _tmp_14 = null
                    } else {
                        _tmp_14 = _stmt.getLong(_columnIndexOfHasAdmin).toInt()
                    }
                    _tmpHasAdmin = _tmp_14?.let { it != 0 }
                    // A MapEntity is built when at least one of map_id and map_name is not NULL,
                    // and a NULL one becomes a null field. For example, map_id 'x' with map_name
                    // NULL gives MapEntity('x', null), while both NULL give a null map.
                    val _tmpMap: FootprintEntity.MapEntity?
                    if (_stmt.isNull(_columnIndexOfMapId) &&
                            _stmt.isNull(_columnIndexOfMapName)
                        ) {
                        _tmpMap = null
                    } else {
                        val _tmpId: String?
                        if (_stmt.isNull(_columnIndexOfMapId)) {
                            _tmpId = null
                        } else {
                            _tmpId = _stmt.getText(_columnIndexOfMapId)
                        }
                        val _tmpName_1: String?
                        if (_stmt.isNull(_columnIndexOfMapName)) {
                            _tmpName_1 = null
                        } else {
                            _tmpName_1 = _stmt.getText(_columnIndexOfMapName)
                        }
                        _tmpMap = FootprintEntity.MapEntity(_tmpId, _tmpName_1)
                    }
                    // The arguments follow FootprintEntity's constructor order, which differs from
                    // the column order. _tmpMap comes right after _tmpText and before
                    // _tmpTextPrivate, so a change to that constructor must be mirrored here.
                    _item_1 =
                        FootprintEntity(_tmpFootprintId,_tmpDateLocal,_tmpName,_tmpTextDirection,_tmpNights,_tmpIsPlanned,_tmpNext,_tmpPrev,_tmpText,_tmpMap,_tmpTextPrivate,_tmpTripId,_tmpTripName,_tmpUserId,_tmpUsers,_tmpOffline,_tmpLat,_tmpLng,_tmpDateString,_tmpDateUTC,_tmpDay,_tmpProgress,_tmpSeens,_tmpPlacemark,_tmpPrivacy,_tmpIsArchived,_tmpPrivateLinkSecret,_tmpIsHideOnMap,_tmpWeatherIcon,_tmpWeatherTemp,_tmpAltitude,_tmpLocation,_tmpIsLiked,_tmpIsBookmarked,_tmpLikesCount,_tmpCommentsCount,_tmpAreCommentsDisabled,_tmpDateFullDay,_tmpLatestComments,_tmpPushOff,_tmpTranslate,_tmpTranslation,_tmpHasAdmin)
                    // _tmpRelation is the caller's own list taken from the map, so the footprint
                    // appended here is visible in getCalendarTrip without copying.
                    _tmpRelation.add(_item_1)
                }
            }
        } finally {
            _stmt.close()
        }
    }

    /**
     * Lists no converters to be supplied from outside. This class creates its three converter
     * instances itself and calls DateTimeConverter and Converters directly on their types.
     */
    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
