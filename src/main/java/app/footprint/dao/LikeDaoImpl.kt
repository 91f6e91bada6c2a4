/*
 * Writes rows of the likes table and reads the likes of one footprint, with the liking user and
 * the liked footprint attached to each row. The write goes through a prebuilt insert adapter. The
 * read runs a two-pass query: the first pass gathers the user_id and footprint_id keys, batched
 * lookups against the users and footprints tables fill two maps, and the second pass builds each
 * LikeFullEntity from its row and those maps. Both public calls run their work through
 * performSuspending on the same RoomDatabase, inside a transaction, so the nested lookups share
 * one connection with the outer statement.
 */
package app.footprint.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.attachments.`data`.AttachmentUrlSizeEntity
import app.attachments.`data`.AttachmentUrlsEntity
import app.attachments.`data`.AttachmentUrlsSizesEntity
import app.ids.IdConverter
import app.geo2.Converters
import app.geo2.ListConverter
import app.time.DateConverter
import comment.entities.CommentShortEntity
import entities.UserEntity
import entities.UserShortEntity
import footprint.entity.FootprintEntity
import footprint.entity.FootprintEntity.LocationEntity
import footprint.entity.FootprintEntity.MapEntity
import footprint.entity.LikeEntity
import footprint.entity.LikeFullEntity
import kotlin.reflect.KClass

/**
 * The adapters and converters are created once per instance and reused by every call. The class
 * keeps no mutable state between calls, because the key maps live only inside one query.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LikeDaoImpl(
  __db: RoomDatabase,
) : RemoteSource {
  /**
   * These three converters are used only while footprint rows are mapped. __listConverter turns
   * the users column into a list, __privacyConverter turns the location column into a
   * LocationEntity, and __tagListConverter turns the latest_comments column into a comment list.
   */
  private val __listConverter: DateConverter = DateConverter()

  private val __privacyConverter: ListConverter = ListConverter()

  private val __tagListConverter: IdConverter = IdConverter()

  /**
   * It is passed to performSuspending by both public methods, which then supply the connection
   * that every private helper works on.
   */
  private val __db: RoomDatabase

  /**
   * INSERT OR REPLACE means that inserting a like whose like_id already exists replaces the old
   * row instead of failing.
   */
  private val __insertionAdapterOfLikeEntity: EntityInsertAdapter<LikeEntity>

  /**
   * It binds only the primary key, so the other fields of the entity passed in play no part in
   * which row is deleted.
   */
  private val __deletionAdapterOfLikeEntity: EntityDeleteOrUpdateAdapter<LikeEntity>

  /**
   * UPDATE OR ABORT stops the statement on a constraint conflict. It updates the row found by the
   * entity's own like_id.
   */
  private val __updateAdapterOfLikeEntity: EntityDeleteOrUpdateAdapter<LikeEntity>
  /**
   * __db is assigned first, and the adapters need nothing from it when they are built.
   */
  init {
    this.__db = __db
    this.__insertionAdapterOfLikeEntity = object : EntityInsertAdapter<LikeEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `likes` (`like_id`,`updated_on`,`user_id`,`footprint_id`,`users_count`) VALUES (?,?,?,?,?)"

      // The placeholders are filled in the order of the column list in createQuery. Changing one
      // without the other would put values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: LikeEntity) {
        // id, updatedOn and userId are bound directly, so these three fields are non-null in the
        // entity. footprintId and usersCount are checked and written as SQL NULL when absent.
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.updatedOn)
        statement.bindText(3, entity.userId)
        val _tmpFootprintId: String? = entity.footprintId
        if (_tmpFootprintId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpFootprintId)
        }
        // usersCount is widened from Int to Long because the statement binds only 64-bit integers.
        // A null count stays null and is bound as NULL, not as 0.
        val _tmpUsersCount: Long? = entity.usersCount?.toLong()
        if (_tmpUsersCount == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpUsersCount)
        }
      }
    }
    this.__deletionAdapterOfLikeEntity = object : EntityDeleteOrUpdateAdapter<LikeEntity>() {
      // The row is matched by like_id alone.
      protected override fun createQuery(): String = "DELETE FROM `likes` WHERE `like_id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LikeEntity) {
        statement.bindText(1, entity.id)
      }
    }
    this.__updateAdapterOfLikeEntity = object : EntityDeleteOrUpdateAdapter<LikeEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `likes` SET `like_id` = ?,`updated_on` = ?,`user_id` = ?,`footprint_id` = ?,`users_count` = ? WHERE `like_id` = ?"

      // It uses the same five bindings as the insert adapter, plus a sixth parameter for the WHERE
      // clause.
      protected override fun bind(statement: SQLiteStatement, entity: LikeEntity) {
        statement.bindText(1, entity.id)
        statement.bindLong(2, entity.updatedOn)
        statement.bindText(3, entity.userId)
        val _tmpFootprintId: String? = entity.footprintId
        if (_tmpFootprintId == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpFootprintId)
        }
        val _tmpUsersCount: Long? = entity.usersCount?.toLong()
        if (_tmpUsersCount == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpUsersCount)
        }
        // The WHERE key is taken from the same entity.id that parameter 1 sets, so the update can
        // never move a row to a different like_id.
        statement.bindText(6, entity.id)
      }
    }
  }

  /**
   * Fills each value of the map with the footprint whose footprint_id equals its key. A key with
   * no matching row keeps its null value, and the caller reads that as "no footprint". The map is
   * changed in place and nothing is returned. The connection must stay open, and inside the
   * caller's transaction, for the whole call.
   */
  private fun loadFootprints(_connection: SQLiteConnection, _map: MutableMap<String, FootprintEntity?>): Unit {
    // An empty map would produce "IN ()", so the method returns before building any SQL.
    if (_map.isEmpty()) {
      return
    }
    // Over 999 keys, recursiveFetchMap splits the map into batches of at most 999 entries and runs
    // this method on each batch. It then copies the loaded values back, which keeps every IN list
    // within 999 bound parameters.
    if (_map.size > 999) {
      recursiveFetchMap(_map, false) { _tmpMap ->
        loadFootprints(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `footprint_id`,`dateLocal`,`name`,`textDirection`,`ixsatia`,`is_planned`,`next`,`prev`,`text`,`text_private`,`trip_id`,`trip_name`,`user_id`,`users`,`offline`,`lat`,`lng`,`date_string`,`date_utc`,`day`,`progress`,`seens`,`placemark`,`privacy`,`is_archived`,`private_link_secret`,`hide_on_map`,`weather_icon`,`weather_temp`,`altitude`,`location`,`is_liked`,`is_bookmarked`,`likes_count`,`comments_count`,`are_comments_disabled`,`date_full_day`,`latest_comments`,`push_off`,`translate`,`translation`,`admin`,`map_id`,`map_name` FROM `footprints` WHERE `footprint_id` IN (")
    val _inputSize: Int = _map.size
    // appendPlaceholders writes one "?" per key, separated by commas. For 3 keys the clause
    // becomes "IN (?,?,?)".
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // The keys are bound in the map's own iteration order, starting at index 1. Because map keys
    // are unique, no footprint id is bound twice.
    for (_item: String in _map.keys) {
      _stmt.bindText(_argIndex, _item)
      _argIndex++
    }
    try {
      // If the result has no footprint_id column, the method returns early and every value in the
      // map stays null.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "footprint_id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _key: String = _stmt.getText(_itemKeyIndex)
        // Rows are written back only for keys that were asked for. The finished entity replaces
        // the null placeholder under that same key.
        if (_key in _map) {
          val _tmpFootprintId: String
          // The columns are read by their fixed positions in the SELECT list above. Adding,
          // removing or reordering a column there means shifting every index below.
          _tmpFootprintId = _stmt.getText(0)
          val _tmp: String?
          if (_stmt.isNull(1)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(1)
          }
          // A NULL date_local column is passed on as null, and the converter decides what that
          // turns into.
          val _tmpDateLocal = Converters.toLocalDateTime(_tmp)
          val _tmpName: String
          _tmpName = _stmt.getText(2)
          val _tmpDirection: String?
          if (_stmt.isNull(3)) {
            _tmpDirection = null
          } else {
            _tmpDirection = _stmt.getText(3)
          }
          val _tmpNights: Int
          _tmpNights = _stmt.getLong(4).toInt()
          val _tmpIsPlanned: Boolean
          // SQLite keeps booleans as integers: 0 becomes false and any other value becomes true.
          // is_planned is read as non-null here.
          _tmpIsPlanned = _stmt.getLong(5).toInt() != 0
          val _tmpNext: String?
          if (_stmt.isNull(6)) {
            _tmpNext = null
          } else {
            _tmpNext = _stmt.getText(6)
          }
          val _tmpPrev: String?
          if (_stmt.isNull(7)) {
            _tmpPrev = null
          } else {
            _tmpPrev = _stmt.getText(7)
          }
          val _tmpText: String?
          if (_stmt.isNull(8)) {
            _tmpText = null
          } else {
            _tmpText = _stmt.getText(8)
          }
          val _tmpTextPrivate: String?
          if (_stmt.isNull(9)) {
            _tmpTextPrivate = null
          } else {
            _tmpTextPrivate = _stmt.getText(9)
          }
          val _tmpTripId: String?
          if (_stmt.isNull(10)) {
            _tmpTripId = null
          } else {
            _tmpTripId = _stmt.getText(10)
          }
          val _tmpTripName: String?
          if (_stmt.isNull(11)) {
            _tmpTripName = null
          } else {
            _tmpTripName = _stmt.getText(11)
          }
          val _tmpUserId: String?
          if (_stmt.isNull(12)) {
            _tmpUserId = null
          } else {
            _tmpUserId = _stmt.getText(12)
          }
          val _tmpUsers: List<UserShortEntity>?
          val _tmp_1: String?
          if (_stmt.isNull(13)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(13)
          }
          // The users column holds text that __listConverter turns into a list. A NULL column is
          // passed to the converter as null.
          _tmpUsers = __listConverter.toList(_tmp_1)
          val _tmpOffline: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(14)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(14).toInt()
          }
          // Nullable booleans keep three states. NULL stays null, 0 becomes false and, for
          // example, 2 becomes true. Every nullable flag below follows the same pattern.
          _tmpOffline = if (_tmp_2 == null) null else _tmp_2 != 0
          val _tmpLat: Double?
          if (_stmt.isNull(15)) {
            _tmpLat = null
          } else {
            _tmpLat = _stmt.getDouble(15)
          }
          val _tmpLng: Double?
          if (_stmt.isNull(16)) {
            _tmpLng = null
          } else {
            _tmpLng = _stmt.getDouble(16)
          }
          val _tmpDateString: String?
          if (_stmt.isNull(17)) {
            _tmpDateString = null
          } else {
            _tmpDateString = _stmt.getText(17)
          }
          val _tmpDateUtc: String?
          if (_stmt.isNull(18)) {
            _tmpDateUtc = null
          } else {
            _tmpDateUtc = _stmt.getText(18)
          }
          val _tmpDay: String?
          if (_stmt.isNull(19)) {
            _tmpDay = null
          } else {
            _tmpDay = _stmt.getText(19)
          }
          val _tmpProgress: Float?
          if (_stmt.isNull(20)) {
            _tmpProgress = null
          } else {
            // The stored value is read as a double and narrowed to Float, so precision beyond a
            // float's range is lost.
            _tmpProgress = _stmt.getDouble(20).toFloat()
          }
          val _tmpSeens: String?
          if (_stmt.isNull(21)) {
            _tmpSeens = null
          } else {
            _tmpSeens = _stmt.getText(21)
          }
          val _tmpPlacemark: String?
          if (_stmt.isNull(22)) {
            _tmpPlacemark = null
          } else {
            _tmpPlacemark = _stmt.getText(22)
          }
          val _tmpPrivacy: String?
          if (_stmt.isNull(23)) {
            _tmpPrivacy = null
          } else {
            _tmpPrivacy = _stmt.getText(23)
          }
          val _tmpIsArchived: Boolean?
          val _tmp_3: Int?
          if (_stmt.isNull(24)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(24).toInt()
          }
          _tmpIsArchived = if (_tmp_3 == null) null else _tmp_3 != 0
          val _tmpPrivateLinkSecret: String?
          if (_stmt.isNull(25)) {
            _tmpPrivateLinkSecret = null
          } else {
            _tmpPrivateLinkSecret = _stmt.getText(25)
          }
          val _tmpHideOnMap: Boolean?
          val _tmp_4: Int?
          if (_stmt.isNull(26)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(26).toInt()
          }
          _tmpHideOnMap = if (_tmp_4 == null) null else _tmp_4 != 0
          val _tmpWeatherIcon: String?
          if (_stmt.isNull(27)) {
            _tmpWeatherIcon = null
          } else {
            _tmpWeatherIcon = _stmt.getText(27)
          }
          val _tmpWeatherTemp: String?
          if (_stmt.isNull(28)) {
            _tmpWeatherTemp = null
          } else {
            _tmpWeatherTemp = _stmt.getText(28)
          }
          val _tmpAltitude: Int?
          if (_stmt.isNull(29)) {
            _tmpAltitude = null
          } else {
            _tmpAltitude = _stmt.getLong(29).toInt()
          }
          val _tmpLocation: LocationEntity?
          val _tmp_5: String?
          if (_stmt.isNull(30)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(30)
          }
          // The location column is parsed by __privacyConverter into a LocationEntity.
          _tmpLocation = __privacyConverter.toLocation(_tmp_5)
          val _tmpIsLiked: Boolean?
          val _tmp_6: Int?
          if (_stmt.isNull(31)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(31).toInt()
          }
          _tmpIsLiked = if (_tmp_6 == null) null else _tmp_6 != 0
          val _tmpIsBookmarked: Boolean?
          val _tmp_7: Int?
          if (_stmt.isNull(32)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(32).toInt()
          }
          _tmpIsBookmarked = if (_tmp_7 == null) null else _tmp_7 != 0
          val _tmpLikesCount: Int?
          if (_stmt.isNull(33)) {
            _tmpLikesCount = null
          } else {
            _tmpLikesCount = _stmt.getLong(33).toInt()
          }
          val _tmpCommentsCount: Int?
          if (_stmt.isNull(34)) {
            _tmpCommentsCount = null
          } else {
            _tmpCommentsCount = _stmt.getLong(34).toInt()
          }
          val _tmpAreCommentsDisabled: Boolean?
          val _tmp_8: Int?
          if (_stmt.isNull(35)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(35).toInt()
          }
          _tmpAreCommentsDisabled = if (_tmp_8 == null) null else _tmp_8 != 0
          val _tmpIsFullDateFormat: Boolean?
          val _tmp_9: Int?
          if (_stmt.isNull(36)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getLong(36).toInt()
          }
          _tmpIsFullDateFormat = if (_tmp_9 == null) null else _tmp_9 != 0
          val _tmpLatestComments: List<CommentShortEntity>?
          val _tmp_10: String?
          if (_stmt.isNull(37)) {
            _tmp_10 = null
          } else {
            _tmp_10 = _stmt.getText(37)
          }
          // The latest_comments text goes through __tagListConverter to become a list of
          // CommentShortEntity.
          _tmpLatestComments = __tagListConverter.toList(_tmp_10)
          val _tmpNotificationsOn: Boolean?
          val _tmp_11: Int?
          if (_stmt.isNull(38)) {
            _tmp_11 = null
          } else {
            _tmp_11 = _stmt.getLong(38).toInt()
          }
          _tmpNotificationsOn = if (_tmp_11 == null) null else _tmp_11 != 0
          val _tmpTranslate: Boolean?
          val _tmp_12: Int?
          if (_stmt.isNull(39)) {
            _tmp_12 = null
          } else {
            _tmp_12 = _stmt.getLong(39).toInt()
          }
          _tmpTranslate = if (_tmp_12 == null) null else _tmp_12 != 0
          val _tmpTranslation: String?
          if (_stmt.isNull(40)) {
            _tmpTranslation = null
          } else {
            _tmpTranslation = _stmt.getText(40)
          }
          val _tmpAdmin: Boolean?
          val _tmp_13: Int?
          if (_stmt.isNull(41)) {
            _tmp_13 = null
          } else {
            _tmp_13 = _stmt.getLong(41).toInt()
          }
          _tmpAdmin = if (_tmp_13 == null) null else _tmp_13 != 0
          // The map is null only when both map_id and map_name are NULL. If only map_name is set,
          // for example, the result is MapEntity(null, name).
          val _tmpMap: MapEntity?
          if (_stmt.isNull(42) && _stmt.isNull(43)) {
            _tmpMap = null
          } else {
            val _tmpId: String?
            if (_stmt.isNull(42)) {
              _tmpId = null
            } else {
              _tmpId = _stmt.getText(42)
            }
            val _tmpName_1: String?
            if (_stmt.isNull(43)) {
              _tmpName_1 = null
            } else {
              _tmpName_1 = _stmt.getText(43)
            }
            _tmpMap = MapEntity(_tmpId, _tmpName_1)
          }
          // The constructor takes its arguments in a different order from the column order, with
          // the map placed after the text. Keep this argument list in step with FootprintEntity's
          // constructor.
          _map[_key] = FootprintEntity(_tmpFootprintId,_tmpDateLocal,_tmpName,_tmpDirection,_tmpNights,_tmpIsPlanned,_tmpNext,_tmpPrev,_tmpText,_tmpMap,_tmpTextPrivate,_tmpTripId,_tmpTripName,_tmpUserId,_tmpUsers,_tmpOffline,_tmpLat,_tmpLng,_tmpDateString,_tmpDateUtc,_tmpDay,_tmpProgress,_tmpSeens,_tmpPlacemark,_tmpPrivacy,_tmpIsArchived,_tmpPrivateLinkSecret,_tmpHideOnMap,_tmpWeatherIcon,_tmpWeatherTemp,_tmpAltitude,_tmpLocation,_tmpIsLiked,_tmpIsBookmarked,_tmpLikesCount,_tmpCommentsCount,_tmpAreCommentsDisabled,_tmpIsFullDateFormat,_tmpLatestComments,_tmpNotificationsOn,_tmpTranslate,_tmpTranslation,_tmpAdmin)
        }
      }
    } finally {
      // The statement is closed on every path, including the early return when the key column is
      // missing.
      _stmt.close()
    }
  }

  /**
   * Works like loadFootprints, but against the users table, keyed by user_id. Keys with no row
   * keep a null value, which queryLikesWithRelations later rejects.
   */
  private fun loadUsers(_connection: SQLiteConnection, _map: MutableMap<String, UserEntity?>): Unit {
    if (_map.isEmpty()) {
      return
    }
    // The same batching applies here: recursiveFetchMap re-enters this method once per chunk of at
    // most 999 keys.
    if (_map.size > 999) {
      recursiveFetchMap(_map, false) { _tmpMap ->
        loadUsers(_connection, _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT `user_id`,`email`,`name`,`profile_url`,`following_state`,`follower_state`,`followers_total`,`following_total`,`country_count`,`stats_trips`,`stats_likes`,`stats_bookmarks`,`stats_views`,`stats_footprints`,`website`,`homebase`,`bio`,`tagline`,`verified`,`premium`,`muted`,`shortest_name`,`user_image_sizes_m_s_url`,`user_image_sizes_l_url`,`user_image_sizes_origin_url` FROM `users` WHERE `user_id` IN (")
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
      // If the key column is missing, the method returns and every user stays null. The later
      // checkNotNull in queryLikesWithRelations then fails for the first like.
      val _itemKeyIndex: Int = getColumnIndex(_stmt, "user_id")
      if (_itemKeyIndex == -1) {
        return
      }
      while (_stmt.step()) {
        val _key: String = _stmt.getText(_itemKeyIndex)
        // The values come from columns 0 to 24, in the order of the SELECT list above.
        if (_key in _map) {
          val _tmpUserId: String
          _tmpUserId = _stmt.getText(0)
          val _tmpEmail: String?
          if (_stmt.isNull(1)) {
            _tmpEmail = null
          } else {
            _tmpEmail = _stmt.getText(1)
          }
          val _tmpName: String?
          if (_stmt.isNull(2)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(2)
          }
          val _tmpProfileUrl: String?
          if (_stmt.isNull(3)) {
            _tmpProfileUrl = null
          } else {
            _tmpProfileUrl = _stmt.getText(3)
          }
          val _tmpFollowingState: Int?
          if (_stmt.isNull(4)) {
            _tmpFollowingState = null
          } else {
            _tmpFollowingState = _stmt.getLong(4).toInt()
          }
          val _tmpFollowerState: Int?
          if (_stmt.isNull(5)) {
            _tmpFollowerState = null
          } else {
            _tmpFollowerState = _stmt.getLong(5).toInt()
          }
          val _tmpFollowersTotal: String?
          if (_stmt.isNull(6)) {
            _tmpFollowersTotal = null
          } else {
            _tmpFollowersTotal = _stmt.getText(6)
          }
          val _tmpFollowingTotal: String?
          if (_stmt.isNull(7)) {
            _tmpFollowingTotal = null
          } else {
            _tmpFollowingTotal = _stmt.getText(7)
          }
          val _tmpCountryCount: Int?
          if (_stmt.isNull(8)) {
            _tmpCountryCount = null
          } else {
            _tmpCountryCount = _stmt.getLong(8).toInt()
          }
          val _tmpStatsTrips: String?
          if (_stmt.isNull(9)) {
            _tmpStatsTrips = null
          } else {
            _tmpStatsTrips = _stmt.getText(9)
          }
          val _tmpStatsLikes: String?
          if (_stmt.isNull(10)) {
            _tmpStatsLikes = null
          } else {
            _tmpStatsLikes = _stmt.getText(10)
          }
          val _tmpStatsBookmarks: String?
          if (_stmt.isNull(11)) {
            _tmpStatsBookmarks = null
          } else {
            _tmpStatsBookmarks = _stmt.getText(11)
          }
          val _tmpStatsViews: String?
          if (_stmt.isNull(12)) {
            _tmpStatsViews = null
          } else {
            _tmpStatsViews = _stmt.getText(12)
          }
          val _tmpStatsFootprints: String?
          if (_stmt.isNull(13)) {
            _tmpStatsFootprints = null
          } else {
            _tmpStatsFootprints = _stmt.getText(13)
          }
          val _tmpWebsite: String?
          if (_stmt.isNull(14)) {
            _tmpWebsite = null
          } else {
            _tmpWebsite = _stmt.getText(14)
          }
          val _tmpHome: String?
          if (_stmt.isNull(15)) {
            _tmpHome = null
          } else {
            _tmpHome = _stmt.getText(15)
          }
          val _tmpBio: String?
          if (_stmt.isNull(16)) {
            _tmpBio = null
          } else {
            _tmpBio = _stmt.getText(16)
          }
          val _tmpTagline: String?
          if (_stmt.isNull(17)) {
            _tmpTagline = null
          } else {
            _tmpTagline = _stmt.getText(17)
          }
          val _tmpVerified: Boolean?
          val _tmp: Int?
          if (_stmt.isNull(18)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(18).toInt()
          }
          _tmpVerified = if (_tmp == null) null else _tmp != 0
          val _tmpPremium: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(19)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(19).toInt()
          }
          _tmpPremium = if (_tmp_1 == null) null else _tmp_1 != 0
          val _tmpMuted: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(20)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(20).toInt()
          }
          _tmpMuted = if (_tmp_2 == null) null else _tmp_2 != 0
          val _tmpShortestName: String?
          if (_stmt.isNull(21)) {
            _tmpShortestName = null
          } else {
            _tmpShortestName = _stmt.getText(21)
          }
          val _tmpUserImageSizes: AttachmentUrlsEntity?
          if (_stmt.isNull(22) && _stmt.isNull(23) && _stmt.isNull(24)) {
            _tmpUserImageSizes = null
          } else {
            // Each size is created only when its own column is non-NULL. If only origin_url is
            // set, for example, the result is AttachmentUrlsSizesEntity(null, null, origin).
            val _tmpS: AttachmentUrlSizeEntity?
            if (!(_stmt.isNull(22))) {
              val _tmp_3: String
              _tmp_3 = _stmt.getText(22)
              _tmpS = AttachmentUrlSizeEntity(_tmp_3)
            } else {
              _tmpS = null
            }
            val _tmpL: AttachmentUrlSizeEntity?
            if (!(_stmt.isNull(23))) {
              val _tmp_4: String
              _tmp_4 = _stmt.getText(23)
              _tmpL = AttachmentUrlSizeEntity(_tmp_4)
            } else {
              _tmpL = null
            }
            val _tmpOrigin: AttachmentUrlSizeEntity?
            if (!(_stmt.isNull(24))) {
              val _tmp_5: String
              _tmp_5 = _stmt.getText(24)
              _tmpOrigin = AttachmentUrlSizeEntity(_tmp_5)
            } else {
              _tmpOrigin = null
            }
            val _tmp_6: AttachmentUrlsSizesEntity
            _tmp_6 = AttachmentUrlsSizesEntity(_tmpS, _tmpL, _tmpOrigin)
            _tmpUserImageSizes = AttachmentUrlsEntity(_tmp_6)
          }
          // The image sizes go fifth in the constructor, although they are read last from the row.
          _map[_key] = UserEntity(_tmpUserId,_tmpEmail,_tmpName,_tmpProfileUrl,_tmpUserImageSizes,_tmpFollowingState,_tmpFollowerState,_tmpFollowersTotal,_tmpFollowingTotal,_tmpCountryCount,_tmpStatsTrips,_tmpStatsLikes,_tmpStatsBookmarks,_tmpStatsViews,_tmpStatsFootprints,_tmpWebsite,_tmpHome,_tmpBio,_tmpTagline,_tmpVerified,_tmpPremium,_tmpMuted,_tmpShortestName)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the given SQL with footprintId as its single parameter and returns one LikeFullEntity per
   * row, in row order. The statement is stepped through twice: first to collect keys, then to
   * build the results. This lets the related users and footprints load in a few batched IN queries
   * instead of one query per like.
   */
  private fun queryLikesWithRelations(
    sql: String,
    footprintId: String,
    connection: SQLiteConnection,
  ): List<LikeFullEntity> {
    val _stmt: SQLiteStatement = connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      // This is the only bound parameter, so the SQL must contain exactly one placeholder.
      _stmt.bindText(_argIndex, footprintId)
      // The indexes are looked up by column name because the SQL here is SELECT *. If a column is
      // missing, getColumnIndexOrThrow throws instead of returning -1.
      val _stmtIdx: Int = getColumnIndexOrThrow(_stmt, "like_id")
      val _stmtIdx_1: Int = getColumnIndexOrThrow(_stmt, "updated_on")
      val _stmtIdx_2: Int = getColumnIndexOrThrow(_stmt, "user_id")
      val _stmtIdx_3: Int = getColumnIndexOrThrow(_stmt, "footprint_id")
      val _stmtIdx_4: Int = getColumnIndexOrThrow(_stmt, "users_count")
      // The maps start with null values and serve as both key set and result holder for the
      // loaders. Their keys are unique, so three likes by the same user give one key and one
      // placeholder.
      val _collectionUser: MutableMap<String, UserEntity?> = mutableMapOf<String, UserEntity?>()
      val _collectionFootprint: MutableMap<String, FootprintEntity?> = mutableMapOf<String, FootprintEntity?>()
      while (_stmt.step()) {
        val _tmpKey: String
        _tmpKey = _stmt.getText(_stmtIdx_2)
        // user_id is read as non-null, so every row adds a user key.
        _collectionUser[_tmpKey] = null
        val _tmpKey_1: String?
        if (_stmt.isNull(_stmtIdx_3)) {
          _tmpKey_1 = null
        } else {
          _tmpKey_1 = _stmt.getText(_stmtIdx_3)
        }
        // A NULL footprint_id adds no key. That row's footprint simply comes out null later.
        if (_tmpKey_1 != null) {
          _collectionFootprint.put(_tmpKey_1, null)
        }
      }
      // reset rewinds the statement without clearing its bindings, so the second pass reads the
      // same rows for the same footprintId.
      _stmt.reset()
      // The loaders run while _stmt is reset but still open. They prepare their own statements on
      // the same connection.
      loadUsers(connection, _collectionUser)
      loadFootprints(connection, _collectionFootprint)
      val _result: MutableList<LikeFullEntity> = mutableListOf<LikeFullEntity>()
      // The second pass rebuilds each LikeEntity from the same five columns that the insert
      // adapter writes.
      while (_stmt.step()) {
        val _item: LikeFullEntity
        val _tmpId: String
        _tmpId = _stmt.getText(_stmtIdx)
        val _tmpUpdatedOn: Long
        _tmpUpdatedOn = _stmt.getLong(_stmtIdx_1)
        val _tmpUserId: String
        _tmpUserId = _stmt.getText(_stmtIdx_2)
        val _tmpFootprintId: String?
        if (_stmt.isNull(_stmtIdx_3)) {
          _tmpFootprintId = null
        } else {
          _tmpFootprintId = _stmt.getText(_stmtIdx_3)
        }
        val _tmpUsersCount: Int?
        if (_stmt.isNull(_stmtIdx_4)) {
          _tmpUsersCount = null
        } else {
          _tmpUsersCount = _stmt.getLong(_stmtIdx_4).toInt()
        }
        val _tmpLike: LikeEntity = LikeEntity(_tmpId,_tmpUpdatedOn,_tmpUserId,_tmpFootprintId,_tmpUsersCount)
        val _tmpUserId_1: String
        // This reads the same user_id again to look up the loaded user for this row.
        _tmpUserId_1 = _stmt.getText(_stmtIdx_2)
        // A like whose user_id has no row in users throws IllegalStateException here, and the
        // whole call fails instead of returning a partial list.
        val _tmpUserMid: UserEntity = checkNotNull(_collectionUser[_tmpUserId_1]) {
          "Relationship item 'user' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'user_id' and entityColumn named 'user_id'."
        }
        val _tmpFootprintId_1: String?
        if (_stmt.isNull(_stmtIdx_3)) {
          _tmpFootprintId_1 = null
        } else {
          _tmpFootprintId_1 = _stmt.getText(_stmtIdx_3)
        }
        // The footprint is allowed to be missing. It is null when footprint_id is NULL, and also
        // when no footprints row matched, since the map value then stays null.
        val _tmpFootprintMid: FootprintEntity?
        if (_tmpFootprintId_1 == null) {
          _tmpFootprintMid = null
        } else {
          _tmpFootprintMid = _collectionFootprint[_tmpFootprintId_1]
        }
        _item = LikeFullEntity(_tmpLike,_tmpUserMid,_tmpFootprintMid)
        _result.add(_item)
      }
      return _result
    } finally {
      // The outer statement is closed even when checkNotNull throws.
      _stmt.close()
    }
  }

  /**
   * insertAndReturnId returns the SQLite rowid of the new row. Under REPLACE, that is the rowid of
   * the row that took the place of any earlier one with the same like_id.
   */
  private fun insertLikeRaw(like: LikeEntity, connection: SQLiteConnection): Long {
    return __insertionAdapterOfLikeEntity.insertAndReturnId(connection, like)
  }

  /**
   * Passing false then true makes this a write inside a transaction. It suspends until the
   * database hands back a connection.
   */
  public override suspend fun insertLike(like: LikeEntity): Long = performSuspending(__db, false, true) { _connection ->
    insertLikeRaw(like, _connection)
  }

  /**
   * Passing true then true gives a read-only transaction. The likes query and both batched lookups
   * therefore see one consistent state of the database.
   */
  public override suspend fun getLikesForFootprint(footprintId: String): List<LikeFullEntity> {
    return performSuspending(__db, true, true) { _connection ->
      val _sql: String = "SELECT * FROM likes WHERE footprint_id = ?"
      queryLikesWithRelations(_sql, footprintId, _connection)
    }
  }

  public companion object {
    /**
     * The converters are built directly as fields, so Room needs no externally provided converter
     * instances and the list is empty.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
