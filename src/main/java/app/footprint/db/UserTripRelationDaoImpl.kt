/*
 * Loads every user-to-trip link row for one trip id and returns each link joined with its full
 * user row and its full trip row. It also defines the statements that insert, delete and update
 * link rows. getTripUserRelations reads the user_trips result twice: the first pass gathers
 * distinct user and trip keys into two maps with null values, and the two private fetch methods
 * fill those maps with one IN query per table. The second pass then pairs each link with the rows
 * it looked up. The fetch methods share only the connection and the map they are given, so they
 * must run after the key pass and before the build pass.
 */
package app.footprint.db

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
import app.attachments.data.AttachmentUrlSizeEntity
import app.attachments.data.AttachmentUrlsEntity
import app.attachments.data.AttachmentUrlsSizesEntity
import trip.entity.TripEntity
import app.data.entities.UserToTripsEntity
import app.data.entities.UserToTripsFullEntity
import app.geo2.DateTimeConverter
import entities.UserEntity
import kotlin.reflect.KClass

/**
 * Implements Analytics on top of the given RoomDatabase. It reads user to trip links
 * together with their full user and trip rows, and writes the links through the adapters below.
 */
class UserTripRelationDaoImpl(
    __db: RoomDatabase,
) : Analytics {

    /**
     * Set once in init from the constructor argument; getTripUserRelations takes its connection
     * from this database through performSuspending.
     */
    private val _db: RoomDatabase

    /**
     * Holds the INSERT OR REPLACE statement for link rows; it is built once in init and reused,
     * since its query text never changes.
     */
    private val __insertAdapterOfUserToTripsEntity: EntityInsertAdapter<UserToTripsEntity>

    /**
     * Deletes link rows by id alone, so only the id of the entity passed to it matters.
     */
    private val __deleteAdapterOfUserToTripsEntity: EntityDeleteOrUpdateAdapter<UserToTripsEntity>

    /**
     * Rewrites all three columns of the link row whose id matches, built once in init like the
     * other adapters.
     */
    private val __updateAdapterOfUserToTripsEntity: EntityDeleteOrUpdateAdapter<UserToTripsEntity>

    /**
     * Assigns every val declared above before the instance is used; none of these assignments
     * reads another, so their order has no effect.
     */
    init {
        this._db = __db
        this.__insertAdapterOfUserToTripsEntity = UserTripInsertAdapter()
        this.__deleteAdapterOfUserToTripsEntity = UserTripDeleteAdapter()
        this.__updateAdapterOfUserToTripsEntity = UserTripUpdateAdapter()
    }

    /**
     * Fills the given map with TripEntity rows read from the trips table; its keys are trip ids
     * and its values start as null. Keys with no trips row keep their null value, which
     * getTripUserRelations then reports as an error. An empty map returns at once without
     * preparing a statement, and more than 999 keys are split before any SQL is built.
     */
    private fun __fetchRelationshiptripsAscomAppDataEntitiesTripEntity(
        _connection: SQLiteConnection,
        _map: MutableMap<String, TripEntity?>,
    ) {
        if (_map.isEmpty()) return
        // SQLite caps the number of bound variables, so large key sets are fetched in chunks
        if (_map.size > 999) {
            // recursiveFetchMap calls this same method on sub-maps of at most 999 keys, so each
            // nested call takes the single-query path below; for example, 2500 keys become three
            // calls of 999, 999 and 502 keys.
            recursiveFetchMap(_map, false) { __fetchRelationshiptripsAscomAppDataEntitiesTripEntity(_connection, it) }
            return
        }
        val _stringBuilder = StringBuilder()
        // The column list is fixed, so the reads below can use positions 0 to 35 directly; only
        // the trip_id key column is looked up by name.
        _stringBuilder.append("SELECT `trip_id`,`user_id`,`users`,`name`,`subline`,`description`,`description_default`,`sort_date`,`date_range`,`start_date`,`end_date`,`privacy`,`stats_footprints`,`stats_countries`,`stats_days`,`stats_photos`,`stats_videos`,`stats_distance`,`stats_distance_unit`,`stats_flags`,`picture`,`private_link_secret`,`footprints_online`,`route`,`count_days`,`comments_disabled`,`current`,`is_bookmarked`,`is_archived`,`is_editor_choice`,`stats_transport`,`trip_categories`,`tracker_delay_days`,`tracker_no_delay_cf`,`user_selected_sort_order`,`system_selected_sort_order` FROM `trips` WHERE `trip_id` IN (")
        val _inputSize: Int = _map.size
        // Adds one comma-separated placeholder per key; three keys give ?,?,? so the query ends IN
        // (?,?,?).
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
        // SQLite bind indexes start at 1. The keys are bound in the map's iteration order, and the
        // number of bindings always equals the number of placeholders because both come from the
        // same map.
        var _argIndex: Int = 1
        for (_item: String in _map.keys) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            // getColumnIndex yields -1 instead of throwing when the column is absent; the method
            // then returns, the finally block still closes the statement, and every map value
            // stays null.
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "trip_id")
            if (_itemKeyIndex == -1) return
            while (_stmt.step()) {
                // Each row is tied back to its map slot by the trip_id it carries, not by the
                // order the keys were bound in, because SQLite returns IN results in no promised
                // order.
                val _key: String = _stmt.getText(_itemKeyIndex)
                // Only keys already present are written, so the map never grows beyond the keys
                // the caller collected and put only replaces their null placeholders.
                if (_map.containsKey(_key)) {
                    val _tmpTripId: String
                    // trip_id is read without a null check into a non-null String, because the row
                    // matched one of the bound non-null keys.
                    _tmpTripId = _stmt.getText(0)
                    val _tmpUserId: String?
                    if (_stmt.isNull(1)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _stmt.getText(1)
                    }
                    val _tmpUsers: String?
                    if (_stmt.isNull(2)) {
                        _tmpUsers = null
                    } else {
                        _tmpUsers = _stmt.getText(2)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(3)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(3)
                    }
                    val _tmpSubline: String?
                    if (_stmt.isNull(4)) {
                        _tmpSubline = null
                    } else {
                        _tmpSubline = _stmt.getText(4)
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(5)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(5)
                    }
                    val _tmpDescriptionDefault: String?
                    if (_stmt.isNull(6)) {
                        _tmpDescriptionDefault = null
                    } else {
                        _tmpDescriptionDefault = _stmt.getText(6)
                    }
                    val _tmpSortDate: String?
                    if (_stmt.isNull(7)) {
                        _tmpSortDate = null
                    } else {
                        _tmpSortDate = _stmt.getText(7)
                    }
                    val _tmpDateRange: String?
                    if (_stmt.isNull(8)) {
                        _tmpDateRange = null
                    } else {
                        _tmpDateRange = _stmt.getText(8)
                    }
                    val _tmp: String?
                    if (_stmt.isNull(9)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(9)
                    }
                    // The start and end dates are stored as text and go through
                    // DateTimeConverter.toLocalDate. A NULL column is passed on as null.
                    val _tmpStartDate = DateTimeConverter.toLocalDate(_tmp)
                    val _tmp_1: String?
                    if (_stmt.isNull(10)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getText(10)
                    }
                    val _tmpEndDate = DateTimeConverter.toLocalDate(_tmp_1)
                    val _tmpPrivacy: String?
                    if (_stmt.isNull(11)) {
                        _tmpPrivacy = null
                    } else {
                        _tmpPrivacy = _stmt.getText(11)
                    }
                    val _tmpStatsFootprints: String?
                    if (_stmt.isNull(12)) {
                        _tmpStatsFootprints = null
                    } else {
                        _tmpStatsFootprints = _stmt.getText(12)
                    }
                    val _tmpStatsCountries: String?
                    if (_stmt.isNull(13)) {
                        _tmpStatsCountries = null
                    } else {
                        _tmpStatsCountries = _stmt.getText(13)
                    }
                    val _tmpStatsDays: String?
                    if (_stmt.isNull(14)) {
                        _tmpStatsDays = null
                    } else {
                        _tmpStatsDays = _stmt.getText(14)
                    }
                    val _tmpStatsPhotos: String?
                    if (_stmt.isNull(15)) {
                        _tmpStatsPhotos = null
                    } else {
                        _tmpStatsPhotos = _stmt.getText(15)
                    }
                    val _tmpStatsVideos: String?
                    if (_stmt.isNull(16)) {
                        _tmpStatsVideos = null
                    } else {
                        _tmpStatsVideos = _stmt.getText(16)
                    }
                    val _tmpStatsDistance: String?
                    if (_stmt.isNull(17)) {
                        _tmpStatsDistance = null
                    } else {
                        _tmpStatsDistance = _stmt.getText(17)
                    }
                    val _tmpStatsDistanceUnit: String?
                    if (_stmt.isNull(18)) {
                        _tmpStatsDistanceUnit = null
                    } else {
                        _tmpStatsDistanceUnit = _stmt.getText(18)
                    }
                    val _tmpStatsFlags: String?
                    if (_stmt.isNull(19)) {
                        _tmpStatsFlags = null
                    } else {
                        _tmpStatsFlags = _stmt.getText(19)
                    }
                    val _tmpPicture: String?
                    if (_stmt.isNull(20)) {
                        _tmpPicture = null
                    } else {
                        _tmpPicture = _stmt.getText(20)
                    }
                    val _tmpPrivateLinkSecret: String?
                    if (_stmt.isNull(21)) {
                        _tmpPrivateLinkSecret = null
                    } else {
                        _tmpPrivateLinkSecret = _stmt.getText(21)
                    }
                    val _tmpFootprintsOnline: Int?
                    if (_stmt.isNull(22)) {
                        _tmpFootprintsOnline = null
                    } else {
                        // SQLite integers come back as Long. toInt keeps the low 32 bits, so
                        // values inside Int range pass unchanged and larger ones wrap.
                        _tmpFootprintsOnline = _stmt.getLong(22).toInt()
                    }
                    val _tmp_2: Int?
                    if (_stmt.isNull(23)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(23).toInt()
                    }
                    // Integer flags become Boolean? with any nonzero value true: a stored 1 or 2
                    // gives true, 0 gives false and NULL stays null.
                    val _tmpRoute: Boolean? = _tmp_2?.let { it != 0 }
                    val _tmp_3: Int?
                    if (_stmt.isNull(24)) {
                        _tmp_3 = null
                    } else {
                        _tmp_3 = _stmt.getLong(24).toInt()
                    }
                    val _tmpCountDays: Boolean? = _tmp_3?.let { it != 0 }
                    val _tmp_4: Int?
                    if (_stmt.isNull(25)) {
                        _tmp_4 = null
                    } else {
                        _tmp_4 = _stmt.getLong(25).toInt()
                    }
                    val _tmpCommentsDisabled: Boolean? = _tmp_4?.let { it != 0 }
                    val _tmp_5: Int?
                    if (_stmt.isNull(26)) {
                        _tmp_5 = null
                    } else {
                        _tmp_5 = _stmt.getLong(26).toInt()
                    }
                    val _tmpCurrent: Boolean? = _tmp_5?.let { it != 0 }
                    val _tmp_6: Int?
                    if (_stmt.isNull(27)) {
                        _tmp_6 = null
                    } else {
                        _tmp_6 = _stmt.getLong(27).toInt()
                    }
                    val _tmpIsBookmarked: Boolean? = _tmp_6?.let { it != 0 }
                    val _tmp_7: Int?
                    if (_stmt.isNull(28)) {
                        _tmp_7 = null
                    } else {
                        _tmp_7 = _stmt.getLong(28).toInt()
                    }
                    val _tmpIsArchived: Boolean? = _tmp_7?.let { it != 0 }
                    val _tmp_8: Int?
                    if (_stmt.isNull(29)) {
                        _tmp_8 = null
                    } else {
                        _tmp_8 = _stmt.getLong(29).toInt()
                    }
                    val _tmpIsEditorChoice: Boolean? = _tmp_8?.let { it != 0 }
                    val _tmpStatsTransport: String?
                    if (_stmt.isNull(30)) {
                        _tmpStatsTransport = null
                    } else {
                        _tmpStatsTransport = _stmt.getText(30)
                    }
                    val _tmpTripCategories: String?
                    if (_stmt.isNull(31)) {
                        _tmpTripCategories = null
                    } else {
                        _tmpTripCategories = _stmt.getText(31)
                    }
                    val _tmpTrackerDelayDays: Int?
                    if (_stmt.isNull(32)) {
                        _tmpTrackerDelayDays = null
                    } else {
                        _tmpTrackerDelayDays = _stmt.getLong(32).toInt()
                    }
                    val _tmp_9: Int?
                    if (_stmt.isNull(33)) {
                        _tmp_9 = null
                    } else {
                        _tmp_9 = _stmt.getLong(33).toInt()
                    }
                    // tracker_no_delay_cf follows the same nonzero-is-true rule as the flag
                    // columns above.
                    val _tmpTrackerNoDelayCf: Boolean? = _tmp_9?.let { it != 0 }
                    val _tmpUserSelectedSortOrder: String?
                    if (_stmt.isNull(34)) {
                        _tmpUserSelectedSortOrder = null
                    } else {
                        _tmpUserSelectedSortOrder = _stmt.getText(34)
                    }
                    val _tmpSystemSelectedSortOrder: String?
                    if (_stmt.isNull(35)) {
                        _tmpSystemSelectedSortOrder = null
                    } else {
                        _tmpSystemSelectedSortOrder = _stmt.getText(35)
                    }
                    var __tmpCollItem: TripEntity?
                    __tmpCollItem = TripEntity(_tmpTripId,_tmpUserId,_tmpUsers,_tmpName,_tmpSubline,_tmpDescription,_tmpDescriptionDefault,_tmpSortDate,_tmpDateRange,_tmpStartDate,_tmpEndDate,_tmpPrivacy,_tmpStatsFootprints,_tmpStatsCountries,_tmpStatsDays,_tmpStatsPhotos,_tmpStatsVideos,_tmpStatsDistance,_tmpStatsDistanceUnit,_tmpStatsFlags,_tmpPicture,_tmpPrivateLinkSecret,_tmpFootprintsOnline,_tmpRoute,_tmpCountDays,_tmpCommentsDisabled,_tmpCurrent,_tmpIsBookmarked,_tmpIsArchived,_tmpIsEditorChoice,_tmpStatsTransport,_tmpTripCategories,_tmpTrackerDelayDays,_tmpTrackerNoDelayCf,_tmpUserSelectedSortOrder,_tmpSystemSelectedSortOrder)
                    // Overwrites the null placeholder for this key; if several rows shared one
                    // trip_id, the last row read would be the one kept.
                    _map.put(_key, __tmpCollItem)
                }
            }
        } finally {
            // Closing in finally releases the prepared statement on normal exit, on the early
            // return above and when a read or a constructor throws.
            _stmt.close()
        }
    }

    /**
     * Fills the given map of user ids to null placeholders with UserEntity rows from the users
     * table. It follows the same steps as the trip fetch: return when empty, split above 999 keys,
     * run one IN query, then match each row to its key by user_id. Keys with no users row stay
     * null.
     */
    private fun __fetchRelationshipusersAscomAppDataEntitiesUserEntity(
        _connection: SQLiteConnection,
        _map: MutableMap<String, UserEntity?>,
    ) {
        if (_map.isEmpty()) return
        // SQLite caps the number of bound variables, so large key sets are fetched in chunks
        if (_map.size > 999) {
            // For example, 1200 distinct user ids are handled as two nested calls of 999 and 201
            // keys.
            recursiveFetchMap(_map, false) { __fetchRelationshipusersAscomAppDataEntitiesUserEntity(_connection, it) }
            return
        }
        val _stringBuilder = StringBuilder()
        // Columns 22 to 24 hold the three image sizes that are folded into one embedded object
        // further down; the other columns map one to one onto UserEntity arguments.
        _stringBuilder.append("SELECT `user_id`,`email`,`name`,`profile_url`,`following_state`,`follower_state`,`followers_total`,`following_total`,`country_count`,`stats_trips`,`stats_likes`,`stats_bookmarks`,`stats_views`,`stats_footprints`,`website`,`homebase`,`bio`,`tagline`,`verified`,`premium`,`muted`,`shortest_name`,`user_image_sizes_m_s_url`,`user_image_sizes_l_url`,`user_image_sizes_origin_url` FROM `users` WHERE `user_id` IN (")
        val _inputSize: Int = _map.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _stmt: SQLiteStatement = _connection.prepare(_stringBuilder.toString())
        var _argIndex: Int = 1
        for (_item: String in _map.keys) {
            _stmt.bindText(_argIndex, _item)
            _argIndex++
        }
        try {
            // The key column is found by name, while all field reads below use fixed positions
            // from the SELECT list.
            val _itemKeyIndex: Int = getColumnIndex(_stmt, "user_id")
            if (_itemKeyIndex == -1) return
            while (_stmt.step()) {
                val _key: String = _stmt.getText(_itemKeyIndex)
                if (_map.containsKey(_key)) {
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
                    val _tmpFollowState: Int?
                    if (_stmt.isNull(4)) {
                        _tmpFollowState = null
                    } else {
                        // Follow states and counts stored as integers are narrowed with toInt in
                        // the same way as the trip's numeric columns.
                        _tmpFollowState = _stmt.getLong(4).toInt()
                    }
                    val _tmpFollower: Int?
                    if (_stmt.isNull(5)) {
                        _tmpFollower = null
                    } else {
                        _tmpFollower = _stmt.getLong(5).toInt()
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
                    val _tmpHomebase: String?
                    if (_stmt.isNull(15)) {
                        _tmpHomebase = null
                    } else {
                        _tmpHomebase = _stmt.getText(15)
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
                    val _tmp: Int?
                    if (_stmt.isNull(18)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(18).toInt()
                    }
                    // verified, premium and muted use the nonzero-is-true rule: a stored 0 gives
                    // false, any other integer gives true and NULL gives null.
                    val _tmpVerified: Boolean? = _tmp?.let { it != 0 }
                    val _tmp_1: Int?
                    if (_stmt.isNull(19)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(19).toInt()
                    }
                    val _tmpPremium: Boolean? = _tmp_1?.let { it != 0 }
                    val _tmp_2: Int?
                    if (_stmt.isNull(20)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(20).toInt()
                    }
                    val _tmpMuted: Boolean? = _tmp_2?.let { it != 0 }
                    val _tmpShortestName: String?
                    if (_stmt.isNull(21)) {
                        _tmpShortestName = null
                    } else {
                        _tmpShortestName = _stmt.getText(21)
                    }
                    // The embedded image is only built when at least one of its size columns is set
                    val _result_userImage: AttachmentUrlsEntity?
                    if (_stmt.isNull(22) && _stmt.isNull(23) && _stmt.isNull(24)) {
                        _result_userImage = null
                    } else {
                        val _tmpMS: AttachmentUrlSizeEntity?
                        if (_stmt.isNull(22)) {
                            _tmpMS = null
                        } else {
                            // Each present column is wrapped in its own AttachmentUrlSizeEntity
                            // holding the URL text.
                            _tmpMS = AttachmentUrlSizeEntity(_stmt.getText(22))
                        }
                        val _tmpL: AttachmentUrlSizeEntity?
                        if (_stmt.isNull(23)) {
                            _tmpL = null
                        } else {
                            _tmpL = AttachmentUrlSizeEntity(_stmt.getText(23))
                        }
                        val _tmpOrigin: AttachmentUrlSizeEntity?
                        if (_stmt.isNull(24)) {
                            _tmpOrigin = null
                        } else {
                            _tmpOrigin = AttachmentUrlSizeEntity(_stmt.getText(24))
                        }
                        // Each size column that is NULL stays null inside the sizes object, so a
                        // row with only the large URL set gives sizes(null, L, null) wrapped in
                        // AttachmentUrlsEntity.
                        val _tmpSizes: AttachmentUrlsSizesEntity = AttachmentUrlsSizesEntity(_tmpMS,_tmpL,_tmpOrigin)
                        _result_userImage = AttachmentUrlsEntity(_tmpSizes)
                    }
                    var __tmpCollItem_1: UserEntity?
                    __tmpCollItem_1 = UserEntity(_tmpUserId,_tmpEmail,_tmpName,_tmpProfileUrl,_result_userImage,_tmpFollowState,_tmpFollower,_tmpFollowersTotal,_tmpFollowingTotal,_tmpCountryCount,_tmpStatsTrips,_tmpStatsLikes,_tmpStatsBookmarks,_tmpStatsViews,_tmpStatsFootprints,_tmpWebsite,_tmpHomebase,_tmpBio,_tmpTagline,_tmpVerified,_tmpPremium,_tmpMuted,_tmpShortestName)
                    // Replaces this user id's null placeholder; getTripUserRelations later
                    // requires that value to be non-null.
                    _map.put(_key, __tmpCollItem_1)
                }
            }
        } finally {
            // Closing in finally releases the statement on every exit path, including the early
            // return when user_id is missing.
            _stmt.close()
        }
    }

    /**
     * Returns every user_trips row whose trip_id equals tripId, each paired with its user row and
     * its trip row; a trip id with no links gives an empty list. If a link points at a user or a
     * trip that has no row, the call fails with IllegalStateException instead of returning a
     * partial list.
     */
    override suspend fun getTripUserRelations(tripId: String): List<UserToTripsFullEntity> {
        val _sql:
                String
                    = "SELECT * FROM user_trips WHERE trip_id = ?"
        // performSuspending runs the block with a connection from _db. The two true arguments ask
        // for a read-only connection inside a transaction, so the link rows and the rows fetched
        // for them are read together.
        return performSuspending(_db, true, true) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                // The only placeholder in the query takes tripId at index 1.
                _stmt.bindText(_argIndex, tripId)
                // The three columns are found by name and the call throws if any of them is
                // missing, because SELECT * does not fix their positions.
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
                val _cursorIndexOfTripId: Int = getColumnIndexOrThrow(_stmt, "trip_id")
                // Both maps are keyed by the linking ids and start with null values. Every link
                // here shares one trip_id, so the trip map ends with at most one key, while the
                // user map holds one key per distinct user; for example, five links for three
                // users give three user keys and one trip key.
                val _collectionUser: MutableMap<String, UserEntity?> = mutableMapOf<String, UserEntity?>()
                val _collectionTrip: MutableMap<String, TripEntity?> = mutableMapOf<String, TripEntity?>()
                // First pass collects the relation keys, the second builds the results
                while (_stmt.step()) {
                    val _tmpKey: String
                    _tmpKey = _stmt.getText(_cursorIndexOfUserId)
                    // A repeated user id only reuses its existing slot, so each user is fetched
                    // once no matter how many links name it.
                    _collectionUser.put(_tmpKey, null)
                    val _tmpKey_1: String
                    _tmpKey_1 = _stmt.getText(_cursorIndexOfTripId)
                    _collectionTrip.put(_tmpKey_1, null)
                }
                // reset rewinds the statement so the second loop steps over the same rows again;
                // the tripId binding set earlier stays in place.
                _stmt.reset()
                // The relation fetches must come after the key pass and before the build pass.
                // They prepare their own statements on the same connection while this statement is
                // rewound.
                __fetchRelationshipusersAscomAppDataEntitiesUserEntity(_connection, _collectionUser)
                __fetchRelationshiptripsAscomAppDataEntitiesTripEntity(_connection, _collectionTrip)
                val _result: MutableList<UserToTripsFullEntity> = mutableListOf<UserToTripsFullEntity>()
                // Second pass: the rows come in the same order as in the first pass, and the
                // result list keeps that order.
                while (_stmt.step()) {
                    val _item: UserToTripsFullEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_cursorIndexOfId)
                    val _tmpUserId: String
                    _tmpUserId = _stmt.getText(_cursorIndexOfUserId)
                    val _tmpTripId: String
                    _tmpTripId = _stmt.getText(_cursorIndexOfTripId)
                    val _tmpEntity: UserToTripsEntity
                    _tmpEntity = UserToTripsEntity(_tmpId,_tmpUserId,_tmpTripId)
                    // The key is read again from the row instead of reusing _tmpUserId; both
                    // values come from the same column.
                    var _tmpUserKey: String?
                    _tmpUserKey = _stmt.getText(_cursorIndexOfUserId)
                    val _tmpUser: UserEntity
                    val _tmp_1: UserEntity? = _collectionUser.get(_tmpUserKey)
                    // A null here means the user fetch found no users row for this id; error()
                    // throws IllegalStateException with the message below and the whole call
                    // fails.
                    if (_tmp_1 == null) {
                        error("Relationship item 'user' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'user_id' and entityColumn named 'user_id'.")
                    }
                    _tmpUser = _tmp_1
                    var _tmpTripKey: String?
                    _tmpTripKey = _stmt.getText(_cursorIndexOfTripId)
                    val _tmpTrip: TripEntity
                    val _tmp_2: TripEntity? = _collectionTrip.get(_tmpTripKey)
                    // The same rule applies to the trip: a link whose trip_id has no trips row
                    // ends the call with IllegalStateException.
                    if (_tmp_2 == null) {
                        error("Relationship item 'trip' was expected to be NON-NULL but is NULL in @Relation involving a parent column named 'trip_id' and entityColumn named 'trip_id'.")
                    }
                    _tmpTrip = _tmp_2
                    // Each result bundles the raw link row with its user and trip. Several results
                    // can share one UserEntity object taken from the user map, and all of them
                    // share the single TripEntity.
                    _item = UserToTripsFullEntity(_tmpEntity,_tmpUser,_tmpTrip)
                    _result.add(_item)
                }
                // The list is the value of the use block, which closes the statement before
                // performSuspending returns the list to the caller.
                _result
            }

        }
        }

    /**
     * Writes a link row. OR REPLACE means a row that clashes on a unique key, such as the same id,
     * is deleted and the new row takes its place.
     */
    private class UserTripInsertAdapter : EntityInsertAdapter<UserToTripsEntity>() {
        // An id of 0 is stored as NULL so that SQLite assigns a new row id
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `user_trips` (`id`,`user_id`,`trip_id`) VALUES (nullif(?, 0),?,?)"

        /**
         * The binding order follows the column list in createQuery: id at 1, user_id at 2 and
         * trip_id at 3.
         */
        protected override fun bind(statement: SQLiteStatement, entity: UserToTripsEntity) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.userId)
            statement.bindText(3, entity.tripId)
        }
    }

    /**
     * Removes the link row matched by id alone; its user and trip values play no part, and an id
     * with no row deletes nothing.
     */
    private class UserTripDeleteAdapter : EntityDeleteOrUpdateAdapter<UserToTripsEntity>() {
        protected override fun createQuery(): String = "DELETE FROM `user_trips` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UserToTripsEntity) {
            statement.bindLong(1, entity.id)
        }
    }

    /**
     * Writes all three columns of the row whose id matches. OR ABORT stops the statement on a
     * constraint conflict, where the insert adapter replaces rows instead.
     */
    private class UserTripUpdateAdapter : EntityDeleteOrUpdateAdapter<UserToTripsEntity>() {
        protected override fun createQuery(): String =
            "UPDATE OR ABORT `user_trips` SET `id` = ?,`user_id` = ?,`trip_id` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UserToTripsEntity) {
            statement.bindLong(1, entity.id)
            statement.bindText(2, entity.userId)
            statement.bindText(3, entity.tripId)
            // The id is bound both as the new value and as the match in WHERE, so this update
            // never changes a row's id; for example, an entity with id 7 rewrites user_id and
            // trip_id of row 7.
            statement.bindLong(4, entity.id)
        }
    }

    companion object {
        /**
         * Returns an empty list; this class calls DateTimeConverter directly and keeps no
         * converter instances.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
