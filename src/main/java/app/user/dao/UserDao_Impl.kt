/*
 * Maps UserEntity objects to and from rows of the SQLite `users` table through Room's connection
 * API. Three adapters (replace-insert, ignore-insert and update) each pair a fixed SQL string with
 * a bind method that writes the same 25 columns in the same order. These bind methods store
 * nullable booleans as 1/0 and spread the optional user image over three URL columns, and findById
 * reverses that mapping. Apart from delete, which defers to KeyedEntityDao, each operation runs
 * through performSuspending on the one RoomDatabase given to the constructor: writes run inside a
 * transaction and the lookup runs read-only. Statements prepared here are closed in finally blocks
 * so a failing step does not leave them open.
 */
package app.user.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import app.attachments.data.AttachmentUrlSizeEntity
import app.attachments.data.AttachmentUrlsEntity
import app.attachments.data.AttachmentUrlsSizesEntity
import entities.UserEntity
import kotlin.reflect.KClass

/**
 * The SQL strings below are single literals far longer than a normal line, so the length check is
 * silenced for the whole class instead of splitting them.
 */
@Suppress("ktlint:standard:max-line-length")
class UserDao_Impl(
    db: RoomDatabase,
) : KeyedEntityDao {
    /**
     * The single database handle shared by every performSuspending call in this class; the
     * adapters hold no connection of their own and receive one per call.
     */
    private val database = db
    /**
     * Adapter for insert(). Its query and its bind method are a pair: placeholder N in the column
     * list must receive the value bound at index N, so adding, removing or reordering a column
     * means changing both together and keeping the placeholder count at 25.
     */
    private val insertAdapter =
        object : EntityInsertAdapter<UserEntity>() {
            // With OR REPLACE, SQLite resolves a uniqueness or primary-key clash by deleting the
            // existing row and inserting this one, so a second insert of an existing key
            // overwrites every column rather than failing.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `users` (`user_id`,`email`,`name`,`profile_url`,`following_state`,`follower_state`,`followers_total`,`following_total`,`country_count`,`stats_trips`,`stats_likes`,`stats_bookmarks`,`stats_views`,`stats_footprints`,`website`,`homebase`,`bio`,`tagline`,`verified`,`premium`,`muted`,`shortest_name`,`user_image_sizes_m_s_url`,`user_image_sizes_l_url`,`user_image_sizes_origin_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Writes each UserEntity property into its 1-based placeholder. Nullable properties go
            // through a null check because bindText and bindLong take non-null values; a null
            // becomes an SQL NULL at the same index.
            protected override fun bind(
                statement: SQLiteStatement,
                entity: UserEntity,
            ) {
                // userId is bound with no null check, so it is a non-null String; it fills the
                // first column, `user_id`.
                statement.bindText(1, entity.userId)
                // The same read, test and bind pattern repeats for every nullable text column up
                // to index 22; only the index and the property change.
                val _tmpEmail: String? = entity.email
                if (_tmpEmail == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpEmail)
                }
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpName)
                }
                val _tmpProfileUrl: String? = entity.profileUrl
                if (_tmpProfileUrl == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpProfileUrl)
                }
                // Int properties are widened with toLong() because SQLiteStatement only binds
                // 64-bit integers; findById narrows them back with toInt().
                val _tmpFollowingState: Int? = entity.followingState
                if (_tmpFollowingState == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpFollowingState.toLong())
                }
                val _tmpFollowerState: Int? = entity.followerState
                if (_tmpFollowerState == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpFollowerState.toLong())
                }
                // The follower and following totals and the stats columns are Strings here and are
                // stored as text, not as numbers.
                val _tmpFollowersTotal: String? = entity.followersTotal
                if (_tmpFollowersTotal == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpFollowersTotal)
                }
                val _tmpFollowingTotal: String? = entity.followingTotal
                if (_tmpFollowingTotal == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpFollowingTotal)
                }
                // countryCount is the one remaining Int column among the counters; it is bound as
                // an integer at index 9, unlike the text totals around it.
                val _tmpCountryCount: Int? = entity.countryCount
                if (_tmpCountryCount == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpCountryCount.toLong())
                }
                val _tmpStatsTrips: String? = entity.statsTrips
                if (_tmpStatsTrips == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpStatsTrips)
                }
                val _tmpStatsLikes: String? = entity.statsLikes
                if (_tmpStatsLikes == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpStatsLikes)
                }
                val _tmpStatsBookmarks: String? = entity.statsBookmarks
                if (_tmpStatsBookmarks == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpStatsBookmarks)
                }
                val _tmpStatsViews: String? = entity.statsViews
                if (_tmpStatsViews == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpStatsViews)
                }
                val _tmpStatsFootprints: String? = entity.statsFootprints
                if (_tmpStatsFootprints == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpStatsFootprints)
                }
                val _tmpWebsite: String? = entity.website
                if (_tmpWebsite == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindText(15, _tmpWebsite)
                }
                val _tmpHomebase: String? = entity.homebase
                if (_tmpHomebase == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpHomebase)
                }
                val _tmpBio: String? = entity.bio
                if (_tmpBio == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpBio)
                }
                val _tmpTagline: String? = entity.tagline
                if (_tmpTagline == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, _tmpTagline)
                }
                // A nullable Boolean becomes three states: true binds 1, false binds 0 and null
                // binds NULL. For example, verified = false stores 0 at index 19, and findById
                // turns that back into false.
                val _tmpVerified: Int? = entity.verified?.let { if (it) 1 else 0 }
                if (_tmpVerified == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindLong(19, _tmpVerified.toLong())
                }
                val _tmpPremium: Int? = entity.premium?.let { if (it) 1 else 0 }
                if (_tmpPremium == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindLong(20, _tmpPremium.toLong())
                }
                val _tmpMuted: Int? = entity.muted?.let { if (it) 1 else 0 }
                if (_tmpMuted == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindLong(21, _tmpMuted.toLong())
                }
                val _tmpShortestName: String? = entity.shortestName
                if (_tmpShortestName == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindText(22, _tmpShortestName)
                }
                // The nested image object has no column of its own. Its three size entries are
                // flattened into columns 23 to 25, each holding only that entry's url.
                val _tmpUserImage: AttachmentUrlsEntity? = entity.userImage
                if (_tmpUserImage != null) {
                    // sizes is read without a null check, so inside a non-null userImage it is
                    // always present; only the individual size entries can be null.
                    val _tmpSizes: AttachmentUrlsSizesEntity = _tmpUserImage.sizes
                    val _tmpM_s: AttachmentUrlSizeEntity? = _tmpSizes.ms
                    if (_tmpM_s != null) {
                        statement.bindText(23, _tmpM_s.url)
                    } else {
                        statement.bindNull(23)
                    }
                    val _tmpL: AttachmentUrlSizeEntity? = _tmpSizes.l
                    if (_tmpL != null) {
                        statement.bindText(24, _tmpL.url)
                    } else {
                        statement.bindNull(24)
                    }
                    val _tmpOrigin: AttachmentUrlSizeEntity? = _tmpSizes.origin
                    if (_tmpOrigin != null) {
                        statement.bindText(25, _tmpOrigin.url)
                    } else {
                        statement.bindNull(25)
                    }
                } else {
                    // With no image, all three URL columns are set to NULL explicitly. Every
                    // placeholder must get a value on each bind, and this also produces the
                    // all-NULL state that findById reads back as a null userImage.
                    statement.bindNull(23)
                    statement.bindNull(24)
                    statement.bindNull(25)
                }
            }
        }

    /**
     * Adapter for save(). It binds exactly like insertAdapter and differs only in the conflict
     * clause of its query, so any column change must be made in both bind methods.
     */
    private val insertIgnoreAdapter =
        object : EntityInsertAdapter<UserEntity>() {
            // OR IGNORE makes SQLite skip a row that would break a uniqueness or primary-key
            // constraint and leave the stored row untouched, with no error raised.
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `users` (`user_id`,`email`,`name`,`profile_url`,`following_state`,`follower_state`,`followers_total`,`following_total`,`country_count`,`stats_trips`,`stats_likes`,`stats_bookmarks`,`stats_views`,`stats_footprints`,`website`,`homebase`,`bio`,`tagline`,`verified`,`premium`,`muted`,`shortest_name`,`user_image_sizes_m_s_url`,`user_image_sizes_l_url`,`user_image_sizes_origin_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Same 25 bindings in the same order as the replace adapter above.
            protected override fun bind(
                statement: SQLiteStatement,
                entity: UserEntity,
            ) {
                // The key again fills index 1 and is never null.
                statement.bindText(1, entity.userId)
                val _tmpEmail: String? = entity.email
                if (_tmpEmail == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpEmail)
                }
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpName)
                }
                val _tmpProfileUrl: String? = entity.profileUrl
                if (_tmpProfileUrl == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpProfileUrl)
                }
                val _tmpFollowingState: Int? = entity.followingState
                if (_tmpFollowingState == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpFollowingState.toLong())
                }
                val _tmpFollowerState: Int? = entity.followerState
                if (_tmpFollowerState == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpFollowerState.toLong())
                }
                val _tmpFollowersTotal: String? = entity.followersTotal
                if (_tmpFollowersTotal == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpFollowersTotal)
                }
                val _tmpFollowingTotal: String? = entity.followingTotal
                if (_tmpFollowingTotal == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpFollowingTotal)
                }
                val _tmpCountryCount: Int? = entity.countryCount
                if (_tmpCountryCount == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpCountryCount.toLong())
                }
                val _tmpStatsTrips: String? = entity.statsTrips
                if (_tmpStatsTrips == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpStatsTrips)
                }
                val _tmpStatsLikes: String? = entity.statsLikes
                if (_tmpStatsLikes == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpStatsLikes)
                }
                val _tmpStatsBookmarks: String? = entity.statsBookmarks
                if (_tmpStatsBookmarks == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpStatsBookmarks)
                }
                val _tmpStatsViews: String? = entity.statsViews
                if (_tmpStatsViews == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpStatsViews)
                }
                val _tmpStatsFootprints: String? = entity.statsFootprints
                if (_tmpStatsFootprints == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpStatsFootprints)
                }
                val _tmpWebsite: String? = entity.website
                if (_tmpWebsite == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindText(15, _tmpWebsite)
                }
                val _tmpHomebase: String? = entity.homebase
                if (_tmpHomebase == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpHomebase)
                }
                val _tmpBio: String? = entity.bio
                if (_tmpBio == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpBio)
                }
                val _tmpTagline: String? = entity.tagline
                if (_tmpTagline == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, _tmpTagline)
                }
                // The three flags at indexes 19 to 21 use the same true-to-1, false-to-0,
                // null-to-NULL encoding as in the replace adapter.
                val _tmpVerified: Int? = entity.verified?.let { if (it) 1 else 0 }
                if (_tmpVerified == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindLong(19, _tmpVerified.toLong())
                }
                val _tmpPremium: Int? = entity.premium?.let { if (it) 1 else 0 }
                if (_tmpPremium == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindLong(20, _tmpPremium.toLong())
                }
                val _tmpMuted: Int? = entity.muted?.let { if (it) 1 else 0 }
                if (_tmpMuted == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindLong(21, _tmpMuted.toLong())
                }
                val _tmpShortestName: String? = entity.shortestName
                if (_tmpShortestName == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindText(22, _tmpShortestName)
                }
                // Image flattening as above: a present image fills indexes 23 to 25 from whichever
                // size entries exist, and an absent image writes NULL into all three.
                val _tmpUserImage: AttachmentUrlsEntity? = entity.userImage
                if (_tmpUserImage != null) {
                    val _tmpSizes: AttachmentUrlsSizesEntity = _tmpUserImage.sizes
                    val _tmpM_s: AttachmentUrlSizeEntity? = _tmpSizes.ms
                    if (_tmpM_s != null) {
                        statement.bindText(23, _tmpM_s.url)
                    } else {
                        statement.bindNull(23)
                    }
                    val _tmpL: AttachmentUrlSizeEntity? = _tmpSizes.l
                    if (_tmpL != null) {
                        statement.bindText(24, _tmpL.url)
                    } else {
                        statement.bindNull(24)
                    }
                    val _tmpOrigin: AttachmentUrlSizeEntity? = _tmpSizes.origin
                    if (_tmpOrigin != null) {
                        statement.bindText(25, _tmpOrigin.url)
                    } else {
                        statement.bindNull(25)
                    }
                } else {
                    // Explicit NULLs keep this statement fully bound even when there is no image.
                    statement.bindNull(23)
                    statement.bindNull(24)
                    statement.bindNull(25)
                }
            }
        }

    /**
     * Adapter that deletes one row matched by key. Only the entity's userId is used; every other
     * property is ignored.
     */
    private val deleteAdapter =
        object : EntityDeleteOrUpdateAdapter<UserEntity>() {
            // The single placeholder is the key; a userId with no matching row deletes nothing and
            // raises no error.
            protected override fun createQuery(): String = "DELETE FROM `users` WHERE `user_id` = ?"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: UserEntity,
            ) {
                // Only index 1 exists in this query, so only the key is bound.
                statement.bindText(1, entity.userId)
            }
        }

    /**
     * Adapter for update(). Its query has 26 placeholders: 25 in the SET list followed by one for
     * the WHERE key.
     */
    private val updateAdapter =
        object : EntityDeleteOrUpdateAdapter<UserEntity>() {
            // OR ABORT means a constraint violation stops this statement and undoes its changes,
            // and the error propagates to the caller. A key that matches no row updates nothing
            // and raises no error.
            protected override fun createQuery(): String =
                "UPDATE OR ABORT `users` SET `user_id` = ?,`email` = ?,`name` = ?,`profile_url` = ?,`following_state` = ?,`follower_state` = ?,`followers_total` = ?,`following_total` = ?,`country_count` = ?,`stats_trips` = ?,`stats_likes` = ?,`stats_bookmarks` = ?,`stats_views` = ?,`stats_footprints` = ?,`website` = ?,`homebase` = ?,`bio` = ?,`tagline` = ?,`verified` = ?,`premium` = ?,`muted` = ?,`shortest_name` = ?,`user_image_sizes_m_s_url` = ?,`user_image_sizes_l_url` = ?,`user_image_sizes_origin_url` = ? WHERE `user_id` = ?"

            // Binds the SET values at indexes 1 to 25 in the same order as the insert adapters,
            // then the key at 26.
            protected override fun bind(
                statement: SQLiteStatement,
                entity: UserEntity,
            ) {
                // `user_id` is also part of the SET list. Because index 1 and index 26 both take
                // entity.userId, the key column is rewritten with the value it was matched on and
                // is therefore unchanged.
                statement.bindText(1, entity.userId)
                val _tmpEmail: String? = entity.email
                if (_tmpEmail == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpEmail)
                }
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpName)
                }
                val _tmpProfileUrl: String? = entity.profileUrl
                if (_tmpProfileUrl == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpProfileUrl)
                }
                val _tmpFollowingState: Int? = entity.followingState
                if (_tmpFollowingState == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpFollowingState.toLong())
                }
                val _tmpFollowerState: Int? = entity.followerState
                if (_tmpFollowerState == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmpFollowerState.toLong())
                }
                val _tmpFollowersTotal: String? = entity.followersTotal
                if (_tmpFollowersTotal == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpFollowersTotal)
                }
                val _tmpFollowingTotal: String? = entity.followingTotal
                if (_tmpFollowingTotal == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpFollowingTotal)
                }
                val _tmpCountryCount: Int? = entity.countryCount
                if (_tmpCountryCount == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmpCountryCount.toLong())
                }
                val _tmpStatsTrips: String? = entity.statsTrips
                if (_tmpStatsTrips == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindText(10, _tmpStatsTrips)
                }
                val _tmpStatsLikes: String? = entity.statsLikes
                if (_tmpStatsLikes == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindText(11, _tmpStatsLikes)
                }
                val _tmpStatsBookmarks: String? = entity.statsBookmarks
                if (_tmpStatsBookmarks == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindText(12, _tmpStatsBookmarks)
                }
                val _tmpStatsViews: String? = entity.statsViews
                if (_tmpStatsViews == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpStatsViews)
                }
                val _tmpStatsFootprints: String? = entity.statsFootprints
                if (_tmpStatsFootprints == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindText(14, _tmpStatsFootprints)
                }
                val _tmpWebsite: String? = entity.website
                if (_tmpWebsite == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindText(15, _tmpWebsite)
                }
                val _tmpHomebase: String? = entity.homebase
                if (_tmpHomebase == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpHomebase)
                }
                val _tmpBio: String? = entity.bio
                if (_tmpBio == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpBio)
                }
                val _tmpTagline: String? = entity.tagline
                if (_tmpTagline == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindText(18, _tmpTagline)
                }
                // Booleans use the same 1/0/NULL encoding as the insert adapters, so rows written
                // by either path read back alike.
                val _tmpVerified: Int? = entity.verified?.let { if (it) 1 else 0 }
                if (_tmpVerified == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindLong(19, _tmpVerified.toLong())
                }
                val _tmpPremium: Int? = entity.premium?.let { if (it) 1 else 0 }
                if (_tmpPremium == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindLong(20, _tmpPremium.toLong())
                }
                val _tmpMuted: Int? = entity.muted?.let { if (it) 1 else 0 }
                if (_tmpMuted == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindLong(21, _tmpMuted.toLong())
                }
                val _tmpShortestName: String? = entity.shortestName
                if (_tmpShortestName == null) {
                    statement.bindNull(22)
                } else {
                    statement.bindText(22, _tmpShortestName)
                }
                // Image columns 23 to 25 are filled exactly as on insert, so an update with a null
                // userImage clears all three URLs.
                val _tmpUserImage: AttachmentUrlsEntity? = entity.userImage
                if (_tmpUserImage != null) {
                    val _tmpSizes: AttachmentUrlsSizesEntity = _tmpUserImage.sizes
                    val _tmpM_s: AttachmentUrlSizeEntity? = _tmpSizes.ms
                    if (_tmpM_s != null) {
                        statement.bindText(23, _tmpM_s.url)
                    } else {
                        statement.bindNull(23)
                    }
                    val _tmpL: AttachmentUrlSizeEntity? = _tmpSizes.l
                    if (_tmpL != null) {
                        statement.bindText(24, _tmpL.url)
                    } else {
                        statement.bindNull(24)
                    }
                    val _tmpOrigin: AttachmentUrlSizeEntity? = _tmpSizes.origin
                    if (_tmpOrigin != null) {
                        statement.bindText(25, _tmpOrigin.url)
                    } else {
                        statement.bindNull(25)
                    }
                } else {
                    statement.bindNull(23)
                    statement.bindNull(24)
                    statement.bindNull(25)
                }
                // The WHERE placeholder comes last in the SQL, so the key is bound at 26, after
                // all the SET values.
                statement.bindText(26, entity.userId)
            }
        }

    /**
     * Runs an unconditional DELETE on the users table inside a write transaction, removing every
     * row; nothing is returned.
     */
    override suspend fun loadAll() {
        // The SQL has no WHERE clause and no parameters, so the statement is stepped once with
        // nothing bound.
        val _sql: String = "DELETE FROM users"
        // isReadOnly = false asks for a writer connection, and inTransaction = true wraps the
        // delete so it commits as one unit or rolls back if the block throws.
        return performSuspending(db = database, isReadOnly = false, inTransaction = true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // A DELETE produces no result rows, so a single step() executes it completely and
                // the returned flag is not needed.
                _stmt.step()
            } finally {
                // Closing in finally releases the prepared statement even when step() throws,
                // before performSuspending sees the exception.
                _stmt.close()
            }
        }
    }

    /**
     * Looks up one user by key and rebuilds the UserEntity column by column. It returns null when
     * no row matches.
     */
    override suspend fun findById(id: String): UserEntity? {
        // SELECT * leaves the column order to the table definition, which is why each column's
        // position is looked up by name below instead of being assumed.
        val _sql: String = "SELECT * FROM users WHERE user_id = ?"
        // A read-only connection without a transaction is enough because the block only reads a
        // single statement's results.
        return performSuspending(db = database, isReadOnly = true, inTransaction = false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // There is a single parameter, so the index starts at 1 (SQLite parameters are
                // 1-based) and is never advanced.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                // Each getColumnIndexOrThrow call maps a column name to its position in the result
                // and throws if the column is absent. A renamed column therefore fails here,
                // before any row is read.
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
                val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfProfileUrl: Int = getColumnIndexOrThrow(_stmt, "profile_url")
                val _columnIndexOfFollowingState: Int = getColumnIndexOrThrow(_stmt, "following_state")
                val _columnIndexOfFollowerState: Int = getColumnIndexOrThrow(_stmt, "follower_state")
                val _columnIndexOfFollowersTotal: Int = getColumnIndexOrThrow(_stmt, "followers_total")
                val _columnIndexOfFollowingTotal: Int = getColumnIndexOrThrow(_stmt, "following_total")
                val _columnIndexOfCountryCount: Int = getColumnIndexOrThrow(_stmt, "country_count")
                val _columnIndexOfStatsTrips: Int = getColumnIndexOrThrow(_stmt, "stats_trips")
                val _columnIndexOfStatsLikes: Int = getColumnIndexOrThrow(_stmt, "stats_likes")
                val _columnIndexOfStatsBookmarks: Int = getColumnIndexOrThrow(_stmt, "stats_bookmarks")
                val _columnIndexOfStatsViews: Int = getColumnIndexOrThrow(_stmt, "stats_views")
                val _columnIndexOfStatsFootprints: Int = getColumnIndexOrThrow(_stmt, "stats_footprints")
                val _columnIndexOfWebsite: Int = getColumnIndexOrThrow(_stmt, "website")
                val _columnIndexOfHomebase: Int = getColumnIndexOrThrow(_stmt, "homebase")
                val _columnIndexOfBio: Int = getColumnIndexOrThrow(_stmt, "bio")
                val _columnIndexOfTagline: Int = getColumnIndexOrThrow(_stmt, "tagline")
                val _columnIndexOfVerified: Int = getColumnIndexOrThrow(_stmt, "verified")
                val _columnIndexOfPremium: Int = getColumnIndexOrThrow(_stmt, "premium")
                val _columnIndexOfMuted: Int = getColumnIndexOrThrow(_stmt, "muted")
                val _columnIndexOfShortestName: Int = getColumnIndexOrThrow(_stmt, "shortest_name")
                // The three flattened image URL columns are resolved like the plain ones; their
                // names match those written by the adapters.
                val _columnIndexOfUserImageSizesMSUrl: Int = getColumnIndexOrThrow(_stmt, "user_image_sizes_m_s_url")
                val _columnIndexOfUserImageSizesLUrl: Int = getColumnIndexOrThrow(_stmt, "user_image_sizes_l_url")
                val _columnIndexOfUserImageSizesOriginUrl: Int = getColumnIndexOrThrow(_stmt, "user_image_sizes_origin_url")
                // Only the first row is stepped to. If step() reports no row, the result is null;
                // if more than one row matched, the extra rows are never read.
                val _result: UserEntity?
                if (_stmt.step()) {
                    val _tmpUserId: String
                    // user_id is read without an isNull check, matching the non-null userId that
                    // every bind method writes at index 1.
                    _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    // Each nullable column is tested with isNull first, because getText and
                    // getLong return plain values and cannot report NULL themselves.
                    val _tmpEmail: String?
                    if (_stmt.isNull(_columnIndexOfEmail)) {
                        _tmpEmail = null
                    } else {
                        _tmpEmail = _stmt.getText(_columnIndexOfEmail)
                    }
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpProfileUrl: String?
                    if (_stmt.isNull(_columnIndexOfProfileUrl)) {
                        _tmpProfileUrl = null
                    } else {
                        _tmpProfileUrl = _stmt.getText(_columnIndexOfProfileUrl)
                    }
                    val _tmpFollowingState: Int?
                    if (_stmt.isNull(_columnIndexOfFollowingState)) {
                        _tmpFollowingState = null
                    } else {
                        // The value is read as a Long and narrowed with toInt(). Values written by
                        // the adapters came from Int, so they fit without change.
                        _tmpFollowingState = _stmt.getLong(_columnIndexOfFollowingState).toInt()
                    }
                    val _tmpFollowerState: Int?
                    if (_stmt.isNull(_columnIndexOfFollowerState)) {
                        _tmpFollowerState = null
                    } else {
                        _tmpFollowerState = _stmt.getLong(_columnIndexOfFollowerState).toInt()
                    }
                    val _tmpFollowersTotal: String?
                    if (_stmt.isNull(_columnIndexOfFollowersTotal)) {
                        _tmpFollowersTotal = null
                    } else {
                        _tmpFollowersTotal = _stmt.getText(_columnIndexOfFollowersTotal)
                    }
                    val _tmpFollowingTotal: String?
                    if (_stmt.isNull(_columnIndexOfFollowingTotal)) {
                        _tmpFollowingTotal = null
                    } else {
                        _tmpFollowingTotal = _stmt.getText(_columnIndexOfFollowingTotal)
                    }
                    val _tmpCountryCount: Int?
                    if (_stmt.isNull(_columnIndexOfCountryCount)) {
                        _tmpCountryCount = null
                    } else {
                        _tmpCountryCount = _stmt.getLong(_columnIndexOfCountryCount).toInt()
                    }
                    val _tmpStatsTrips: String?
                    if (_stmt.isNull(_columnIndexOfStatsTrips)) {
                        _tmpStatsTrips = null
                    } else {
                        _tmpStatsTrips = _stmt.getText(_columnIndexOfStatsTrips)
                    }
                    val _tmpStatsLikes: String?
                    if (_stmt.isNull(_columnIndexOfStatsLikes)) {
                        _tmpStatsLikes = null
                    } else {
                        _tmpStatsLikes = _stmt.getText(_columnIndexOfStatsLikes)
                    }
                    val _tmpStatsBookmarks: String?
                    if (_stmt.isNull(_columnIndexOfStatsBookmarks)) {
                        _tmpStatsBookmarks = null
                    } else {
                        _tmpStatsBookmarks = _stmt.getText(_columnIndexOfStatsBookmarks)
                    }
                    val _tmpStatsViews: String?
                    if (_stmt.isNull(_columnIndexOfStatsViews)) {
                        _tmpStatsViews = null
                    } else {
                        _tmpStatsViews = _stmt.getText(_columnIndexOfStatsViews)
                    }
                    val _tmpStatsFootprints: String?
                    if (_stmt.isNull(_columnIndexOfStatsFootprints)) {
                        _tmpStatsFootprints = null
                    } else {
                        _tmpStatsFootprints = _stmt.getText(_columnIndexOfStatsFootprints)
                    }
                    val _tmpWebsite: String?
                    if (_stmt.isNull(_columnIndexOfWebsite)) {
                        _tmpWebsite = null
                    } else {
                        _tmpWebsite = _stmt.getText(_columnIndexOfWebsite)
                    }
                    val _tmpHomebase: String?
                    if (_stmt.isNull(_columnIndexOfHomebase)) {
                        _tmpHomebase = null
                    } else {
                        _tmpHomebase = _stmt.getText(_columnIndexOfHomebase)
                    }
                    val _tmpBio: String?
                    if (_stmt.isNull(_columnIndexOfBio)) {
                        _tmpBio = null
                    } else {
                        _tmpBio = _stmt.getText(_columnIndexOfBio)
                    }
                    val _tmpTagline: String?
                    if (_stmt.isNull(_columnIndexOfTagline)) {
                        _tmpTagline = null
                    } else {
                        _tmpTagline = _stmt.getText(_columnIndexOfTagline)
                    }
                    // Decoding reverses the 1/0 encoding through a temporary Int. NULL stays null,
                    // 0 becomes false and any other integer becomes true; a stored 1 or 7 both
                    // read as true.
                    val _tmpVerified: Boolean?
                    val _tmp: Int?
                    if (_stmt.isNull(_columnIndexOfVerified)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getLong(_columnIndexOfVerified).toInt()
                    }
                    _tmpVerified = _tmp?.let { it != 0 }
                    val _tmpPremium: Boolean?
                    val _tmp_1: Int?
                    if (_stmt.isNull(_columnIndexOfPremium)) {
                        _tmp_1 = null
                    } else {
                        _tmp_1 = _stmt.getLong(_columnIndexOfPremium).toInt()
                    }
                    _tmpPremium = _tmp_1?.let { it != 0 }
                    val _tmpMuted: Boolean?
                    val _tmp_2: Int?
                    if (_stmt.isNull(_columnIndexOfMuted)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getLong(_columnIndexOfMuted).toInt()
                    }
                    _tmpMuted = _tmp_2?.let { it != 0 }
                    val _tmpShortestName: String?
                    if (_stmt.isNull(_columnIndexOfShortestName)) {
                        _tmpShortestName = null
                    } else {
                        _tmpShortestName = _stmt.getText(_columnIndexOfShortestName)
                    }
                    // The image is rebuilt from three separate nullable URL columns. Each non-NULL
                    // URL becomes its own AttachmentUrlSizeEntity, and each NULL leaves that size
                    // empty.
                    val _tmpUserImage: AttachmentUrlsEntity?
                    val _tmpM_s: AttachmentUrlSizeEntity?
                    if (_stmt.isNull(_columnIndexOfUserImageSizesMSUrl)) {
                        _tmpM_s = null
                    } else {
                        val _tmp_3: String
                        _tmp_3 = _stmt.getText(_columnIndexOfUserImageSizesMSUrl)
                        // Only the url is stored per size, so the rebuilt entry carries just that
                        // field.
                        _tmpM_s = AttachmentUrlSizeEntity(url = _tmp_3)
                    }
                    val _tmpL: AttachmentUrlSizeEntity?
                    if (_stmt.isNull(_columnIndexOfUserImageSizesLUrl)) {
                        _tmpL = null
                    } else {
                        val _tmp_4: String
                        _tmp_4 = _stmt.getText(_columnIndexOfUserImageSizesLUrl)
                        _tmpL = AttachmentUrlSizeEntity(url = _tmp_4)
                    }
                    val _tmpOrigin: AttachmentUrlSizeEntity?
                    if (_stmt.isNull(_columnIndexOfUserImageSizesOriginUrl)) {
                        _tmpOrigin = null
                    } else {
                        val _tmp_5: String
                        _tmp_5 = _stmt.getText(_columnIndexOfUserImageSizesOriginUrl)
                        _tmpOrigin = AttachmentUrlSizeEntity(url = _tmp_5)
                    }
                    // A userImage is created if at least one URL is present. For example, an m_s
                    // URL with NULL l and origin gives sizes(ms = that entry, l = null, origin =
                    // null).
                    if (_tmpM_s != null || _tmpL != null || _tmpOrigin != null) {
                        _tmpUserImage =
                            AttachmentUrlsEntity(
                                sizes = AttachmentUrlsSizesEntity(ms = _tmpM_s, l = _tmpL, origin = _tmpOrigin),
                            )
                    } else {
                        // All three URLs NULL yields no image at all. An image saved with every
                        // size null therefore comes back as null rather than as an empty sizes
                        // object.
                        _tmpUserImage = null
                    }
                    // Named arguments tie each decoded local to its UserEntity property, so the
                    // constructor's parameter order does not matter here.
                    _result =
                        UserEntity(
                            userId = _tmpUserId,
                            email = _tmpEmail,
                            name = _tmpName,
                            profileUrl = _tmpProfileUrl,
                            userImage = _tmpUserImage,
                            followingState = _tmpFollowingState,
                            followerState = _tmpFollowerState,
                            followersTotal = _tmpFollowersTotal,
                            followingTotal = _tmpFollowingTotal,
                            countryCount = _tmpCountryCount,
                            statsTrips = _tmpStatsTrips,
                            statsLikes = _tmpStatsLikes,
                            statsBookmarks = _tmpStatsBookmarks,
                            statsViews = _tmpStatsViews,
                            statsFootprints = _tmpStatsFootprints,
                            website = _tmpWebsite,
                            homebase = _tmpHomebase,
                            bio = _tmpBio,
                            tagline = _tmpTagline,
                            verified = _tmpVerified,
                            premium = _tmpPremium,
                            muted = _tmpMuted,
                            shortestName = _tmpShortestName,
                        )
                } else {
                    // No matching row is not an error; the caller receives null.
                    _result = null
                }
                // The labeled return hands the value out of the performSuspending lambda; the
                // finally below still closes the statement afterwards.
                return@performSuspending _result
            } finally {
                // The statement is closed on every path, whether a row was found, no row was found
                // or column lookup threw.
                _stmt.close()
            }
        }
    }

    /**
     * Inserts through the OR REPLACE adapter in a write transaction and returns the Long row id
     * from insertAndReturnId; an existing row with the same key is replaced, not kept.
     */
    override suspend fun insert(entity: UserEntity): Long =
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection -> insertAdapter.insertAndReturnId(_connection, entity) }

    // Uses the default implementation declared in KeyedEntityDao
    override suspend fun delete(entity: UserEntity) = super.delete(entity)

    /**
     * Applies the OR ABORT update in a write transaction. The row count from handle is discarded,
     * so the caller cannot tell whether any row matched.
     */
    override suspend fun update(entity: UserEntity): Unit =
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection -> updateAdapter.handle(_connection, entity) }

    /**
     * Unlike insert, this uses the OR IGNORE adapter, so an entity whose key already exists leaves
     * the stored row as it is instead of overwriting it. The Long comes from insertAndReturnId.
     */
    override suspend fun save(entity: UserEntity): Long =
        performSuspending(
            db = database,
            isReadOnly = false,
            inTransaction = true,
        ) { _connection -> insertIgnoreAdapter.insertAndReturnId(_connection, entity) }

    /**
     * Companion holding the converter list for this DAO.
     */
    public companion object {
        /**
         * The list is empty because every column maps straight to text or integer: booleans and
         * the nested image are converted inline in the bind and read code above, not through a
         * registered converter.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
