/*
 * Writes FootprintEntity rows into the SQLite table `footprints` and clears it, implementing
 * FootprintDao over a RoomDatabase. Four adapters bind one entity as 44 parameters in one fixed
 * column order, and they differ only in their SQL: replace on conflict, ignore on conflict, an
 * update that aborts on conflict, and an insert and update paired as an upsert. Each of the three
 * suspending DAO methods gets a writable connection inside a transaction from performSuspending.
 * It passes that connection to one adapter or to the raw SQL helper. All four adapters share the
 * three converter fields and call Converters for dateLocal.
 */
package app.footprint.dao

import kotlin.reflect.KClass

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.ids.IdConverter
import app.geo2.Converters
import app.geo2.ListConverter
import footprint.entity.FootprintEntity
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.time.DateConverter

/**
 * The RoomDatabase passed in supplies every connection that performSuspending opens. The
 * converters and adapters below are built once with the instance and reused by each call, so they
 * carry no per-call state of their own.
 */
class FootprintDaoImpl(
    private val database: RoomDatabase
) : FootprintDao {

    /**
     * Turns entity.users into the text of column `users` (parameter 14) via fromList. Whatever
     * string it returns is stored, and a null return stores NULL, so this converter alone decides
     * how an empty list looks in the table.
     */
    private val usersConverter = DateConverter()
    /**
     * Turns entity.location into the text of column `location` (parameter 31) via fromLocation, in
     * all four adapters.
     */
    private val locationConverter = ListConverter()
    /**
     * Turns entity.latestComments into the text of column `latest_comments` (parameter 38) via
     * fromList.
     */
    private val latestCommentsConverter = IdConverter()

    /**
     * Insert whose OR REPLACE clause lets an entity with an already stored footprint_id take the
     * place of the old row instead of failing. In SQLite that replacement deletes the conflicting
     * row and inserts the new one, so no column of the old row survives, not even one the new
     * entity leaves null.
     */
    private val insertAdapter = object : EntityInsertAdapter<FootprintEntity>() {
        // Columns and placeholders are matched by position: the n-th `?` takes the n-th column,
        // with 44 of each. Adding or moving a column means changing this list, the placeholder
        // count and the bind index in all four adapters. Otherwise values land in the wrong
        // columns, and SQLite will usually accept a value of the wrong kind without complaint.
        override fun createQuery(): String = "INSERT OR REPLACE INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // Sets all 44 parameters for the entity and binds NULL where a value is absent, so every
        // column of the written row comes from this entity alone.
        override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
            // footprint_id has no null branch, so the id must be present. It is also the value the
            // update and delete statements match in their WHERE clause.
            statement.bindText(1, entity.footprintId)
            // dateLocal is stored as the text Converters.fromLocalDateTime returns. A null result takes the
            // separate null branch at index 2.
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if(_tmpDateLocal == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpDateLocal)
            }
            // name is bound directly, with no null branch, so it is required. textDirection at 4
            // is optional and stores NULL when missing.
            statement.bindText(3, entity.name)
            if(entity.textDirection == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, entity.textDirection)
            }
            // ixsatia is non-null and widened to Long, for example 3 becomes 3L.
            statement.bindLong(5, entity.ixsatia.toLong())
            // isPlanned is a non-null Boolean kept as an integer: true binds 1 and false binds 0.
            // It has no NULL case, unlike the nullable flags from index 15 on.
            val _tmp: Int = if(entity.isPlanned) 1 else 0
            statement.bindLong(6, _tmp.toLong())
            // Nullable text columns all follow one pattern: NULL when the property is null,
            // otherwise the string exactly as held, including an empty string.
            if(entity.next == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, entity.next)
            }
            // prev at 8 mirrors next at 7. The two are stored independently, and nothing here
            // checks what they refer to.
            if(entity.prev == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, entity.prev)
            }
            // text and textPrivate land in separate columns, `text` at 9 and `text_private` at 10.
            if(entity.text == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, entity.text)
            }
            if(entity.textPrivate == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, entity.textPrivate)
            }
            // tripId, tripName and userId fill 11 to 13 independently. Nothing here ties tripName
            // to tripId, so a name can be stored with no id or an id with no name.
            if(entity.tripId == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, entity.tripId)
            }
            if(entity.tripName == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, entity.tripName)
            }
            if(entity.userId == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, entity.userId)
            }
            // The converter result is checked rather than entity.users, so a non-null list for
            // which fromList returns null is also stored as NULL.
            val _tmpUsers: String? = usersConverter.fromList(entity.users)
            if(_tmpUsers == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpUsers)
            }
            // Nullable flags keep three states: true binds 1, false binds 0 and null binds NULL.
            // For example, offline = false stores 0, while a null offline stores NULL.
            val _tmpOffline: Int? = entity.offline?.let {
                if(it) 1 else 0
            }
            // The Int is widened to Long because bindLong is the only integer binding used here,
            // so 1 becomes 1L.
            if(_tmpOffline == null) {
                statement.bindNull(15)
            } else {
                statement.bindLong(15, _tmpOffline.toLong())
            }
            // lat and lng are bound as REAL through bindDouble. A missing coordinate is NULL, not
            // 0.0, so an absent position stays distinct from the point 0,0.
            if(entity.lat == null) {
                statement.bindNull(16)
            } else {
                statement.bindDouble(16, entity.lat!!)
            }
            if(entity.lng == null) {
                statement.bindNull(17)
            } else {
                statement.bindDouble(17, entity.lng!!)
            }
            // dateString, dateUTC and day (18 to 20) are stored as the strings given, with no
            // parsing. dateLocal at 2, by contrast, goes through Converters.
            if(entity.dateString == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, entity.dateString)
            }
            // dateUTC is kept as text, so ordering by `date_utc` compares strings, not instants.
            // It only matches time order when every value uses one fixed-width format.
            if(entity.dateUTC == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, entity.dateUTC)
            }
            if(entity.day == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, entity.day)
            }
            if(entity.progress == null) {
                statement.bindNull(21)
            } else {
                statement.bindDouble(21, entity.progress!!.toDouble())
            }
            // seens and placemark at 22 and 23 are raw text; no value is checked or normalized
            // before it is stored.
            if(entity.seens == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, entity.seens)
            }
            if(entity.placemark == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, entity.placemark)
            }
            // privacy at 24 is plain text, and no set of allowed values is enforced here.
            if(entity.privacy == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, entity.privacy)
            }
            // is_archived at 25 uses the same 1/0/NULL flag mapping as offline.
            val _tmpIsArchived: Int? = entity.isArchived?.let {
                if(it) 1 else 0
            }
            if(_tmpIsArchived == null) {
                statement.bindNull(25)
            } else {
                statement.bindLong(25, _tmpIsArchived.toLong())
            }
            // privateLinkSecret is written as given to `private_link_secret` at 26; nothing here
            // creates or checks it.
            if(entity.privateLinkSecret == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, entity.privateLinkSecret)
            }
            // The property isHideOnMap feeds column `hide_on_map` at 27. Property and column names
            // differ in several places, so the binding is matched by index, not by name.
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                if(it) 1 else 0
            }
            if(_tmpIsHideOnMap == null) {
                statement.bindNull(27)
            } else {
                statement.bindLong(27, _tmpIsHideOnMap.toLong())
            }
            // weatherIcon and weatherTemp are both text at 28 and 29, so the temperature is kept
            // as whatever string was supplied, not as a number.
            if(entity.weatherIcon == null) {
                statement.bindNull(28)
            } else {
                statement.bindText(28, entity.weatherIcon)
            }
            if(entity.weatherTemp == null) {
                statement.bindNull(29)
            } else {
                statement.bindText(29, entity.weatherTemp)
            }
            // altitude is stored as an integer through toLong, so 120 binds as 120L.
            if(entity.altitude == null) {
                statement.bindNull(30)
            } else {
                statement.bindLong(30, entity.altitude!!.toLong())
            }
            // A null return from fromLocation stores NULL at 31, whether or not entity.location
            // itself was null.
            val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
            if(_tmpLocation == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, _tmpLocation)
            }
            // isLiked and isBookmarked (32 and 33) use the flag mapping, so NULL and 0 stay
            // distinct when the row is read back.
            val _tmpIsLiked: Int? = entity.isLiked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsLiked == null) {
                statement.bindNull(32)
            } else {
                statement.bindLong(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsBookmarked == null) {
                statement.bindNull(33)
            } else {
                statement.bindLong(33, _tmpIsBookmarked.toLong())
            }
            // likesCount and commentsCount (34 and 35) are integers via toLong. A missing count is
            // NULL, which is distinct from a stored 0.
            if(entity.likesCount == null) {
                statement.bindNull(34)
            } else {
                statement.bindLong(34, entity.likesCount!!.toLong())
            }
            if(entity.commentsCount == null) {
                statement.bindNull(35)
            } else {
                statement.bindLong(35, entity.commentsCount!!.toLong())
            }
            // areCommentsDisabled at 36 follows the same flag mapping.
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                if(it) 1 else 0
            }
            if(_tmpAreCommentsDisabled == null) {
                statement.bindNull(36)
            } else {
                statement.bindLong(36, _tmpAreCommentsDisabled.toLong())
            }
            // dateFullDay at 37 is stored independently of the date strings, and nothing here
            // keeps the two consistent.
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                if(it) 1 else 0
            }
            if(_tmpDateFullDay == null) {
                statement.bindNull(37)
            } else {
                statement.bindLong(37, _tmpDateFullDay.toLong())
            }
            // As with users, only the converter's output decides between text and NULL at 38.
            val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
            if(_tmpLatestComments == null) {
                statement.bindNull(38)
            } else {
                statement.bindText(38, _tmpLatestComments)
            }
            // pushOff at 39 uses the flag mapping. Its column sits between `latest_comments` and
            // `translate`.
            val _tmpPushOff: Int? = entity.pushOff?.let {
                if(it) 1 else 0
            }
            if(_tmpPushOff == null) {
                statement.bindNull(39)
            } else {
                statement.bindLong(39, _tmpPushOff.toLong())
            }
            // isTranslated binds to the column named `translate` at 40, using the 1/0/NULL
            // mapping.
            val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                if(it) 1 else 0
            }
            if(_tmpIsTranslated == null) {
                statement.bindNull(40)
            } else {
                statement.bindLong(40, _tmpIsTranslated.toLong())
            }
            // translation at 41 is stored independently of the flag at 40, so a translation can be
            // present while `translate` is 0 or NULL.
            if(entity.translation == null) {
                statement.bindNull(41)
            } else {
                statement.bindText(41, entity.translation)
            }
            // hasAdmin binds to the column `admin` at 42 with the 1/0/NULL mapping.
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                if(it) 1 else 0
            }
            if(_tmpHasAdmin == null) {
                statement.bindNull(42)
            } else {
                statement.bindLong(42, _tmpHasAdmin.toLong())
            }
            // map is split across map_id at 43 and map_name at 44. When map is null, the run block
            // binds NULL to both. When map is present, id and name are bound independently, so a
            // map with id "m1" and no name stores "m1" and NULL. bindText and bindNull return
            // Unit, so each let yields a non-null value, and an elvis branch runs only when the
            // value to its left is null.
            entity.map?.let {
                it.id?.let {
                    statement.bindText(43, it)
                } ?: statement.bindNull(43)

                // name is checked separately from id, so a missing id does not stop the name from
                // being stored.
                it.name?.let {
                    statement.bindText(44, it)
                } ?: statement.bindNull(44)
            } ?: run {
                statement.bindNull(43)
                statement.bindNull(44)
            }
        }
    }

    /**
     * Same 44-column insert, but with OR IGNORE. An entity whose footprint_id is already stored is
     * skipped, and the stored row is left as it was even if every other field differs.
     * insertIgnoringAll is the method in this class that uses it.
     */
    private val insertIgnoreAdapter = object : EntityInsertAdapter<FootprintEntity>() {
        // Only the conflict clause differs from the replace insert's SQL; the columns and
        // placeholders are the same.
        override fun createQuery(): String = "INSERT OR IGNORE INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
        // Binding matches insertAdapter index for index, so a change in one adapter has to be
        // copied into the other three.
        override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
            statement.bindText(1, entity.footprintId)
            // dateLocal text from Converters goes to 2, or NULL when the converter returns null.
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if(_tmpDateLocal == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpDateLocal)
            }
            // name at 3 and ixsatia at 5 are required besides the id; textDirection between them
            // may be NULL.
            statement.bindText(3, entity.name)
            if(entity.textDirection == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, entity.textDirection)
            }
            statement.bindLong(5, entity.ixsatia.toLong())
            // isPlanned at 6 is 1 or 0 here as well, never NULL.
            val _tmp: Int = if(entity.isPlanned) 1 else 0
            statement.bindLong(6, _tmp.toLong())
            if(entity.next == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, entity.next)
            }
            if(entity.prev == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, entity.prev)
            }
            if(entity.text == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, entity.text)
            }
            if(entity.textPrivate == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, entity.textPrivate)
            }
            if(entity.tripId == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, entity.tripId)
            }
            if(entity.tripName == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, entity.tripName)
            }
            if(entity.userId == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, entity.userId)
            }
            // users at 14 is the first converter-produced column, and offline at 15 starts the
            // nullable flags.
            val _tmpUsers: String? = usersConverter.fromList(entity.users)
            if(_tmpUsers == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpUsers)
            }
            val _tmpOffline: Int? = entity.offline?.let {
                if(it) 1 else 0
            }
            if(_tmpOffline == null) {
                statement.bindNull(15)
            } else {
                statement.bindLong(15, _tmpOffline.toLong())
            }
            // lat must stay at 16 and lng at 17. Both are REAL, so swapping the indices would
            // exchange the coordinates with no error.
            if(entity.lat == null) {
                statement.bindNull(16)
            } else {
                statement.bindDouble(16, entity.lat!!)
            }
            if(entity.lng == null) {
                statement.bindNull(17)
            } else {
                statement.bindDouble(17, entity.lng!!)
            }
            if(entity.dateString == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, entity.dateString)
            }
            if(entity.dateUTC == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, entity.dateUTC)
            }
            if(entity.day == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, entity.day)
            }
            if(entity.progress == null) {
                statement.bindNull(21)
            } else {
                statement.bindDouble(21, entity.progress!!.toDouble())
            }
            if(entity.seens == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, entity.seens)
            }
            if(entity.placemark == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, entity.placemark)
            }
            if(entity.privacy == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, entity.privacy)
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let {
                if(it) 1 else 0
            }
            if(_tmpIsArchived == null) {
                statement.bindNull(25)
            } else {
                statement.bindLong(25, _tmpIsArchived.toLong())
            }
            if(entity.privateLinkSecret == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, entity.privateLinkSecret)
            }
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                if(it) 1 else 0
            }
            if(_tmpIsHideOnMap == null) {
                statement.bindNull(27)
            } else {
                statement.bindLong(27, _tmpIsHideOnMap.toLong())
            }
            if(entity.weatherIcon == null) {
                statement.bindNull(28)
            } else {
                statement.bindText(28, entity.weatherIcon)
            }
            if(entity.weatherTemp == null) {
                statement.bindNull(29)
            } else {
                statement.bindText(29, entity.weatherTemp)
            }
            if(entity.altitude == null) {
                statement.bindNull(30)
            } else {
                statement.bindLong(30, entity.altitude!!.toLong())
            }
            // location at 31 is converter text, while its neighbour altitude at 30 is an integer.
            val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
            if(_tmpLocation == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, _tmpLocation)
            }
            val _tmpIsLiked: Int? = entity.isLiked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsLiked == null) {
                statement.bindNull(32)
            } else {
                statement.bindLong(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsBookmarked == null) {
                statement.bindNull(33)
            } else {
                statement.bindLong(33, _tmpIsBookmarked.toLong())
            }
            if(entity.likesCount == null) {
                statement.bindNull(34)
            } else {
                statement.bindLong(34, entity.likesCount!!.toLong())
            }
            if(entity.commentsCount == null) {
                statement.bindNull(35)
            } else {
                statement.bindLong(35, entity.commentsCount!!.toLong())
            }
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                if(it) 1 else 0
            }
            if(_tmpAreCommentsDisabled == null) {
                statement.bindNull(36)
            } else {
                statement.bindLong(36, _tmpAreCommentsDisabled.toLong())
            }
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                if(it) 1 else 0
            }
            if(_tmpDateFullDay == null) {
                statement.bindNull(37)
            } else {
                statement.bindLong(37, _tmpDateFullDay.toLong())
            }
            // latest_comments at 38 comes from the same converter call as in the replace insert.
            val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
            if(_tmpLatestComments == null) {
                statement.bindNull(38)
            } else {
                statement.bindText(38, _tmpLatestComments)
            }
            val _tmpPushOff: Int? = entity.pushOff?.let {
                if(it) 1 else 0
            }
            if(_tmpPushOff == null) {
                statement.bindNull(39)
            } else {
                statement.bindLong(39, _tmpPushOff.toLong())
            }
            val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                if(it) 1 else 0
            }
            if(_tmpIsTranslated == null) {
                statement.bindNull(40)
            } else {
                statement.bindLong(40, _tmpIsTranslated.toLong())
            }
            if(entity.translation == null) {
                statement.bindNull(41)
            } else {
                statement.bindText(41, entity.translation)
            }
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                if(it) 1 else 0
            }
            if(_tmpHasAdmin == null) {
                statement.bindNull(42)
            } else {
                statement.bindLong(42, _tmpHasAdmin.toLong())
            }
            // The map is split into 43 and 44 the same way as in the replace insert. An ignored
            // entity's map values are discarded along with the rest of it.
            entity.map?.let {
                it.id?.let {
                    statement.bindText(43, it)
                } ?: statement.bindNull(43)

                it.name?.let {
                    statement.bindText(44, it)
                } ?: statement.bindNull(44)
            } ?: run {
                statement.bindNull(43)
                statement.bindNull(44)
            }
        }
    }

    /**
     * Delete adapter built from FootprintDeleteAdapter; it binds only footprint_id.
     */
    private val deleteAdapter = FootprintDeleteAdapter()

    /**
     * Update with OR ABORT: if the new values violate a constraint, this statement's changes are
     * undone and the error is thrown to the caller. It sets every column, not only the changed
     * ones, so the stored row ends up matching the entity field for field.
     */
    private val updateAdapter = object : androidx.room.EntityDeleteOrUpdateAdapter<FootprintEntity>() {
        // There are 45 placeholders, 44 in SET and one in WHERE, which is why bind ends at index
        // 45.
        override fun createQuery(): String = "UPDATE OR ABORT `footprints` SET `footprint_id` = ?,`dateLocal` = ?,`name` = ?,`textDirection` = ?,`ixsatia` = ?,`is_planned` = ?,`next` = ?,`prev` = ?,`text` = ?,`text_private` = ?,`trip_id` = ?,`trip_name` = ?,`user_id` = ?,`users` = ?,`offline` = ?,`lat` = ?,`lng` = ?,`date_string` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`seens` = ?,`placemark` = ?,`privacy` = ?,`is_archived` = ?,`private_link_secret` = ?,`hide_on_map` = ?,`weather_icon` = ?,`weather_temp` = ?,`altitude` = ?,`location` = ?,`is_liked` = ?,`is_bookmarked` = ?,`likes_count` = ?,`comments_count` = ?,`are_comments_disabled` = ?,`date_full_day` = ?,`latest_comments` = ?,`push_off` = ?,`translate` = ?,`translation` = ?,`admin` = ?,`map_id` = ?,`map_name` = ? WHERE `footprint_id` = ?"
        override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
            // Index 1 rewrites footprint_id with the same id that index 45 matches, so this
            // adapter never changes a row's key.
            statement.bindText(1, entity.footprintId)
            val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
            if(_tmpDateLocal == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpDateLocal)
            }
            // name at 3 is rewritten on every update and cannot be cleared, since it has no NULL
            // branch.
            statement.bindText(3, entity.name)
            if(entity.textDirection == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, entity.textDirection)
            }
            statement.bindLong(5, entity.ixsatia.toLong())
            val _tmp: Int = if(entity.isPlanned) 1 else 0
            statement.bindLong(6, _tmp.toLong())
            // next and prev are overwritten like every other column, NULL included.
            if(entity.next == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, entity.next)
            }
            if(entity.prev == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, entity.prev)
            }
            if(entity.text == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, entity.text)
            }
            if(entity.textPrivate == null) {
                statement.bindNull(10)
            } else {
                statement.bindText(10, entity.textPrivate)
            }
            if(entity.tripId == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, entity.tripId)
            }
            if(entity.tripName == null) {
                statement.bindNull(12)
            } else {
                statement.bindText(12, entity.tripName)
            }
            if(entity.userId == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, entity.userId)
            }
            // Because every column is set, a null field in the entity overwrites the stored value
            // with NULL. For example, an entity whose tripName is null clears `trip_name` on the
            // stored row.
            val _tmpUsers: String? = usersConverter.fromList(entity.users)
            if(_tmpUsers == null) {
                statement.bindNull(14)
            } else {
                statement.bindText(14, _tmpUsers)
            }
            val _tmpOffline: Int? = entity.offline?.let {
                if(it) 1 else 0
            }
            if(_tmpOffline == null) {
                statement.bindNull(15)
            } else {
                statement.bindLong(15, _tmpOffline.toLong())
            }
            // Coordinates are rewritten too, so a stored position is lost if the entity carries
            // lat and lng as null.
            if(entity.lat == null) {
                statement.bindNull(16)
            } else {
                statement.bindDouble(16, entity.lat!!)
            }
            if(entity.lng == null) {
                statement.bindNull(17)
            } else {
                statement.bindDouble(17, entity.lng!!)
            }
            if(entity.dateString == null) {
                statement.bindNull(18)
            } else {
                statement.bindText(18, entity.dateString)
            }
            if(entity.dateUTC == null) {
                statement.bindNull(19)
            } else {
                statement.bindText(19, entity.dateUTC)
            }
            if(entity.day == null) {
                statement.bindNull(20)
            } else {
                statement.bindText(20, entity.day)
            }
            if(entity.progress == null) {
                statement.bindNull(21)
            } else {
                statement.bindDouble(21, entity.progress!!.toDouble())
            }
            if(entity.seens == null) {
                statement.bindNull(22)
            } else {
                statement.bindText(22, entity.seens)
            }
            if(entity.placemark == null) {
                statement.bindNull(23)
            } else {
                statement.bindText(23, entity.placemark)
            }
            if(entity.privacy == null) {
                statement.bindNull(24)
            } else {
                statement.bindText(24, entity.privacy)
            }
            val _tmpIsArchived: Int? = entity.isArchived?.let {
                if(it) 1 else 0
            }
            if(_tmpIsArchived == null) {
                statement.bindNull(25)
            } else {
                statement.bindLong(25, _tmpIsArchived.toLong())
            }
            if(entity.privateLinkSecret == null) {
                statement.bindNull(26)
            } else {
                statement.bindText(26, entity.privateLinkSecret)
            }
            val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                if(it) 1 else 0
            }
            if(_tmpIsHideOnMap == null) {
                statement.bindNull(27)
            } else {
                statement.bindLong(27, _tmpIsHideOnMap.toLong())
            }
            if(entity.weatherIcon == null) {
                statement.bindNull(28)
            } else {
                statement.bindText(28, entity.weatherIcon)
            }
            if(entity.weatherTemp == null) {
                statement.bindNull(29)
            } else {
                statement.bindText(29, entity.weatherTemp)
            }
            if(entity.altitude == null) {
                statement.bindNull(30)
            } else {
                statement.bindLong(30, entity.altitude!!.toLong())
            }
            // location is rebuilt from the entity through the converter on each update, rather
            // than kept from the stored row.
            val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
            if(_tmpLocation == null) {
                statement.bindNull(31)
            } else {
                statement.bindText(31, _tmpLocation)
            }
            val _tmpIsLiked: Int? = entity.isLiked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsLiked == null) {
                statement.bindNull(32)
            } else {
                statement.bindLong(32, _tmpIsLiked.toLong())
            }
            val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                if(it) 1 else 0
            }
            if(_tmpIsBookmarked == null) {
                statement.bindNull(33)
            } else {
                statement.bindLong(33, _tmpIsBookmarked.toLong())
            }
            if(entity.likesCount == null) {
                statement.bindNull(34)
            } else {
                statement.bindLong(34, entity.likesCount!!.toLong())
            }
            if(entity.commentsCount == null) {
                statement.bindNull(35)
            } else {
                statement.bindLong(35, entity.commentsCount!!.toLong())
            }
            val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                if(it) 1 else 0
            }
            if(_tmpAreCommentsDisabled == null) {
                statement.bindNull(36)
            } else {
                statement.bindLong(36, _tmpAreCommentsDisabled.toLong())
            }
            val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                if(it) 1 else 0
            }
            if(_tmpDateFullDay == null) {
                statement.bindNull(37)
            } else {
                statement.bindLong(37, _tmpDateFullDay.toLong())
            }
            val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
            if(_tmpLatestComments == null) {
                statement.bindNull(38)
            } else {
                statement.bindText(38, _tmpLatestComments)
            }
            val _tmpPushOff: Int? = entity.pushOff?.let {
                if(it) 1 else 0
            }
            if(_tmpPushOff == null) {
                statement.bindNull(39)
            } else {
                statement.bindLong(39, _tmpPushOff.toLong())
            }
            val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                if(it) 1 else 0
            }
            if(_tmpIsTranslated == null) {
                statement.bindNull(40)
            } else {
                statement.bindLong(40, _tmpIsTranslated.toLong())
            }
            if(entity.translation == null) {
                statement.bindNull(41)
            } else {
                statement.bindText(41, entity.translation)
            }
            val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                if(it) 1 else 0
            }
            if(_tmpHasAdmin == null) {
                statement.bindNull(42)
            } else {
                statement.bindLong(42, _tmpHasAdmin.toLong())
            }
            // A null map clears both map_id and map_name on the stored row.
            entity.map?.let {
                it.id?.let {
                    statement.bindText(43, it)
                } ?: statement.bindNull(43)

                it.name?.let {
                    statement.bindText(44, it)
                } ?: statement.bindNull(44)
            } ?: run {
                statement.bindNull(43)
                statement.bindNull(44)
            }
            // The WHERE value is the entity's id. If no row has that id, the update changes
            // nothing and raises no error.
            statement.bindText(45, entity.footprintId)
        }
    }

    /**
     * Upsert pairs a plain insert with a plain update. The insert is tried first; when it fails on
     * a unique-key conflict, the adapter runs the update for the same entity. An existing row is
     * therefore changed in place instead of being deleted and reinserted as OR REPLACE does.
     * upsert is the method in this class that uses it.
     */
    private val upsertAdapter = EntityUpsertAdapter<FootprintEntity>(
        object : EntityInsertAdapter<FootprintEntity>() {
            // INSERT with no conflict clause, so a stored footprint_id makes it fail with the
            // constraint error that the upsert adapter falls back on.
            override fun createQuery(): String = "INSERT INTO `footprints` (`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
            override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
                // The insert half binds the same 44 values as insertAdapter; if it succeeds, the
                // update half is not run.
                statement.bindText(1, entity.footprintId)
                val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
                if(_tmpDateLocal == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpDateLocal)
                }
                statement.bindText(3, entity.name)
                if(entity.textDirection == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, entity.textDirection)
                }
                // ixsatia at 5 and isPlanned at 6 are bound identically in both halves of the
                // upsert.
                statement.bindLong(5, entity.ixsatia.toLong())
                val _tmp: Int = if(entity.isPlanned) 1 else 0
                statement.bindLong(6, _tmp.toLong())
                if(entity.next == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, entity.next)
                }
                if(entity.prev == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, entity.prev)
                }
                if(entity.text == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, entity.text)
                }
                if(entity.textPrivate == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, entity.textPrivate)
                }
                if(entity.tripId == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, entity.tripId)
                }
                if(entity.tripName == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, entity.tripName)
                }
                if(entity.userId == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, entity.userId)
                }
                // Each half calls the converters itself, so on a conflict users, location and
                // latest_comments are serialized twice for one entity.
                val _tmpUsers: String? = usersConverter.fromList(entity.users)
                if(_tmpUsers == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpUsers)
                }
                val _tmpOffline: Int? = entity.offline?.let {
                    if(it) 1 else 0
                }
                if(_tmpOffline == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpOffline.toLong())
                }
                if(entity.lat == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindDouble(16, entity.lat!!)
                }
                if(entity.lng == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindDouble(17, entity.lng!!)
                }
                if(entity.dateString == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, entity.dateString)
                }
                if(entity.dateUTC == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindText(19, entity.dateUTC)
                }
                if(entity.day == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindText(20, entity.day)
                }
                if(entity.progress == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindDouble(21, entity.progress!!.toDouble())
                }
                if(entity.seens == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindText(22, entity.seens)
                }
                if(entity.placemark == null) {
                    statement.bindNull(23)
                } else {
                    statement.bindText(23, entity.placemark)
                }
                if(entity.privacy == null) {
                    statement.bindNull(24)
                } else {
                    statement.bindText(24, entity.privacy)
                }
                val _tmpIsArchived: Int? = entity.isArchived?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsArchived == null) {
                    statement.bindNull(25)
                } else {
                    statement.bindLong(25, _tmpIsArchived.toLong())
                }
                if(entity.privateLinkSecret == null) {
                    statement.bindNull(26)
                } else {
                    statement.bindText(26, entity.privateLinkSecret)
                }
                val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsHideOnMap == null) {
                    statement.bindNull(27)
                } else {
                    statement.bindLong(27, _tmpIsHideOnMap.toLong())
                }
                if(entity.weatherIcon == null) {
                    statement.bindNull(28)
                } else {
                    statement.bindText(28, entity.weatherIcon)
                }
                if(entity.weatherTemp == null) {
                    statement.bindNull(29)
                } else {
                    statement.bindText(29, entity.weatherTemp)
                }
                if(entity.altitude == null) {
                    statement.bindNull(30)
                } else {
                    statement.bindLong(30, entity.altitude!!.toLong())
                }
                val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
                if(_tmpLocation == null) {
                    statement.bindNull(31)
                } else {
                    statement.bindText(31, _tmpLocation)
                }
                val _tmpIsLiked: Int? = entity.isLiked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsLiked == null) {
                    statement.bindNull(32)
                } else {
                    statement.bindLong(32, _tmpIsLiked.toLong())
                }
                val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsBookmarked == null) {
                    statement.bindNull(33)
                } else {
                    statement.bindLong(33, _tmpIsBookmarked.toLong())
                }
                if(entity.likesCount == null) {
                    statement.bindNull(34)
                } else {
                    statement.bindLong(34, entity.likesCount!!.toLong())
                }
                if(entity.commentsCount == null) {
                    statement.bindNull(35)
                } else {
                    statement.bindLong(35, entity.commentsCount!!.toLong())
                }
                val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                    if(it) 1 else 0
                }
                if(_tmpAreCommentsDisabled == null) {
                    statement.bindNull(36)
                } else {
                    statement.bindLong(36, _tmpAreCommentsDisabled.toLong())
                }
                val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                    if(it) 1 else 0
                }
                if(_tmpDateFullDay == null) {
                    statement.bindNull(37)
                } else {
                    statement.bindLong(37, _tmpDateFullDay.toLong())
                }
                val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
                if(_tmpLatestComments == null) {
                    statement.bindNull(38)
                } else {
                    statement.bindText(38, _tmpLatestComments)
                }
                val _tmpPushOff: Int? = entity.pushOff?.let {
                    if(it) 1 else 0
                }
                if(_tmpPushOff == null) {
                    statement.bindNull(39)
                } else {
                    statement.bindLong(39, _tmpPushOff.toLong())
                }
                val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsTranslated == null) {
                    statement.bindNull(40)
                } else {
                    statement.bindLong(40, _tmpIsTranslated.toLong())
                }
                if(entity.translation == null) {
                    statement.bindNull(41)
                } else {
                    statement.bindText(41, entity.translation)
                }
                val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                    if(it) 1 else 0
                }
                if(_tmpHasAdmin == null) {
                    statement.bindNull(42)
                } else {
                    statement.bindLong(42, _tmpHasAdmin.toLong())
                }
                // This map branch matches the one in the update half, so an upsert stores the same
                // map columns whether or not the row existed.
                entity.map?.let {
                    it.id?.let {
                        statement.bindText(43, it)
                    } ?: statement.bindNull(43)

                    it.name?.let {
                        statement.bindText(44, it)
                    } ?: statement.bindNull(44)
                } ?: run {
                    statement.bindNull(43)
                    statement.bindNull(44)
                }
            }
        },
        object : androidx.room.EntityDeleteOrUpdateAdapter<FootprintEntity>() {
            // UPDATE with no conflict clause. SQLite's default conflict resolution is ABORT, so
            // this behaves like the OR ABORT statement of updateAdapter.
            override fun createQuery(): String = "UPDATE `footprints` SET `footprint_id` = ?,`dateLocal` = ?,`name` = ?,`textDirection` = ?,`ixsatia` = ?,`is_planned` = ?,`next` = ?,`prev` = ?,`text` = ?,`text_private` = ?,`trip_id` = ?,`trip_name` = ?,`user_id` = ?,`users` = ?,`offline` = ?,`lat` = ?,`lng` = ?,`date_string` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`seens` = ?,`placemark` = ?,`privacy` = ?,`is_archived` = ?,`private_link_secret` = ?,`hide_on_map` = ?,`weather_icon` = ?,`weather_temp` = ?,`altitude` = ?,`location` = ?,`is_liked` = ?,`is_bookmarked` = ?,`likes_count` = ?,`comments_count` = ?,`are_comments_disabled` = ?,`date_full_day` = ?,`latest_comments` = ?,`push_off` = ?,`translate` = ?,`translation` = ?,`admin` = ?,`map_id` = ?,`map_name` = ? WHERE `footprint_id` = ?"
            override fun bind(statement: SQLiteStatement, entity: FootprintEntity) {
                // The update half rebinds all 45 parameters from the same entity, starting with
                // footprint_id at 1.
                statement.bindText(1, entity.footprintId)
                val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.dateLocal)
                if(_tmpDateLocal == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpDateLocal)
                }
                statement.bindText(3, entity.name)
                if(entity.textDirection == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, entity.textDirection)
                }
                statement.bindLong(5, entity.ixsatia.toLong())
                val _tmp: Int = if(entity.isPlanned) 1 else 0
                statement.bindLong(6, _tmp.toLong())
                if(entity.next == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, entity.next)
                }
                if(entity.prev == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, entity.prev)
                }
                if(entity.text == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, entity.text)
                }
                if(entity.textPrivate == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, entity.textPrivate)
                }
                if(entity.tripId == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, entity.tripId)
                }
                if(entity.tripName == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, entity.tripName)
                }
                if(entity.userId == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, entity.userId)
                }
                // As in updateAdapter, a null result here clears the stored `users` text of the
                // existing row.
                val _tmpUsers: String? = usersConverter.fromList(entity.users)
                if(_tmpUsers == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpUsers)
                }
                val _tmpOffline: Int? = entity.offline?.let {
                    if(it) 1 else 0
                }
                if(_tmpOffline == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindLong(15, _tmpOffline.toLong())
                }
                // Coordinates of an existing row are replaced by those of the upserted entity,
                // NULL included, so an upsert without a position clears a stored one.
                if(entity.lat == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindDouble(16, entity.lat!!)
                }
                if(entity.lng == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindDouble(17, entity.lng!!)
                }
                if(entity.dateString == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, entity.dateString)
                }
                if(entity.dateUTC == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindText(19, entity.dateUTC)
                }
                if(entity.day == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindText(20, entity.day)
                }
                if(entity.progress == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindDouble(21, entity.progress!!.toDouble())
                }
                if(entity.seens == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindText(22, entity.seens)
                }
                if(entity.placemark == null) {
                    statement.bindNull(23)
                } else {
                    statement.bindText(23, entity.placemark)
                }
                if(entity.privacy == null) {
                    statement.bindNull(24)
                } else {
                    statement.bindText(24, entity.privacy)
                }
                val _tmpIsArchived: Int? = entity.isArchived?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsArchived == null) {
                    statement.bindNull(25)
                } else {
                    statement.bindLong(25, _tmpIsArchived.toLong())
                }
                if(entity.privateLinkSecret == null) {
                    statement.bindNull(26)
                } else {
                    statement.bindText(26, entity.privateLinkSecret)
                }
                val _tmpIsHideOnMap: Int? = entity.isHideOnMap?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsHideOnMap == null) {
                    statement.bindNull(27)
                } else {
                    statement.bindLong(27, _tmpIsHideOnMap.toLong())
                }
                if(entity.weatherIcon == null) {
                    statement.bindNull(28)
                } else {
                    statement.bindText(28, entity.weatherIcon)
                }
                if(entity.weatherTemp == null) {
                    statement.bindNull(29)
                } else {
                    statement.bindText(29, entity.weatherTemp)
                }
                if(entity.altitude == null) {
                    statement.bindNull(30)
                } else {
                    statement.bindLong(30, entity.altitude!!.toLong())
                }
                // The stored location is replaced with the converter's output for the new entity,
                // NULL included.
                val _tmpLocation: String? = locationConverter.fromLocation(entity.location)
                if(_tmpLocation == null) {
                    statement.bindNull(31)
                } else {
                    statement.bindText(31, _tmpLocation)
                }
                val _tmpIsLiked: Int? = entity.isLiked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsLiked == null) {
                    statement.bindNull(32)
                } else {
                    statement.bindLong(32, _tmpIsLiked.toLong())
                }
                val _tmpIsBookmarked: Int? = entity.isBookmarked?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsBookmarked == null) {
                    statement.bindNull(33)
                } else {
                    statement.bindLong(33, _tmpIsBookmarked.toLong())
                }
                if(entity.likesCount == null) {
                    statement.bindNull(34)
                } else {
                    statement.bindLong(34, entity.likesCount!!.toLong())
                }
                if(entity.commentsCount == null) {
                    statement.bindNull(35)
                } else {
                    statement.bindLong(35, entity.commentsCount!!.toLong())
                }
                val _tmpAreCommentsDisabled: Int? = entity.areCommentsDisabled?.let {
                    if(it) 1 else 0
                }
                if(_tmpAreCommentsDisabled == null) {
                    statement.bindNull(36)
                } else {
                    statement.bindLong(36, _tmpAreCommentsDisabled.toLong())
                }
                val _tmpDateFullDay: Int? = entity.dateFullDay?.let {
                    if(it) 1 else 0
                }
                if(_tmpDateFullDay == null) {
                    statement.bindNull(37)
                } else {
                    statement.bindLong(37, _tmpDateFullDay.toLong())
                }
                // latest_comments of an existing row is replaced by the converter's output for the
                // new entity.
                val _tmpLatestComments: String? = latestCommentsConverter.fromList(entity.latestComments)
                if(_tmpLatestComments == null) {
                    statement.bindNull(38)
                } else {
                    statement.bindText(38, _tmpLatestComments)
                }
                val _tmpPushOff: Int? = entity.pushOff?.let {
                    if(it) 1 else 0
                }
                if(_tmpPushOff == null) {
                    statement.bindNull(39)
                } else {
                    statement.bindLong(39, _tmpPushOff.toLong())
                }
                // isTranslated and hasAdmin overwrite `translate` and `admin` on the existing row
                // with 1, 0 or NULL.
                val _tmpIsTranslated: Int? = entity.isTranslated?.let {
                    if(it) 1 else 0
                }
                if(_tmpIsTranslated == null) {
                    statement.bindNull(40)
                } else {
                    statement.bindLong(40, _tmpIsTranslated.toLong())
                }
                if(entity.translation == null) {
                    statement.bindNull(41)
                } else {
                    statement.bindText(41, entity.translation)
                }
                val _tmpHasAdmin: Int? = entity.hasAdmin?.let {
                    if(it) 1 else 0
                }
                if(_tmpHasAdmin == null) {
                    statement.bindNull(42)
                } else {
                    statement.bindLong(42, _tmpHasAdmin.toLong())
                }
                // A null map clears both map columns of the existing row during an upsert.
                entity.map?.let {
                    it.id?.let {
                        statement.bindText(43, it)
                    } ?: statement.bindNull(43)

                    it.name?.let {
                        statement.bindText(44, it)
                    } ?: statement.bindNull(44)
                } ?: run {
                    statement.bindNull(43)
                    statement.bindNull(44)
                }
                // Index 45 fills the WHERE clause with the id whose insert just conflicted, so the
                // row holding that id is the one updated.
                statement.bindText(45, entity.footprintId)
            }
        }
    )

    /**
     * Clears the whole footprints table; with no WHERE clause, no row is kept.
     */
    override suspend fun deleteAll() {
        // The arguments false and true ask performSuspending for a writable connection inside a
        // transaction, so the delete commits as one unit.
        performSuspending(database, false, true) { _connection -> executeSql("DELETE FROM footprints", _connection) }
    }

    /**
     * Inserts the whole list through the OR IGNORE adapter and returns one row id per entity, in
     * list order. Room reports -1 for an entity skipped because its footprint_id was already
     * stored, so callers can tell new rows from ignored ones by that value.
     */
    override suspend fun insertIgnoringAll(
        list: List<FootprintEntity>
    ): List<Long> {
        // All entities share one transaction: if an exception is thrown partway, the rows inserted
        // so far are rolled back with the rest.
        return performSuspending(database, false, true) { _connection -> insertIgnoreAdapter.insertAndReturnIdsList(_connection, list) }
    }

    /**
     * Writes one footprint through upsertAdapter inside a transaction, so the insert attempt and
     * any fallback update commit together or not at all.
     */
    override suspend fun upsert(footprint: FootprintEntity) {
        performSuspending(database, false, true) { _connection -> upsertAdapter.upsert(_connection, footprint) }
    }

    /**
     * Runs one statement with no parameters: prepare, step once, close. The finally block closes
     * the statement even when step throws, so it is released on both paths. macro is used only as
     * the SQL text to prepare.
     */
    private fun executeSql(macro: String, _connection: SQLiteConnection) {
        val _stmt = _connection.prepare(macro)
        try {
            // One step is enough for a DELETE, which produces no result rows.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    companion object {
        /**
         * Returns an empty list, so no converter is declared for Room to provide. The converters
         * this class uses are its own fields plus the Converters object.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }

}
