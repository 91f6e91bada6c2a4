package app.footprint.dao

import kotlin.reflect.KClass

import B1.b_2
import B1.d_2
import app.ids.IdConverter
import app.geo2.Converters
import app.geo2.ListConverter
import footprint.entity.FootprintEntity
import t1.f_2
import t1.h_2
import t1.q_2
import app.time.DateConverter

class FootprintDaoImpl(
    private val database: q_2
) : FootprintDao {

    /**
     * These three converters are created once per DAO instance and shared by every adapter below.
     * Dates go through the Converters object instead.
     */
    private val usersConverter = DateConverter()
    private val locationConverter = ListConverter()
    private val latestCommentsConverter = IdConverter()

    private val insertAdapter = object : f_2<FootprintEntity>() {
        // With OR REPLACE, SQLite removes a conflicting row and writes a new one from all 44
        // values, so no column keeps its old content. Position n in the column list is bind index
        // n; for example `lat` is 16th and is bound at 16. Adding or moving a column means
        // changing this string, its binder, and the other four statements together.
        override fun b(): String = "INSERT OR REPLACE INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // Binds every column in the order of b(), starting at index 1. Each nullable value has its
        // own branch at the same index, so all 44 positions are set on every path. No value from
        // an earlier entity can remain if the statement is executed again.
        override fun a(statement: d_2, entity: FootprintEntity) {
            // footprintId (1) and name (3) have no null branch. They are passed through as they
            // are.
            statement.o(1, entity.footprintId)
            // dateLocal is stored as the text Converters.fromLocalDateTime returns. A null result takes the
            // separate null branch at index 2.
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if(_tmpDateLocal == null) {
                statement.n(2)
            } else {
                statement.o(2, _tmpDateLocal)
            }
            statement.o(3, entity.name)
            if(entity.textDirection == null) {
                statement.n(4)
            } else {
                statement.o(4, entity.textDirection)
            }
            // ixsatia is non-null and widened to Long, for example 3 becomes 3L.
            statement.k(5, entity.ixsatia.toLong())
            // isPlanned is non-null, so column 6 always gets 0 or 1 and never takes a null branch.
            val _tmp: Int = if(entity.isPlanned) 1 else 0
            statement.k(6, _tmp.toLong())
            if(entity.next == null) {
                statement.n(7)
            } else {
                statement.o(7, entity.next)
            }
            if(entity.prev == null) {
                statement.n(8)
            } else {
                statement.o(8, entity.prev)
            }
            if(entity.text == null) {
                statement.n(9)
            } else {
                statement.o(9, entity.text)
            }
            if(entity.textPrivate == null) {
                statement.n(10)
            } else {
                statement.o(10, entity.textPrivate)
            }
            if(entity.tripId == null) {
                statement.n(11)
            } else {
                statement.o(11, entity.tripId)
            }
            if(entity.tripName == null) {
                statement.n(12)
            } else {
                statement.o(12, entity.tripName)
            }
            if(entity.userId == null) {
                statement.n(13)
            } else {
                statement.o(13, entity.userId)
            }
            // users is serialised by usersConverter, a DateConverter instance, into the single
            // text column 14.
            val _tmpUsers: String? = usersConverter.fromList(entity.users)
            if(_tmpUsers == null) {
                statement.n(14)
            } else {
                statement.o(14, _tmpUsers)
            }
            // Nullable Boolean flags keep three states: true becomes 1, false becomes 0, and null
            // takes the null branch. An unknown value is therefore not stored as false. Columns
            // 25, 27, 32, 33, 36, 37, 39, 40 and 42 follow the same rule.
            val _tmpOffline: Int? = entity.offline?.let {
                if(it) 1 else 0
            }
            if(_tmpOffline == null) {
                statement.n(15)
            } else {
                statement.k(15, _tmpOffline.toLong())
            }
            if(entity.lat == null) {
                statement.n(16)
            } else {
                // This !! can only throw if the property changes between the null check above and
                // this read. lat and lng share column type and call with progress.
                statement.e(16, entity.lat!!)
            }
            if(entity.lng == null) {
                statement.n(17)
            } else {
                statement.e(17, entity.lng!!)
            }
            if(entity.dateString == null) {
                statement.n(18)
            } else {
                statement.o(18, entity.dateString)
            }
            if(entity.dateUTC == null) {
                statement.n(19)
            } else {
                statement.o(19, entity.dateUTC)
            }
            if(entity.day == null) {
                statement.n(20)
            } else {
                statement.o(20, entity.day)
            }
            if(entity.progress == null) {
                statement.n(21)
            } else {
                statement.e(21, entity.progress!!.toDouble())
            }
            if(entity.seens == null) {
                statement.n(22)
            } else {
                statement.o(22, entity.seens)
            }
            if(entity.placemark == null) {
                statement.n(23)
            } else {
                statement.o(23, entity.placemark)
            }
            if(entity.privacy == null) {
                statement.n(24)
            } else {
                statement.o(24, entity.privacy)
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let {
                if(it) 1 else 0
            }
            if(_tmpIsArchived == null) {
                statement.n(25)
            } else {
                statement.k(25, _tmpIsArchived.toLong())
            }
            if(entity.privateLinkSecret == null) {
                statement.n(26)
            } else {
                statement.o(26, entity.privateLinkSecret)
            }
            // Column 27 is `hide_on_map` but is filled from isHideOnMap. The column and property
            // names differ, so match them by index.
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                if(it) 1 else 0
            }
            if(_tmpIsHideOnMap == null) {
                statement.n(27)
            } else {
                statement.k(27, _tmpIsHideOnMap.toLong())
            }
            if(entity.weatherIcon == null) {
                statement.n(28)
            } else {
                statement.o(28, entity.weatherIcon)
            }
            if(entity.weatherTemp == null) {
                statement.n(29)
            } else {
                statement.o(29, entity.weatherTemp)
            }
            if(entity.altitude == null) {
                statement.n(30)
            } else {
                // altitude goes through toLong(). A fractional type would lose its fraction, for
                // example 12.9 becomes 12; an integer such as 350 stays 350.
                statement.k(30, entity.altitude!!.toLong())
            }
            // location is stored as the text returned by locationConverter.fromLocation. A null
            // result takes the null branch at 31.
            val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
            if(_tmpLocation == null) {
                statement.n(31)
            } else {
                statement.o(31, _tmpLocation)
            }
            val _tmpIsLiked: Int? = entity.isLiked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsLiked == null) {
                statement.n(32)
            } else {
                statement.k(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsBookmarked == null) {
                statement.n(33)
            } else {
                statement.k(33, _tmpIsBookmarked.toLong())
            }
            // likesCount (34) and commentsCount (35) are widened to Long for their integer
            // columns. A null count takes the null branch rather than becoming 0.
            if(entity.likesCount == null) {
                statement.n(34)
            } else {
                statement.k(34, entity.likesCount!!.toLong())
            }
            if(entity.commentsCount == null) {
                statement.n(35)
            } else {
                statement.k(35, entity.commentsCount!!.toLong())
            }
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                if(it) 1 else 0
            }
            if(_tmpAreCommentsDisabled == null) {
                statement.n(36)
            } else {
                statement.k(36, _tmpAreCommentsDisabled.toLong())
            }
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                if(it) 1 else 0
            }
            if(_tmpDateFullDay == null) {
                statement.n(37)
            } else {
                statement.k(37, _tmpDateFullDay.toLong())
            }
            // The latestComments list is stored as one text value produced by the IdConverter
            // instance.
            val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
            if(_tmpLatestComments == null) {
                statement.n(38)
            } else {
                statement.o(38, _tmpLatestComments)
            }
            val _tmpPushOff: Int? = entity.pushOff?.let {
                if(it) 1 else 0
            }
            if(_tmpPushOff == null) {
                statement.n(39)
            } else {
                statement.k(39, _tmpPushOff.toLong())
            }
            // Column 40 is `translate`, filled from isTranslated. Column 41 `translation` holds a
            // separate text value.
            val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                if(it) 1 else 0
            }
            if(_tmpIsTranslated == null) {
                statement.n(40)
            } else {
                statement.k(40, _tmpIsTranslated.toLong())
            }
            if(entity.translation == null) {
                statement.n(41)
            } else {
                statement.o(41, entity.translation)
            }
            // Column 42 is `admin`, filled from hasAdmin.
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                if(it) 1 else 0
            }
            if(_tmpHasAdmin == null) {
                statement.n(42)
            } else {
                statement.k(42, _tmpHasAdmin.toLong())
            }
            // map_id (43) and map_name (44) come from the nested map. Without a map, both take the
            // null branch. With a map, id and name are checked separately, so one can be set while
            // the other is null.
            entity.map?.let {
                it.id?.let {
                    statement.o(43, it)
                } ?: statement.n(43)

                it.name?.let {
                    statement.o(44, it)
                } ?: statement.n(44)
            } ?: run {
                statement.n(43)
                statement.n(44)
            }
        }
    }

    private val insertIgnoreAdapter = object : f_2<FootprintEntity>() {
        // With OR IGNORE, a row that would break a primary key or unique constraint is skipped
        // without error. The row already stored stays as it was.
        override fun b(): String = "INSERT OR IGNORE INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // Identical binding to insertAdapter: 44 positions, each nullable value with its own
        // branch. Any change to one binder must be copied to all five.
        override fun a(statement: d_2, entity: FootprintEntity) {
            statement.o(1, entity.footprintId)
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if(_tmpDateLocal == null) {
                statement.n(2)
            } else {
                statement.o(2, _tmpDateLocal)
            }
            statement.o(3, entity.name)
            if(entity.textDirection == null) {
                statement.n(4)
            } else {
                statement.o(4, entity.textDirection)
            }
            statement.k(5, entity.ixsatia.toLong())
            val _tmp: Int = if(entity.isPlanned) 1 else 0
            statement.k(6, _tmp.toLong())
            if(entity.next == null) {
                statement.n(7)
            } else {
                statement.o(7, entity.next)
            }
            if(entity.prev == null) {
                statement.n(8)
            } else {
                statement.o(8, entity.prev)
            }
            if(entity.text == null) {
                statement.n(9)
            } else {
                statement.o(9, entity.text)
            }
            if(entity.textPrivate == null) {
                statement.n(10)
            } else {
                statement.o(10, entity.textPrivate)
            }
            if(entity.tripId == null) {
                statement.n(11)
            } else {
                statement.o(11, entity.tripId)
            }
            if(entity.tripName == null) {
                statement.n(12)
            } else {
                statement.o(12, entity.tripName)
            }
            if(entity.userId == null) {
                statement.n(13)
            } else {
                statement.o(13, entity.userId)
            }
            val _tmpUsers: String? = usersConverter.fromList(entity.users)
            if(_tmpUsers == null) {
                statement.n(14)
            } else {
                statement.o(14, _tmpUsers)
            }
            val _tmpOffline: Int? = entity.offline?.let {
                if(it) 1 else 0
            }
            if(_tmpOffline == null) {
                statement.n(15)
            } else {
                statement.k(15, _tmpOffline.toLong())
            }
            if(entity.lat == null) {
                statement.n(16)
            } else {
                statement.e(16, entity.lat!!)
            }
            if(entity.lng == null) {
                statement.n(17)
            } else {
                statement.e(17, entity.lng!!)
            }
            if(entity.dateString == null) {
                statement.n(18)
            } else {
                statement.o(18, entity.dateString)
            }
            if(entity.dateUTC == null) {
                statement.n(19)
            } else {
                statement.o(19, entity.dateUTC)
            }
            if(entity.day == null) {
                statement.n(20)
            } else {
                statement.o(20, entity.day)
            }
            if(entity.progress == null) {
                statement.n(21)
            } else {
                statement.e(21, entity.progress!!.toDouble())
            }
            if(entity.seens == null) {
                statement.n(22)
            } else {
                statement.o(22, entity.seens)
            }
            if(entity.placemark == null) {
                statement.n(23)
            } else {
                statement.o(23, entity.placemark)
            }
            if(entity.privacy == null) {
                statement.n(24)
            } else {
                statement.o(24, entity.privacy)
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let {
                if(it) 1 else 0
            }
            if(_tmpIsArchived == null) {
                statement.n(25)
            } else {
                statement.k(25, _tmpIsArchived.toLong())
            }
            if(entity.privateLinkSecret == null) {
                statement.n(26)
            } else {
                statement.o(26, entity.privateLinkSecret)
            }
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                if(it) 1 else 0
            }
            if(_tmpIsHideOnMap == null) {
                statement.n(27)
            } else {
                statement.k(27, _tmpIsHideOnMap.toLong())
            }
            if(entity.weatherIcon == null) {
                statement.n(28)
            } else {
                statement.o(28, entity.weatherIcon)
            }
            if(entity.weatherTemp == null) {
                statement.n(29)
            } else {
                statement.o(29, entity.weatherTemp)
            }
            if(entity.altitude == null) {
                statement.n(30)
            } else {
                statement.k(30, entity.altitude!!.toLong())
            }
            val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
            if(_tmpLocation == null) {
                statement.n(31)
            } else {
                statement.o(31, _tmpLocation)
            }
            val _tmpIsLiked: Int? = entity.isLiked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsLiked == null) {
                statement.n(32)
            } else {
                statement.k(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsBookmarked == null) {
                statement.n(33)
            } else {
                statement.k(33, _tmpIsBookmarked.toLong())
            }
            if(entity.likesCount == null) {
                statement.n(34)
            } else {
                statement.k(34, entity.likesCount!!.toLong())
            }
            if(entity.commentsCount == null) {
                statement.n(35)
            } else {
                statement.k(35, entity.commentsCount!!.toLong())
            }
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                if(it) 1 else 0
            }
            if(_tmpAreCommentsDisabled == null) {
                statement.n(36)
            } else {
                statement.k(36, _tmpAreCommentsDisabled.toLong())
            }
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                if(it) 1 else 0
            }
            if(_tmpDateFullDay == null) {
                statement.n(37)
            } else {
                statement.k(37, _tmpDateFullDay.toLong())
            }
            val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
            if(_tmpLatestComments == null) {
                statement.n(38)
            } else {
                statement.o(38, _tmpLatestComments)
            }
            val _tmpPushOff: Int? = entity.pushOff?.let {
                if(it) 1 else 0
            }
            if(_tmpPushOff == null) {
                statement.n(39)
            } else {
                statement.k(39, _tmpPushOff.toLong())
            }
            val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                if(it) 1 else 0
            }
            if(_tmpIsTranslated == null) {
                statement.n(40)
            } else {
                statement.k(40, _tmpIsTranslated.toLong())
            }
            if(entity.translation == null) {
                statement.n(41)
            } else {
                statement.o(41, entity.translation)
            }
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                if(it) 1 else 0
            }
            if(_tmpHasAdmin == null) {
                statement.n(42)
            } else {
                statement.k(42, _tmpHasAdmin.toLong())
            }
            // Position 43 depends on the map id and position 44 on the map name, each checked for
            // null on its own.
            entity.map?.let {
                it.id?.let {
                    statement.o(43, it)
                } ?: statement.n(43)

                it.name?.let {
                    statement.o(44, it)
                } ?: statement.n(44)
            } ?: run {
                statement.n(43)
                statement.n(44)
            }
        }
    }

    /**
     * Deletes by footprint_id alone; no other field of the entity is read.
     */
    private val deleteAdapter = FootprintDeleteAdapter()

    /**
     * Uses the same 44-column bind order as the inserts, with the key bound again at 45 for the
     * WHERE clause.
     */
    private val updateAdapter = object : t1.d_2<FootprintEntity>() {
        // There are 44 SET placeholders plus one in WHERE, giving 45 bind positions. Under OR
        // ABORT, a constraint violation backs out this statement's own changes and fails it.
        // Changes made earlier in the same transaction are kept.
        override fun b(): String = "UPDATE OR ABORT `footprints` SET `footprint_id` = ?,`dateLocal` = ?,`name` = ?,`textDirection` = ?,`ixsatia` = ?,`is_planned` = ?,`next` = ?,`prev` = ?,`text` = ?,`text_private` = ?,`trip_id` = ?,`trip_name` = ?,`user_id` = ?,`users` = ?,`offline` = ?,`lat` = ?,`lng` = ?,`date_string` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`seens` = ?,`placemark` = ?,`privacy` = ?,`is_archived` = ?,`private_link_secret` = ?,`hide_on_map` = ?,`weather_icon` = ?,`weather_temp` = ?,`altitude` = ?,`location` = ?,`is_liked` = ?,`is_bookmarked` = ?,`likes_count` = ?,`comments_count` = ?,`are_comments_disabled` = ?,`date_full_day` = ?,`latest_comments` = ?,`push_off` = ?,`translate` = ?,`translation` = ?,`admin` = ?,`map_id` = ?,`map_name` = ? WHERE `footprint_id` = ?"
        // The first 44 positions match the insert binders one for one; position 45 is added for
        // the WHERE key.
        override fun a(statement: d_2, entity: FootprintEntity) {
            statement.o(1, entity.footprintId)
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if(_tmpDateLocal == null) {
                statement.n(2)
            } else {
                statement.o(2, _tmpDateLocal)
            }
            statement.o(3, entity.name)
            if(entity.textDirection == null) {
                statement.n(4)
            } else {
                statement.o(4, entity.textDirection)
            }
            statement.k(5, entity.ixsatia.toLong())
            val _tmp: Int = if(entity.isPlanned) 1 else 0
            statement.k(6, _tmp.toLong())
            if(entity.next == null) {
                statement.n(7)
            } else {
                statement.o(7, entity.next)
            }
            if(entity.prev == null) {
                statement.n(8)
            } else {
                statement.o(8, entity.prev)
            }
            if(entity.text == null) {
                statement.n(9)
            } else {
                statement.o(9, entity.text)
            }
            if(entity.textPrivate == null) {
                statement.n(10)
            } else {
                statement.o(10, entity.textPrivate)
            }
            if(entity.tripId == null) {
                statement.n(11)
            } else {
                statement.o(11, entity.tripId)
            }
            if(entity.tripName == null) {
                statement.n(12)
            } else {
                statement.o(12, entity.tripName)
            }
            if(entity.userId == null) {
                statement.n(13)
            } else {
                statement.o(13, entity.userId)
            }
            val _tmpUsers: String? = usersConverter.fromList(entity.users)
            if(_tmpUsers == null) {
                statement.n(14)
            } else {
                statement.o(14, _tmpUsers)
            }
            val _tmpOffline: Int? = entity.offline?.let {
                if(it) 1 else 0
            }
            if(_tmpOffline == null) {
                statement.n(15)
            } else {
                statement.k(15, _tmpOffline.toLong())
            }
            if(entity.lat == null) {
                statement.n(16)
            } else {
                statement.e(16, entity.lat!!)
            }
            if(entity.lng == null) {
                statement.n(17)
            } else {
                statement.e(17, entity.lng!!)
            }
            if(entity.dateString == null) {
                statement.n(18)
            } else {
                statement.o(18, entity.dateString)
            }
            if(entity.dateUTC == null) {
                statement.n(19)
            } else {
                statement.o(19, entity.dateUTC)
            }
            if(entity.day == null) {
                statement.n(20)
            } else {
                statement.o(20, entity.day)
            }
            if(entity.progress == null) {
                statement.n(21)
            } else {
                statement.e(21, entity.progress!!.toDouble())
            }
            if(entity.seens == null) {
                statement.n(22)
            } else {
                statement.o(22, entity.seens)
            }
            if(entity.placemark == null) {
                statement.n(23)
            } else {
                statement.o(23, entity.placemark)
            }
            if(entity.privacy == null) {
                statement.n(24)
            } else {
                statement.o(24, entity.privacy)
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let {
                if(it) 1 else 0
            }
            if(_tmpIsArchived == null) {
                statement.n(25)
            } else {
                statement.k(25, _tmpIsArchived.toLong())
            }
            if(entity.privateLinkSecret == null) {
                statement.n(26)
            } else {
                statement.o(26, entity.privateLinkSecret)
            }
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                if(it) 1 else 0
            }
            if(_tmpIsHideOnMap == null) {
                statement.n(27)
            } else {
                statement.k(27, _tmpIsHideOnMap.toLong())
            }
            if(entity.weatherIcon == null) {
                statement.n(28)
            } else {
                statement.o(28, entity.weatherIcon)
            }
            if(entity.weatherTemp == null) {
                statement.n(29)
            } else {
                statement.o(29, entity.weatherTemp)
            }
            if(entity.altitude == null) {
                statement.n(30)
            } else {
                statement.k(30, entity.altitude!!.toLong())
            }
            val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
            if(_tmpLocation == null) {
                statement.n(31)
            } else {
                statement.o(31, _tmpLocation)
            }
            val _tmpIsLiked: Int? = entity.isLiked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsLiked == null) {
                statement.n(32)
            } else {
                statement.k(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsBookmarked == null) {
                statement.n(33)
            } else {
                statement.k(33, _tmpIsBookmarked.toLong())
            }
            if(entity.likesCount == null) {
                statement.n(34)
            } else {
                statement.k(34, entity.likesCount!!.toLong())
            }
            if(entity.commentsCount == null) {
                statement.n(35)
            } else {
                statement.k(35, entity.commentsCount!!.toLong())
            }
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                if(it) 1 else 0
            }
            if(_tmpAreCommentsDisabled == null) {
                statement.n(36)
            } else {
                statement.k(36, _tmpAreCommentsDisabled.toLong())
            }
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                if(it) 1 else 0
            }
            if(_tmpDateFullDay == null) {
                statement.n(37)
            } else {
                statement.k(37, _tmpDateFullDay.toLong())
            }
            val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
            if(_tmpLatestComments == null) {
                statement.n(38)
            } else {
                statement.o(38, _tmpLatestComments)
            }
            val _tmpPushOff: Int? = entity.pushOff?.let {
                if(it) 1 else 0
            }
            if(_tmpPushOff == null) {
                statement.n(39)
            } else {
                statement.k(39, _tmpPushOff.toLong())
            }
            val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                if(it) 1 else 0
            }
            if(_tmpIsTranslated == null) {
                statement.n(40)
            } else {
                statement.k(40, _tmpIsTranslated.toLong())
            }
            if(entity.translation == null) {
                statement.n(41)
            } else {
                statement.o(41, entity.translation)
            }
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                if(it) 1 else 0
            }
            if(_tmpHasAdmin == null) {
                statement.n(42)
            } else {
                statement.k(42, _tmpHasAdmin.toLong())
            }
            // As in the inserts, the map id and name are bound separately, and an absent map takes
            // the null branch for both.
            entity.map?.let {
                it.id?.let {
                    statement.o(43, it)
                } ?: statement.n(43)

                it.name?.let {
                    statement.o(44, it)
                } ?: statement.n(44)
            } ?: run {
                statement.n(43)
                statement.n(44)
            }
            // Index 45 is the placeholder in WHERE `footprint_id` = ?, which comes after the 44
            // SET values. It gets the same footprintId as index 1, so the row is found by its id
            // and footprint_id is rewritten with the value it already has.
            statement.o(45, entity.footprintId)
        }
    }

    /**
     * Pairs an insert statement with an update statement over the same 44 columns. The two binders
     * below must keep exactly the same column order as their SQL strings.
     */
    private val upsertAdapter = h_2<FootprintEntity>(
        object : f_2<FootprintEntity>() {
            // This INSERT has no conflict clause, so a row whose key already exists makes it fail
            // with a constraint error. It neither replaces nor skips that row. Its column list and
            // bind order are identical to the other inserts.
            override fun b(): String = "INSERT INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
            // Same 44 positions as insertAdapter. The column order must stay in step with the
            // update binder paired with it below.
            override fun a(statement: d_2, entity: FootprintEntity) {
                statement.o(1, entity.footprintId)
                val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
                if(_tmpDateLocal == null) {
                    statement.n(2)
                } else {
                    statement.o(2, _tmpDateLocal)
                }
                statement.o(3, entity.name)
                if(entity.textDirection == null) {
                    statement.n(4)
                } else {
                    statement.o(4, entity.textDirection)
                }
                statement.k(5, entity.ixsatia.toLong())
                val _tmp: Int = if(entity.isPlanned) 1 else 0
                statement.k(6, _tmp.toLong())
                if(entity.next == null) {
                    statement.n(7)
                } else {
                    statement.o(7, entity.next)
                }
                if(entity.prev == null) {
                    statement.n(8)
                } else {
                    statement.o(8, entity.prev)
                }
                if(entity.text == null) {
                    statement.n(9)
                } else {
                    statement.o(9, entity.text)
                }
                if(entity.textPrivate == null) {
                    statement.n(10)
                } else {
                    statement.o(10, entity.textPrivate)
                }
                if(entity.tripId == null) {
                    statement.n(11)
                } else {
                    statement.o(11, entity.tripId)
                }
                if(entity.tripName == null) {
                    statement.n(12)
                } else {
                    statement.o(12, entity.tripName)
                }
                if(entity.userId == null) {
                    statement.n(13)
                } else {
                    statement.o(13, entity.userId)
                }
                val _tmpUsers: String? = usersConverter.fromList(entity.users)
                if(_tmpUsers == null) {
                    statement.n(14)
                } else {
                    statement.o(14, _tmpUsers)
                }
                val _tmpOffline: Int? = entity.offline?.let {
                    if(it) 1 else 0
                }
                if(_tmpOffline == null) {
                    statement.n(15)
                } else {
                    statement.k(15, _tmpOffline.toLong())
                }
                if(entity.lat == null) {
                    statement.n(16)
                } else {
                    statement.e(16, entity.lat!!)
                }
                if(entity.lng == null) {
                    statement.n(17)
                } else {
                    statement.e(17, entity.lng!!)
                }
                if(entity.dateString == null) {
                    statement.n(18)
                } else {
                    statement.o(18, entity.dateString)
                }
                if(entity.dateUTC == null) {
                    statement.n(19)
                } else {
                    statement.o(19, entity.dateUTC)
                }
                if(entity.day == null) {
                    statement.n(20)
                } else {
                    statement.o(20, entity.day)
                }
                if(entity.progress == null) {
                    statement.n(21)
                } else {
                    statement.e(21, entity.progress!!.toDouble())
                }
                if(entity.seens == null) {
                    statement.n(22)
                } else {
                    statement.o(22, entity.seens)
                }
                if(entity.placemark == null) {
                    statement.n(23)
                } else {
                    statement.o(23, entity.placemark)
                }
                if(entity.privacy == null) {
                    statement.n(24)
                } else {
                    statement.o(24, entity.privacy)
                }
                val _tmpIsArchived: Int? = entity.isArchived?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsArchived == null) {
                    statement.n(25)
                } else {
                    statement.k(25, _tmpIsArchived.toLong())
                }
                if(entity.privateLinkSecret == null) {
                    statement.n(26)
                } else {
                    statement.o(26, entity.privateLinkSecret)
                }
                val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsHideOnMap == null) {
                    statement.n(27)
                } else {
                    statement.k(27, _tmpIsHideOnMap.toLong())
                }
                if(entity.weatherIcon == null) {
                    statement.n(28)
                } else {
                    statement.o(28, entity.weatherIcon)
                }
                if(entity.weatherTemp == null) {
                    statement.n(29)
                } else {
                    statement.o(29, entity.weatherTemp)
                }
                if(entity.altitude == null) {
                    statement.n(30)
                } else {
                    statement.k(30, entity.altitude!!.toLong())
                }
                val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
                if(_tmpLocation == null) {
                    statement.n(31)
                } else {
                    statement.o(31, _tmpLocation)
                }
                val _tmpIsLiked: Int? = entity.isLiked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsLiked == null) {
                    statement.n(32)
                } else {
                    statement.k(32, _tmpIsLiked.toLong())
                }
                val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsBookmarked == null) {
                    statement.n(33)
                } else {
                    statement.k(33, _tmpIsBookmarked.toLong())
                }
                if(entity.likesCount == null) {
                    statement.n(34)
                } else {
                    statement.k(34, entity.likesCount!!.toLong())
                }
                if(entity.commentsCount == null) {
                    statement.n(35)
                } else {
                    statement.k(35, entity.commentsCount!!.toLong())
                }
                val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                    if(it) 1 else 0
                }
                if(_tmpAreCommentsDisabled == null) {
                    statement.n(36)
                } else {
                    statement.k(36, _tmpAreCommentsDisabled.toLong())
                }
                val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                    if(it) 1 else 0
                }
                if(_tmpDateFullDay == null) {
                    statement.n(37)
                } else {
                    statement.k(37, _tmpDateFullDay.toLong())
                }
                val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
                if(_tmpLatestComments == null) {
                    statement.n(38)
                } else {
                    statement.o(38, _tmpLatestComments)
                }
                val _tmpPushOff: Int? = entity.pushOff?.let {
                    if(it) 1 else 0
                }
                if(_tmpPushOff == null) {
                    statement.n(39)
                } else {
                    statement.k(39, _tmpPushOff.toLong())
                }
                val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsTranslated == null) {
                    statement.n(40)
                } else {
                    statement.k(40, _tmpIsTranslated.toLong())
                }
                if(entity.translation == null) {
                    statement.n(41)
                } else {
                    statement.o(41, entity.translation)
                }
                val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                    if(it) 1 else 0
                }
                if(_tmpHasAdmin == null) {
                    statement.n(42)
                } else {
                    statement.k(42, _tmpHasAdmin.toLong())
                }
                // map_id and map_name are handled independently here, matching the other binders.
                entity.map?.let {
                    it.id?.let {
                        statement.o(43, it)
                    } ?: statement.n(43)

                    it.name?.let {
                        statement.o(44, it)
                    } ?: statement.n(44)
                } ?: run {
                    statement.n(43)
                    statement.n(44)
                }
            }
        },
        object : t1.d_2<FootprintEntity>() {
            // This plain UPDATE uses SQLite's default conflict handling, which is ABORT. Its 45
            // positions match the updateAdapter statement: 44 SET values, then the key.
            override fun b(): String = "UPDATE `footprints` SET `footprint_id` = ?,`dateLocal` = ?,`name` = ?,`textDirection` = ?,`ixsatia` = ?,`is_planned` = ?,`next` = ?,`prev` = ?,`text` = ?,`text_private` = ?,`trip_id` = ?,`trip_name` = ?,`user_id` = ?,`users` = ?,`offline` = ?,`lat` = ?,`lng` = ?,`date_string` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`seens` = ?,`placemark` = ?,`privacy` = ?,`is_archived` = ?,`private_link_secret` = ?,`hide_on_map` = ?,`weather_icon` = ?,`weather_temp` = ?,`altitude` = ?,`location` = ?,`is_liked` = ?,`is_bookmarked` = ?,`likes_count` = ?,`comments_count` = ?,`are_comments_disabled` = ?,`date_full_day` = ?,`latest_comments` = ?,`push_off` = ?,`translate` = ?,`translation` = ?,`admin` = ?,`map_id` = ?,`map_name` = ? WHERE `footprint_id` = ?"
            // Same 45 positions as updateAdapter: 44 SET values, then the key for WHERE.
            override fun a(statement: d_2, entity: FootprintEntity) {
                statement.o(1, entity.footprintId)
                val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
                if(_tmpDateLocal == null) {
                    statement.n(2)
                } else {
                    statement.o(2, _tmpDateLocal)
                }
                statement.o(3, entity.name)
                if(entity.textDirection == null) {
                    statement.n(4)
                } else {
                    statement.o(4, entity.textDirection)
                }
                statement.k(5, entity.ixsatia.toLong())
                val _tmp: Int = if(entity.isPlanned) 1 else 0
                statement.k(6, _tmp.toLong())
                if(entity.next == null) {
                    statement.n(7)
                } else {
                    statement.o(7, entity.next)
                }
                if(entity.prev == null) {
                    statement.n(8)
                } else {
                    statement.o(8, entity.prev)
                }
                if(entity.text == null) {
                    statement.n(9)
                } else {
                    statement.o(9, entity.text)
                }
                if(entity.textPrivate == null) {
                    statement.n(10)
                } else {
                    statement.o(10, entity.textPrivate)
                }
                if(entity.tripId == null) {
                    statement.n(11)
                } else {
                    statement.o(11, entity.tripId)
                }
                if(entity.tripName == null) {
                    statement.n(12)
                } else {
                    statement.o(12, entity.tripName)
                }
                if(entity.userId == null) {
                    statement.n(13)
                } else {
                    statement.o(13, entity.userId)
                }
                val _tmpUsers: String? = usersConverter.fromList(entity.users)
                if(_tmpUsers == null) {
                    statement.n(14)
                } else {
                    statement.o(14, _tmpUsers)
                }
                val _tmpOffline: Int? = entity.offline?.let {
                    if(it) 1 else 0
                }
                if(_tmpOffline == null) {
                    statement.n(15)
                } else {
                    statement.k(15, _tmpOffline.toLong())
                }
                if(entity.lat == null) {
                    statement.n(16)
                } else {
                    statement.e(16, entity.lat!!)
                }
                if(entity.lng == null) {
                    statement.n(17)
                } else {
                    statement.e(17, entity.lng!!)
                }
                if(entity.dateString == null) {
                    statement.n(18)
                } else {
                    statement.o(18, entity.dateString)
                }
                if(entity.dateUTC == null) {
                    statement.n(19)
                } else {
                    statement.o(19, entity.dateUTC)
                }
                if(entity.day == null) {
                    statement.n(20)
                } else {
                    statement.o(20, entity.day)
                }
                if(entity.progress == null) {
                    statement.n(21)
                } else {
                    statement.e(21, entity.progress!!.toDouble())
                }
                if(entity.seens == null) {
                    statement.n(22)
                } else {
                    statement.o(22, entity.seens)
                }
                if(entity.placemark == null) {
                    statement.n(23)
                } else {
                    statement.o(23, entity.placemark)
                }
                if(entity.privacy == null) {
                    statement.n(24)
                } else {
                    statement.o(24, entity.privacy)
                }
                val _tmpIsArchived: Int? = entity.isArchived?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsArchived == null) {
                    statement.n(25)
                } else {
                    statement.k(25, _tmpIsArchived.toLong())
                }
                if(entity.privateLinkSecret == null) {
                    statement.n(26)
                } else {
                    statement.o(26, entity.privateLinkSecret)
                }
                val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsHideOnMap == null) {
                    statement.n(27)
                } else {
                    statement.k(27, _tmpIsHideOnMap.toLong())
                }
                if(entity.weatherIcon == null) {
                    statement.n(28)
                } else {
                    statement.o(28, entity.weatherIcon)
                }
                if(entity.weatherTemp == null) {
                    statement.n(29)
                } else {
                    statement.o(29, entity.weatherTemp)
                }
                if(entity.altitude == null) {
                    statement.n(30)
                } else {
                    statement.k(30, entity.altitude!!.toLong())
                }
                val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
                if(_tmpLocation == null) {
                    statement.n(31)
                } else {
                    statement.o(31, _tmpLocation)
                }
                val _tmpIsLiked: Int? = entity.isLiked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsLiked == null) {
                    statement.n(32)
                } else {
                    statement.k(32, _tmpIsLiked.toLong())
                }
                val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsBookmarked == null) {
                    statement.n(33)
                } else {
                    statement.k(33, _tmpIsBookmarked.toLong())
                }
                if(entity.likesCount == null) {
                    statement.n(34)
                } else {
                    statement.k(34, entity.likesCount!!.toLong())
                }
                if(entity.commentsCount == null) {
                    statement.n(35)
                } else {
                    statement.k(35, entity.commentsCount!!.toLong())
                }
                val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                    if(it) 1 else 0
                }
                if(_tmpAreCommentsDisabled == null) {
                    statement.n(36)
                } else {
                    statement.k(36, _tmpAreCommentsDisabled.toLong())
                }
                val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                    if(it) 1 else 0
                }
                if(_tmpDateFullDay == null) {
                    statement.n(37)
                } else {
                    statement.k(37, _tmpDateFullDay.toLong())
                }
                val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
                if(_tmpLatestComments == null) {
                    statement.n(38)
                } else {
                    statement.o(38, _tmpLatestComments)
                }
                val _tmpPushOff: Int? = entity.pushOff?.let {
                    if(it) 1 else 0
                }
                if(_tmpPushOff == null) {
                    statement.n(39)
                } else {
                    statement.k(39, _tmpPushOff.toLong())
                }
                val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsTranslated == null) {
                    statement.n(40)
                } else {
                    statement.k(40, _tmpIsTranslated.toLong())
                }
                if(entity.translation == null) {
                    statement.n(41)
                } else {
                    statement.o(41, entity.translation)
                }
                val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                    if(it) 1 else 0
                }
                if(_tmpHasAdmin == null) {
                    statement.n(42)
                } else {
                    statement.k(42, _tmpHasAdmin.toLong())
                }
                // The map columns at 43 and 44 are followed by the WHERE key at 45.
                entity.map?.let {
                    it.id?.let {
                        statement.o(43, it)
                    } ?: statement.n(43)

                    it.name?.let {
                        statement.o(44, it)
                    } ?: statement.n(44)
                } ?: run {
                    statement.n(43)
                    statement.n(44)
                }
                // Position 45 is the WHERE key, bound with the same footprintId as position 1. The
                // matched row therefore keeps its id while the other 43 columns are overwritten.
                statement.o(45, entity.footprintId)
            }
        }
    )

    /**
     * The statement has no WHERE, so every row of `footprints` is removed.
     */
    override suspend fun deleteAll() {
        // Runs the bulk delete through the shared helper on the same database as the other writes.
        z1.b_2.f(database, false, true) { _connection -> executeSql("DELETE FROM footprints", _connection) }
    }

    override suspend fun insertIgnoringAll(
        list: List<FootprintEntity>
    ): List<Long> {
        // Uses the OR IGNORE adapter, so entities whose key already exists are skipped instead of
        // overwriting stored rows. An empty list writes nothing.
        return z1.b_2.f(database, false, true) { _connection -> insertIgnoreAdapter.f(_connection, list) }
    }

    override suspend fun upsert(footprint: FootprintEntity) {
        // Uses upsertAdapter, which holds both the plain INSERT and the UPDATE ... WHERE
        // `footprint_id` = ? statement for the same 44 columns.
        z1.b_2.f(database, false, true) { _connection -> upsertAdapter.c(_connection, footprint) }
    }

    /**
     * The statement is closed in finally, so it is released even when executing it throws. The
     * exception still reaches the caller.
     */
    private fun executeSql(macro: String, _connection: b_2) {
        val _stmt = _connection.d(macro)
        try {
            _stmt.q()
        } finally {
            _stmt.close()
        }
    }

    companion object {
        /**
         * Empty because the converters this DAO uses are constructed inside the class itself.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }

}
