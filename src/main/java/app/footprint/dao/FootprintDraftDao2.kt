/*
 * Implements FootprintDraftDao on top of a Room database and maps each FootprintDraftEntity,
 * together with its embedded footprint and optional map, to one row of the `footprint_drafts`
 * table. The insert, update and delete adapters each pair an SQL string with a bind method. That
 * bind method fills the `?` placeholders by position, so the order of the bind calls must match
 * the order of the columns in the string. Nullable values are written as SQL NULL. Booleans become
 * 1 or 0, and lists and the location go through the converter fields to become text. deleteAll
 * clears the table with a plain statement run through performSuspending.
 */
package app.footprint.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.ids.IdConverter
import app.geo2.Converters
import app.geo2.ListConverter
import app.time.DateConverter
import footprint.entity.FootprintDraftEntity
import footprint.entity.FootprintEntity
import kotlin.reflect.KClass

/**
 * The given RoomDatabase is the only outside collaborator; deleteAll runs its statement on a
 * connection taken from it.
 */
class FootprintDraftDao2(
  private val database: RoomDatabase,
) : FootprintDraftDao {
  /**
   * The field is typed DateConverter despite its name. The binders use it only through fromList,
   * to turn footprint.users into the text stored in the `users` column (placeholder 20).
   */
  private val stringListConverter: DateConverter = DateConverter()

  /**
   * Used only through fromLocation, to turn footprint.location into the text stored in the
   * `location` column (placeholder 37).
   */
  private val additionalConverter: ListConverter = ListConverter()

  /**
   * Used only through fromList, to turn footprint.latestComments into the text stored in the
   * `latest_comments` column (placeholder 44).
   */
  private val long_list_converter: IdConverter = IdConverter()

  /**
   * Builds the insert statement for one draft. With INSERT OR REPLACE, a row that breaks a
   * uniqueness or primary-key constraint is deleted and the new row is written in its place. An
   * insert whose key clashes with an existing row therefore overwrites it instead of failing.
   */
  private val insertAdapter: EntityInsertAdapter<FootprintDraftEntity> =
      object : EntityInsertAdapter<FootprintDraftEntity>() {
        // The statement lists 50 columns and 50 placeholders. Placeholder n belongs to the n-th
        // column in the list, so adding, removing or reordering a column means changing this
        // string and the bind calls below together.
        protected override fun createQuery() =
            "INSERT OR REPLACE INTO `footprint_drafts` (`id`,`upload_error`,`sync_stats`,`upload_progress`,`manual_date_time_flag`,`manual_location_flag`,`footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        // Binds every placeholder from 1 to 50 in column order. The pattern is the same
        // throughout: a null value calls bindNull, and otherwise the typed bind is used. Int
        // values widen to Long and Float values to Double. A nullable Boolean becomes 1, 0 or
        // NULL. For example, manualDatetimeFlag = true binds 1, false binds 0 and null binds NULL.
        protected override fun bind(statement: SQLiteStatement, entity: FootprintDraftEntity) {
          // id is non-nullable and always bound as text; it is also the key used by the delete and
          // update statements.
          statement.bindText(1, entity.id)
          val _tmpUploadError: String? = entity.uploadError
          if (_tmpUploadError == null) {
            statement.bindNull(2)
          } else {
            statement.bindText(2, _tmpUploadError)
          }
          val _tmpSyncStatus: Int? = entity.syncStatus
          if (_tmpSyncStatus == null) {
            statement.bindNull(3)
          } else {
            statement.bindLong(3, _tmpSyncStatus.toLong())
          }
          // uploadProgress is non-nullable, so it is always written, widened from Float to Double;
          // for example 0.5f is stored as 0.5.
          statement.bindDouble(4, entity.uploadProgress.toDouble())
          // The nullable Boolean is first mapped to a nullable Int. This keeps three states in the
          // column (1, 0 or NULL), so an unset flag stays distinguishable from false.
          val _tmpManualDatetimeFlag: Boolean? = entity.manualDatetimeFlag
          val _tmp: Int?
          if (_tmpManualDatetimeFlag == null) {
            _tmp = null
          } else {
            _tmp = if (_tmpManualDatetimeFlag) 1 else 0
          }
          if (_tmp == null) {
            statement.bindNull(5)
          } else {
            statement.bindLong(5, _tmp.toLong())
          }
          val _tmpManualLocationFlag: Boolean? = entity.manualLocationFlag
          val _tmp_1: Int?
          if (_tmpManualLocationFlag == null) {
            _tmp_1 = null
          } else {
            _tmp_1 = if (_tmpManualLocationFlag) 1 else 0
          }
          if (_tmp_1 == null) {
            statement.bindNull(6)
          } else {
            statement.bindLong(6, _tmp_1.toLong())
          }
          // Columns of the embedded footprint
          statement.bindText(7, entity.footprint.footprintId)
          // The LocalDateTime is turned into text by Converters.fromLocalDateTime; whenever that
          // call returns null, `dateLocal` is stored as NULL.
          val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.footprint.dateLocal)
          if (_tmpDateLocal == null) {
            statement.bindNull(8)
          } else {
            statement.bindText(8, _tmpDateLocal)
          }
          // name is bound without a null check, so the embedded footprint must always carry a
          // name.
          statement.bindText(9, entity.footprint.name)
          val _tmpTextDirection: String? = entity.footprint.textDirection
          if (_tmpTextDirection == null) {
            statement.bindNull(10)
          } else {
            statement.bindText(10, _tmpTextDirection)
          }
          // `ixsatia` and `is_planned` are non-nullable and are always written. `is_planned`
          // becomes 1 or 0, never NULL.
          statement.bindLong(11, entity.footprint.ixsatia.toLong())
          val _tmp_2: Int = if (entity.footprint.isPlanned) 1 else 0
          statement.bindLong(12, _tmp_2.toLong())
          val _tmpNext: String? = entity.footprint.next
          if (_tmpNext == null) {
            statement.bindNull(13)
          } else {
            statement.bindText(13, _tmpNext)
          }
          val _tmpPrev: String? = entity.footprint.prev
          if (_tmpPrev == null) {
            statement.bindNull(14)
          } else {
            statement.bindText(14, _tmpPrev)
          }
          val _tmpText: String? = entity.footprint.text
          if (_tmpText == null) {
            statement.bindNull(15)
          } else {
            statement.bindText(15, _tmpText)
          }
          val _tmpTextPrivate: String? = entity.footprint.textPrivate
          if (_tmpTextPrivate == null) {
            statement.bindNull(16)
          } else {
            statement.bindText(16, _tmpTextPrivate)
          }
          val _tmpTripId: String? = entity.footprint.tripId
          if (_tmpTripId == null) {
            statement.bindNull(17)
          } else {
            statement.bindText(17, _tmpTripId)
          }
          val _tmpTripName: String? = entity.footprint.tripName
          if (_tmpTripName == null) {
            statement.bindNull(18)
          } else {
            statement.bindText(18, _tmpTripName)
          }
          val _tmpUserId: String? = entity.footprint.userId
          if (_tmpUserId == null) {
            statement.bindNull(19)
          } else {
            statement.bindText(19, _tmpUserId)
          }
          // The users list is stored as the text that stringListConverter.fromList produces; a
          // null result from the converter leaves column 20 NULL.
          val _tmpUsers: String? = stringListConverter.fromList(entity.footprint.users)
          if (_tmpUsers == null) {
            statement.bindNull(20)
          } else {
            statement.bindText(20, _tmpUsers)
          }
          val _tmpOffline: Boolean? = entity.footprint.offline
          val _tmp_3: Int?
          if (_tmpOffline == null) {
            _tmp_3 = null
          } else {
            _tmp_3 = if (_tmpOffline) 1 else 0
          }
          if (_tmp_3 == null) {
            statement.bindNull(21)
          } else {
            statement.bindLong(21, _tmp_3.toLong())
          }
          // Latitude and longitude are bound as REAL values in placeholders 22 and 23, and each
          // can be NULL independently of the other.
          val _tmpLat: Double? = entity.footprint.lat
          if (_tmpLat == null) {
            statement.bindNull(22)
          } else {
            statement.bindDouble(22, _tmpLat)
          }
          val _tmpLng: Double? = entity.footprint.lng
          if (_tmpLng == null) {
            statement.bindNull(23)
          } else {
            statement.bindDouble(23, _tmpLng)
          }
          val _tmpDateString: String? = entity.footprint.dateString
          if (_tmpDateString == null) {
            statement.bindNull(24)
          } else {
            statement.bindText(24, _tmpDateString)
          }
          val _tmpDateUtc: String? = entity.footprint.dateUTC
          if (_tmpDateUtc == null) {
            statement.bindNull(25)
          } else {
            statement.bindText(25, _tmpDateUtc)
          }
          val _tmpDay: String? = entity.footprint.day
          if (_tmpDay == null) {
            statement.bindNull(26)
          } else {
            statement.bindText(26, _tmpDay)
          }
          // progress is a nullable Float, widened to Double only when it is present; otherwise
          // placeholder 27 is NULL.
          val _tmpProgress: Float? = entity.footprint.progress
          if (_tmpProgress == null) {
            statement.bindNull(27)
          } else {
            statement.bindDouble(27, _tmpProgress.toDouble())
          }
          val _tmpSeens: String? = entity.footprint.seens
          if (_tmpSeens == null) {
            statement.bindNull(28)
          } else {
            statement.bindText(28, _tmpSeens)
          }
          val _tmpPlacemark: String? = entity.footprint.placemark
          if (_tmpPlacemark == null) {
            statement.bindNull(29)
          } else {
            statement.bindText(29, _tmpPlacemark)
          }
          val _tmpPrivacy: String? = entity.footprint.privacy
          if (_tmpPrivacy == null) {
            statement.bindNull(30)
          } else {
            statement.bindText(30, _tmpPrivacy)
          }
          // Same tri-state Boolean mapping as the flags above: archived true gives 1, false gives
          // 0 and null gives NULL in `is_archived`.
          val _tmpIsArchived: Boolean? = entity.footprint.isArchived
          val _tmp_4: Int?
          if (_tmpIsArchived == null) {
            _tmp_4 = null
          } else {
            _tmp_4 = if (_tmpIsArchived) 1 else 0
          }
          if (_tmp_4 == null) {
            statement.bindNull(31)
          } else {
            statement.bindLong(31, _tmp_4.toLong())
          }
          val _tmpPrivateLinkSecret: String? = entity.footprint.privateLinkSecret
          if (_tmpPrivateLinkSecret == null) {
            statement.bindNull(32)
          } else {
            statement.bindText(32, _tmpPrivateLinkSecret)
          }
          val _tmpIsHideOnMap: Boolean? = entity.footprint.isHideOnMap
          val _tmp_5: Int?
          if (_tmpIsHideOnMap == null) {
            _tmp_5 = null
          } else {
            _tmp_5 = if (_tmpIsHideOnMap) 1 else 0
          }
          if (_tmp_5 == null) {
            statement.bindNull(33)
          } else {
            statement.bindLong(33, _tmp_5.toLong())
          }
          val _tmpWeatherIcon: String? = entity.footprint.weatherIcon
          if (_tmpWeatherIcon == null) {
            statement.bindNull(34)
          } else {
            statement.bindText(34, _tmpWeatherIcon)
          }
          val _tmpWeatherTemp: String? = entity.footprint.weatherTemp
          if (_tmpWeatherTemp == null) {
            statement.bindNull(35)
          } else {
            statement.bindText(35, _tmpWeatherTemp)
          }
          // altitude is an Int widened to Long; a missing altitude is stored as NULL rather than
          // 0.
          val _tmpAltitude: Int? = entity.footprint.altitude
          if (_tmpAltitude == null) {
            statement.bindNull(36)
          } else {
            statement.bindLong(36, _tmpAltitude.toLong())
          }
          // The location object is stored only as the text that ListConverter.fromLocation returns
          // for it.
          val _tmpLocation: String? =
              additionalConverter.fromLocation(entity.footprint.location)
          if (_tmpLocation == null) {
            statement.bindNull(37)
          } else {
            statement.bindText(37, _tmpLocation)
          }
          val _tmpIsLiked: Boolean? = entity.footprint.isLiked
          val _tmp_6: Int?
          if (_tmpIsLiked == null) {
            _tmp_6 = null
          } else {
            _tmp_6 = if (_tmpIsLiked) 1 else 0
          }
          if (_tmp_6 == null) {
            statement.bindNull(38)
          } else {
            statement.bindLong(38, _tmp_6.toLong())
          }
          val _tmpIsBookmarked: Boolean? = entity.footprint.isBookmarked
          val _tmp_7: Int?
          if (_tmpIsBookmarked == null) {
            _tmp_7 = null
          } else {
            _tmp_7 = if (_tmpIsBookmarked) 1 else 0
          }
          if (_tmp_7 == null) {
            statement.bindNull(39)
          } else {
            statement.bindLong(39, _tmp_7.toLong())
          }
          // The counts are stored as given. A null count stays NULL and is not replaced by 0, so
          // readers must handle a missing count.
          val _tmpLikesCount: Int? = entity.footprint.likesCount
          if (_tmpLikesCount == null) {
            statement.bindNull(40)
          } else {
            statement.bindLong(40, _tmpLikesCount.toLong())
          }
          val _tmpCommentsCount: Int? = entity.footprint.commentsCount
          if (_tmpCommentsCount == null) {
            statement.bindNull(41)
          } else {
            statement.bindLong(41, _tmpCommentsCount.toLong())
          }
          val _tmpAreCommentsDisabled: Boolean? = entity.footprint.areCommentsDisabled
          val _tmp_8: Int?
          if (_tmpAreCommentsDisabled == null) {
            _tmp_8 = null
          } else {
            _tmp_8 = if (_tmpAreCommentsDisabled) 1 else 0
          }
          if (_tmp_8 == null) {
            statement.bindNull(42)
          } else {
            statement.bindLong(42, _tmp_8.toLong())
          }
          val _tmpDateFullDay: Boolean? = entity.footprint.dateFullDay
          val _tmp_9: Int?
          if (_tmpDateFullDay == null) {
            _tmp_9 = null
          } else {
            _tmp_9 = if (_tmpDateFullDay) 1 else 0
          }
          if (_tmp_9 == null) {
            statement.bindNull(43)
          } else {
            statement.bindLong(43, _tmp_9.toLong())
          }
          // latestComments is serialized by the IdConverter field; a null result from the
          // converter leaves `latest_comments` NULL.
          val _tmpLatestComments: String? =
              long_list_converter.fromList(entity.footprint.latestComments)
          if (_tmpLatestComments == null) {
            statement.bindNull(44)
          } else {
            statement.bindText(44, _tmpLatestComments)
          }
          val _tmpPushOff: Boolean? = entity.footprint.pushOff
          val _tmp_10: Int?
          if (_tmpPushOff == null) {
            _tmp_10 = null
          } else {
            _tmp_10 = if (_tmpPushOff) 1 else 0
          }
          if (_tmp_10 == null) {
            statement.bindNull(45)
          } else {
            statement.bindLong(45, _tmp_10.toLong())
          }
          val _tmpIsTranslated: Boolean? = entity.footprint.isTranslated
          val _tmp_11: Int?
          if (_tmpIsTranslated == null) {
            _tmp_11 = null
          } else {
            _tmp_11 = if (_tmpIsTranslated) 1 else 0
          }
          if (_tmp_11 == null) {
            statement.bindNull(46)
          } else {
            statement.bindLong(46, _tmp_11.toLong())
          }
          val _tmpTranslation: String? = entity.footprint.translation
          if (_tmpTranslation == null) {
            statement.bindNull(47)
          } else {
            statement.bindText(47, _tmpTranslation)
          }
          // hasAdmin goes into the `admin` column with the same 1, 0 or NULL result as the other
          // Booleans, computed with let instead of an if/else.
          val _tmp_12: Boolean? = entity.footprint.hasAdmin
          val _tmp_13: Int? = _tmp_12?.let { if (it) 1 else 0 }
          if (_tmp_13 == null) {
            statement.bindNull(48)
          } else {
            statement.bindLong(48, _tmp_13.toLong())
          }
          // Embedded map columns; both are null when there is no map
          val _tmpMap: FootprintEntity.MapEntity? = entity.footprint.map
          // When a map is present, its id and name are still checked one by one. A map can
          // therefore be stored with only one of the two columns set.
          if (_tmpMap != null) {
            val _tmpId: String? = _tmpMap.id
            if (_tmpId == null) {
              statement.bindNull(49)
            } else {
              statement.bindText(49, _tmpId)
            }
            val _tmpName: String? = _tmpMap.name
            if (_tmpName == null) {
              statement.bindNull(50)
            } else {
              statement.bindText(50, _tmpName)
            }
          } else {
            statement.bindNull(49)
            statement.bindNull(50)
          }
        }
      }

  /**
   * Builds the delete-by-id statement. Only the draft's id is read, so the other fields of the
   * passed entity have no effect on which row is removed.
   */
  private val deleteAdapter: EntityDeleteOrUpdateAdapter<FootprintDraftEntity> = object :
      EntityDeleteOrUpdateAdapter<FootprintDraftEntity>() {
    // There is a single placeholder, filled with entity.id. If no row has that id, the statement
    // changes nothing.
    protected override fun createQuery(): String = """DELETE FROM `footprint_drafts` WHERE `id` = ?"""

    protected override fun bind(statement: SQLiteStatement, entity: FootprintDraftEntity) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Builds the update statement. With UPDATE OR ABORT, a constraint violation stops the statement,
   * undoes its changes and raises an error, so an update never replaces another row the way the
   * insert can.
   */
  private val updateAdapter: EntityDeleteOrUpdateAdapter<FootprintDraftEntity> = object :
      EntityDeleteOrUpdateAdapter<FootprintDraftEntity>() {
    // The statement has 51 placeholders. Placeholders 1 to 50 set the same columns in the same
    // order as the insert, and placeholder 51 is the WHERE key. A row whose id matches no entity
    // is left untouched, and that is not an error.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `footprint_drafts` SET `id` = ?,`upload_error` = ?,`sync_stats` = ?,`upload_progress` = ?,`manual_date_time_flag` = ?,`manual_location_flag` = ?,`footprint_id` = ?,`dateLocal` = ?,`name` = ?,`textDirection` = ?,`ixsatia` = ?,`is_planned` = ?,`next` = ?,`prev` = ?,`text` = ?,`text_private` = ?,`trip_id` = ?,`trip_name` = ?,`user_id` = ?,`users` = ?,`offline` = ?,`lat` = ?,`lng` = ?,`date_string` = ?,`date_utc` = ?,`day` = ?,`progress` = ?,`seens` = ?,`placemark` = ?,`privacy` = ?,`is_archived` = ?,`private_link_secret` = ?,`hide_on_map` = ?,`weather_icon` = ?,`weather_temp` = ?,`altitude` = ?,`location` = ?,`is_liked` = ?,`is_bookmarked` = ?,`likes_count` = ?,`comments_count` = ?,`are_comments_disabled` = ?,`date_full_day` = ?,`latest_comments` = ?,`push_off` = ?,`translate` = ?,`translation` = ?,`admin` = ?,`map_id` = ?,`map_name` = ? WHERE `id` = ?"

    // Repeats the insert binding for placeholders 1 to 50 and then binds the key. Any column
    // change must be made in both binders and both SQL strings, or values will land in the wrong
    // columns.
    protected override fun bind(statement: SQLiteStatement, entity: FootprintDraftEntity) {
      // Setting `id` to the entity's own id, which is also the WHERE key at 51, rewrites the
      // column with the value it already has.
      statement.bindText(1, entity.id)
      val _tmpUploadError: String? = entity.uploadError
      if (_tmpUploadError == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpUploadError)
      }
      val _tmpSyncStatus: Int? = entity.syncStatus
      if (_tmpSyncStatus == null) {
        statement.bindNull(3)
      } else {
        statement.bindLong(3, _tmpSyncStatus.toLong())
      }
      // As in the insert, uploadProgress is always written, so an update cannot leave the stored
      // value as it was.
      statement.bindDouble(4, entity.uploadProgress.toDouble())
      val _tmpManualDatetimeFlag: Boolean? = entity.manualDatetimeFlag
      val _tmp: Int?
      if (_tmpManualDatetimeFlag == null) {
        _tmp = null
      } else {
        _tmp = if (_tmpManualDatetimeFlag) 1 else 0
      }
      if (_tmp == null) {
        statement.bindNull(5)
      } else {
        statement.bindLong(5, _tmp.toLong())
      }
      val _tmpManualLocationFlag: Boolean? = entity.manualLocationFlag
      val _tmp_1: Int?
      if (_tmpManualLocationFlag == null) {
        _tmp_1 = null
      } else {
        _tmp_1 = if (_tmpManualLocationFlag) 1 else 0
      }
      if (_tmp_1 == null) {
        statement.bindNull(6)
      } else {
        statement.bindLong(6, _tmp_1.toLong())
      }
      // Columns of the embedded footprint
      statement.bindText(7, entity.footprint.footprintId)
      // The same LocalDateTime conversion as in the insert, so both paths store `dateLocal` in one
      // text form.
      val _tmpDateLocal: String? = Converters.fromLocalDateTime(entity.footprint.dateLocal)
      if (_tmpDateLocal == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpDateLocal)
      }
      statement.bindText(9, entity.footprint.name)
      val _tmpTextDirection: String? = entity.footprint.textDirection
      if (_tmpTextDirection == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpTextDirection)
      }
      // `ixsatia` and `is_planned` are non-nullable here as well and are always overwritten;
      // `is_planned` becomes 1 or 0.
      statement.bindLong(11, entity.footprint.ixsatia.toLong())
      val _tmp_2: Int = if (entity.footprint.isPlanned) 1 else 0
      statement.bindLong(12, _tmp_2.toLong())
      val _tmpNext: String? = entity.footprint.next
      if (_tmpNext == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpNext)
      }
      val _tmpPrev: String? = entity.footprint.prev
      if (_tmpPrev == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpPrev)
      }
      val _tmpText: String? = entity.footprint.text
      if (_tmpText == null) {
        statement.bindNull(15)
      } else {
        statement.bindText(15, _tmpText)
      }
      val _tmpTextPrivate: String? = entity.footprint.textPrivate
      if (_tmpTextPrivate == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpTextPrivate)
      }
      val _tmpTripId: String? = entity.footprint.tripId
      if (_tmpTripId == null) {
        statement.bindNull(17)
      } else {
        statement.bindText(17, _tmpTripId)
      }
      val _tmpTripName: String? = entity.footprint.tripName
      if (_tmpTripName == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpTripName)
      }
      val _tmpUserId: String? = entity.footprint.userId
      if (_tmpUserId == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpUserId)
      }
      // Each nullable field is written even when it is null, so updating with a null value clears
      // the stored column. It does not keep the old value.
      val _tmpUsers: String? = stringListConverter.fromList(entity.footprint.users)
      if (_tmpUsers == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpUsers)
      }
      val _tmpOffline: Boolean? = entity.footprint.offline
      val _tmp_3: Int?
      if (_tmpOffline == null) {
        _tmp_3 = null
      } else {
        _tmp_3 = if (_tmpOffline) 1 else 0
      }
      if (_tmp_3 == null) {
        statement.bindNull(21)
      } else {
        statement.bindLong(21, _tmp_3.toLong())
      }
      val _tmpLat: Double? = entity.footprint.lat
      if (_tmpLat == null) {
        statement.bindNull(22)
      } else {
        statement.bindDouble(22, _tmpLat)
      }
      val _tmpLng: Double? = entity.footprint.lng
      if (_tmpLng == null) {
        statement.bindNull(23)
      } else {
        statement.bindDouble(23, _tmpLng)
      }
      val _tmpDateString: String? = entity.footprint.dateString
      if (_tmpDateString == null) {
        statement.bindNull(24)
      } else {
        statement.bindText(24, _tmpDateString)
      }
      val _tmpDateUtc: String? = entity.footprint.dateUTC
      if (_tmpDateUtc == null) {
        statement.bindNull(25)
      } else {
        statement.bindText(25, _tmpDateUtc)
      }
      val _tmpDay: String? = entity.footprint.day
      if (_tmpDay == null) {
        statement.bindNull(26)
      } else {
        statement.bindText(26, _tmpDay)
      }
      val _tmpProgress: Float? = entity.footprint.progress
      if (_tmpProgress == null) {
        statement.bindNull(27)
      } else {
        statement.bindDouble(27, _tmpProgress.toDouble())
      }
      val _tmpSeens: String? = entity.footprint.seens
      if (_tmpSeens == null) {
        statement.bindNull(28)
      } else {
        statement.bindText(28, _tmpSeens)
      }
      val _tmpPlacemark: String? = entity.footprint.placemark
      if (_tmpPlacemark == null) {
        statement.bindNull(29)
      } else {
        statement.bindText(29, _tmpPlacemark)
      }
      val _tmpPrivacy: String? = entity.footprint.privacy
      if (_tmpPrivacy == null) {
        statement.bindNull(30)
      } else {
        statement.bindText(30, _tmpPrivacy)
      }
      val _tmpIsArchived: Boolean? = entity.footprint.isArchived
      val _tmp_4: Int?
      if (_tmpIsArchived == null) {
        _tmp_4 = null
      } else {
        _tmp_4 = if (_tmpIsArchived) 1 else 0
      }
      if (_tmp_4 == null) {
        statement.bindNull(31)
      } else {
        statement.bindLong(31, _tmp_4.toLong())
      }
      val _tmpPrivateLinkSecret: String? = entity.footprint.privateLinkSecret
      if (_tmpPrivateLinkSecret == null) {
        statement.bindNull(32)
      } else {
        statement.bindText(32, _tmpPrivateLinkSecret)
      }
      val _tmpIsHideOnMap: Boolean? = entity.footprint.isHideOnMap
      val _tmp_5: Int?
      if (_tmpIsHideOnMap == null) {
        _tmp_5 = null
      } else {
        _tmp_5 = if (_tmpIsHideOnMap) 1 else 0
      }
      if (_tmp_5 == null) {
        statement.bindNull(33)
      } else {
        statement.bindLong(33, _tmp_5.toLong())
      }
      val _tmpWeatherIcon: String? = entity.footprint.weatherIcon
      if (_tmpWeatherIcon == null) {
        statement.bindNull(34)
      } else {
        statement.bindText(34, _tmpWeatherIcon)
      }
      val _tmpWeatherTemp: String? = entity.footprint.weatherTemp
      if (_tmpWeatherTemp == null) {
        statement.bindNull(35)
      } else {
        statement.bindText(35, _tmpWeatherTemp)
      }
      val _tmpAltitude: Int? = entity.footprint.altitude
      if (_tmpAltitude == null) {
        statement.bindNull(36)
      } else {
        statement.bindLong(36, _tmpAltitude.toLong())
      }
      // Location text comes from the same converter call as in the insert, keeping the stored form
      // the same on both paths.
      val _tmpLocation: String? =
          additionalConverter.fromLocation(entity.footprint.location)
      if (_tmpLocation == null) {
        statement.bindNull(37)
      } else {
        statement.bindText(37, _tmpLocation)
      }
      val _tmpIsLiked: Boolean? = entity.footprint.isLiked
      val _tmp_6: Int?
      if (_tmpIsLiked == null) {
        _tmp_6 = null
      } else {
        _tmp_6 = if (_tmpIsLiked) 1 else 0
      }
      if (_tmp_6 == null) {
        statement.bindNull(38)
      } else {
        statement.bindLong(38, _tmp_6.toLong())
      }
      val _tmpIsBookmarked: Boolean? = entity.footprint.isBookmarked
      val _tmp_7: Int?
      if (_tmpIsBookmarked == null) {
        _tmp_7 = null
      } else {
        _tmp_7 = if (_tmpIsBookmarked) 1 else 0
      }
      if (_tmp_7 == null) {
        statement.bindNull(39)
      } else {
        statement.bindLong(39, _tmp_7.toLong())
      }
      val _tmpLikesCount: Int? = entity.footprint.likesCount
      if (_tmpLikesCount == null) {
        statement.bindNull(40)
      } else {
        statement.bindLong(40, _tmpLikesCount.toLong())
      }
      val _tmpCommentsCount: Int? = entity.footprint.commentsCount
      if (_tmpCommentsCount == null) {
        statement.bindNull(41)
      } else {
        statement.bindLong(41, _tmpCommentsCount.toLong())
      }
      val _tmpAreCommentsDisabled: Boolean? = entity.footprint.areCommentsDisabled
      val _tmp_8: Int?
      if (_tmpAreCommentsDisabled == null) {
        _tmp_8 = null
      } else {
        _tmp_8 = if (_tmpAreCommentsDisabled) 1 else 0
      }
      if (_tmp_8 == null) {
        statement.bindNull(42)
      } else {
        statement.bindLong(42, _tmp_8.toLong())
      }
      val _tmpDateFullDay: Boolean? = entity.footprint.dateFullDay
      val _tmp_9: Int?
      if (_tmpDateFullDay == null) {
        _tmp_9 = null
      } else {
        _tmp_9 = if (_tmpDateFullDay) 1 else 0
      }
      if (_tmp_9 == null) {
        statement.bindNull(43)
      } else {
        statement.bindLong(43, _tmp_9.toLong())
      }
      val _tmpLatestComments: String? =
          long_list_converter.fromList(entity.footprint.latestComments)
      if (_tmpLatestComments == null) {
        statement.bindNull(44)
      } else {
        statement.bindText(44, _tmpLatestComments)
      }
      val _tmpPushOff: Boolean? = entity.footprint.pushOff
      val _tmp_10: Int?
      if (_tmpPushOff == null) {
        _tmp_10 = null
      } else {
        _tmp_10 = if (_tmpPushOff) 1 else 0
      }
      if (_tmp_10 == null) {
        statement.bindNull(45)
      } else {
        statement.bindLong(45, _tmp_10.toLong())
      }
      val _tmpIsTranslated: Boolean? = entity.footprint.isTranslated
      val _tmp_11: Int?
      if (_tmpIsTranslated == null) {
        _tmp_11 = null
      } else {
        _tmp_11 = if (_tmpIsTranslated) 1 else 0
      }
      if (_tmp_11 == null) {
        statement.bindNull(46)
      } else {
        statement.bindLong(46, _tmp_11.toLong())
      }
      val _tmpTranslation: String? = entity.footprint.translation
      if (_tmpTranslation == null) {
        statement.bindNull(47)
      } else {
        statement.bindText(47, _tmpTranslation)
      }
      // Same 1, 0 or NULL mapping for `admin` as in the insert binder.
      val _tmp_12: Boolean? = entity.footprint.hasAdmin
      val _tmp_13: Int? = _tmp_12?.let { if (it) 1 else 0 }
      if (_tmp_13 == null) {
        statement.bindNull(48)
      } else {
        statement.bindLong(48, _tmp_13.toLong())
      }
      // Embedded map columns; both are null when there is no map
      val _tmpMap: FootprintEntity.MapEntity? = entity.footprint.map
      // With no map, both map columns are set to NULL. This clears any map a previous version of
      // the row had.
      if (_tmpMap != null) {
        val _tmpId: String? = _tmpMap.id
        if (_tmpId == null) {
          statement.bindNull(49)
        } else {
          statement.bindText(49, _tmpId)
        }
        val _tmpName: String? = _tmpMap.name
        if (_tmpName == null) {
          statement.bindNull(50)
        } else {
          statement.bindText(50, _tmpName)
        }
      } else {
        statement.bindNull(49)
        statement.bindNull(50)
      }
      // Binds the WHERE key. If, for example, entity.id is "a1", only the row whose `id` is "a1"
      // is updated.
      statement.bindText(51, entity.id)
    }
  }

  /**
   * Removes every row of `footprint_drafts`. The flags given to performSuspending ask for a
   * writable connection that runs inside a transaction. The call suspends instead of blocking the
   * caller, and an empty table is not an error.
   */
  public override suspend fun deleteAll() {
    val _sql: String = "DELETE FROM footprint_drafts"
    performSuspending(database, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The DELETE has no result rows, so a single step runs it to completion.
        _stmt.step()
      } finally {
        // The finally block closes the statement even if step throws; the exception still
        // propagates to the caller of deleteAll.
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters reports no converter classes. The converters this class uses are built
   * in its own fields, and Converters is called directly.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
