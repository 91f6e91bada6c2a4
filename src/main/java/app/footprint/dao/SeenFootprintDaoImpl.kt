/*
 * Reads the users who have seen a footprint and that footprint's seen summary, and clears the seen
 * cross-reference table. Each public method passes a lambda to performSuspending, which supplies a
 * SQLiteConnection. The lambda calls one of the companion's private extension helpers. Each helper
 * prepares the statement, binds the footprint id as parameter 1, maps the rows by hand into
 * entities and closes the statement in a finally block. The user query joins users to
 * seen_user_cross_ref, so only users with a cross-ref row for the id come back.
 */
package app.footprint.dao

import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import app.attachments.data.AttachmentUrlSizeEntity
import app.attachments.data.AttachmentUrlsEntity
import app.attachments.data.AttachmentUrlsSizesEntity
import app.geo2.Converters
import entities.UserEntity
import footprint.entity.FootprintSeenMetaEntity
import kotlin.reflect.KClass

/**
 * __db is only passed through to performSuspending; no state is kept between calls.
 */
class SeenFootprintDaoImpl(private val __db: RoomDatabase) : FootprintSeenWithDetailsDao {

    /**
     * Runs on a writable connection inside a transaction and removes every row of
     * seen_user_cross_ref, the table the user query joins on. Afterwards getUsersForFootprint
     * returns an empty list for every id, while seen_meta rows stay in place.
     */
    override suspend fun deleteAll() = performSuspending(__db, false, true) { _connection ->
        _connection.executeSql("DELETE FROM seen_user_cross_ref")
    }

    /**
     * Runs read-only and outside a transaction. Rows come oldest first by the cross-ref updatedOn
     * value, compared as stored. An id with no cross-ref rows gives an empty list.
     */
    override suspend fun getUsersForFootprint(footprintId: String): List<UserEntity> =
        performSuspending(__db, true, false) { _connection ->
            _connection.queryUsers(
                """
        SELECT u.* FROM users u
        INNER JOIN seen_user_cross_ref c ON c.user_id = u.user_id
        WHERE c.footprint_id = ?
        ORDER BY c.updatedOn ASC
    """,
                footprintId
            )
        }

    /**
     * Runs read-only inside a transaction. Returns null when seen_meta has no row for the id, and
     * reads only the first row if there are several.
     */
    override suspend fun getMeta(footprintId: String): FootprintSeenMetaEntity? =
        performSuspending(__db, true, true) { it.queryFootprintMeta(
            "SELECT * FROM seen_meta WHERE footprint_id = ?", footprintId) }


    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()

        /**
         * Steps the statement once, which is enough for a statement that returns no rows, such as
         * DELETE. The statement is closed even if step throws.
         */
        private fun SQLiteConnection.executeSql(sql: String) {
            val st = prepare(sql)
            try { st.step() } finally { st.close() }
        }

        /**
         * Column indexes are looked up by name once, before the row loop. getColumnIndexOrThrow
         * throws if the result lacks any of these 25 columns, so renaming a users column, or
         * removing it from what SELECT u.* returns, breaks this mapping.
         */
        private fun SQLiteConnection.queryUsers(sql: String, footprintId: String): List<UserEntity> {
            val st = prepare(sql)
            return try {
                st.bindText(1, footprintId)
                val cUserId = getColumnIndexOrThrow(st, "user_id")
                val cEmail = getColumnIndexOrThrow(st, "email")
                val cName = getColumnIndexOrThrow(st, "name")
                val cProfileUrl = getColumnIndexOrThrow(st, "profile_url")
                val cFollowingState = getColumnIndexOrThrow(st, "following_state")
                val cFollowerState = getColumnIndexOrThrow(st, "follower_state")
                val cFollowersTotal = getColumnIndexOrThrow(st, "followers_total")
                val cFollowingTotal = getColumnIndexOrThrow(st, "following_total")
                val cCountryCount = getColumnIndexOrThrow(st, "country_count")
                val cStatsTrips = getColumnIndexOrThrow(st, "stats_trips")
                val cStatsLikes = getColumnIndexOrThrow(st, "stats_likes")
                val cStatsBookmarks = getColumnIndexOrThrow(st, "stats_bookmarks")
                val cStatsViews = getColumnIndexOrThrow(st, "stats_views")
                val cStatsFootprints = getColumnIndexOrThrow(st, "stats_footprints")
                val cWebsite = getColumnIndexOrThrow(st, "website")
                val cHomebase = getColumnIndexOrThrow(st, "homebase")
                val cBio = getColumnIndexOrThrow(st, "bio")
                val cTagline = getColumnIndexOrThrow(st, "tagline")
                val cVerified = getColumnIndexOrThrow(st, "verified")
                val cPremium = getColumnIndexOrThrow(st, "premium")
                val cMuted = getColumnIndexOrThrow(st, "muted")
                val cShortest = getColumnIndexOrThrow(st, "shortest_name")
                val cMs = getColumnIndexOrThrow(st, "user_image_sizes_m_s_url")
                val cL = getColumnIndexOrThrow(st, "user_image_sizes_l_url")
                val cOrigin = getColumnIndexOrThrow(st, "user_image_sizes_origin_url")
                // Every nullable column is checked with isNull before it is read. userImage is
                // null only when all three image URL columns are null; otherwise each size is
                // built on its own, so m_s set with l and origin null gives sizes(m_s, null,
                // null). verified, premium and muted map 0 to false and any other stored integer,
                // such as 1 or 2, to true. The totals and stats columns are read as text.
                buildList {
                    // step returns false after the last row, so a query with no matches leaves the
                    // list empty.
                    while (st.step()) {
                        add(
                            UserEntity(
                                userId = st.getText(cUserId),
                                email = if (st.isNull(cEmail)) null else st.getText(cEmail),
                                name = if (st.isNull(cName)) null else st.getText(cName),
                                profileUrl = if (st.isNull(cProfileUrl)) null else st.getText(cProfileUrl),
                                userImage = if (st.isNull(cMs) && st.isNull(cL) && st.isNull(cOrigin)) null else AttachmentUrlsEntity(
                                    AttachmentUrlsSizesEntity(
                                        if (!st.isNull(cMs)) AttachmentUrlSizeEntity(st.getText(cMs)) else null,
                                        if (!st.isNull(cL)) AttachmentUrlSizeEntity(st.getText(cL)) else null,
                                        if (!st.isNull(cOrigin)) AttachmentUrlSizeEntity(st.getText(cOrigin)) else null,
                                    )
                                ),
                                followingState = if (st.isNull(cFollowingState)) null else st.getLong(cFollowingState).toInt(),
                                followerState = if (st.isNull(cFollowerState)) null else st.getLong(cFollowerState).toInt(),
                                followersTotal = if (st.isNull(cFollowersTotal)) null else st.getText(cFollowersTotal),
                                followingTotal = if (st.isNull(cFollowingTotal)) null else st.getText(cFollowingTotal),
                                countryCount = if (st.isNull(cCountryCount)) null else st.getLong(cCountryCount).toInt(),
                                statsTrips = if (st.isNull(cStatsTrips)) null else st.getText(cStatsTrips),
                                statsLikes = if (st.isNull(cStatsLikes)) null else st.getText(cStatsLikes),
                                statsBookmarks = if (st.isNull(cStatsBookmarks)) null else st.getText(
                                    cStatsBookmarks
                                ),
                                statsViews = if (st.isNull(cStatsViews)) null else st.getText(cStatsViews),
                                statsFootprints = if (st.isNull(cStatsFootprints)) null else st.getText(
                                    cStatsFootprints
                                ),
                                website = if (st.isNull(cWebsite)) null else st.getText(cWebsite),
                                homebase = if (st.isNull(cHomebase)) null else st.getText(cHomebase),
                                bio = if (st.isNull(cBio)) null else st.getText(cBio),
                                tagline = if (st.isNull(cTagline)) null else st.getText(cTagline),
                                verified = if (st.isNull(cVerified)) null else st.getLong(cVerified).toInt() != 0,
                                premium = if (st.isNull(cPremium)) null else st.getLong(cPremium).toInt() != 0,
                                muted = if (st.isNull(cMuted)) null else st.getLong(cMuted).toInt() != 0,
                                shortestName = if (st.isNull(cShortest)) null else st.getText(cShortest),
                            )
                        )
                    }
                }
            } finally {
                // Closing here also covers a throw from a column lookup or a row read, so a failed
                // query does not leave the statement open.
                st.close()
            }
        }

        /**
         * Follows the same pattern as queryUsers, but for at most one row.
         */
        private fun SQLiteConnection.queryFootprintMeta(sql: String, footprintId: String): FootprintSeenMetaEntity? {
            val st = prepare(sql)
            return try {
                st.bindText(1, footprintId)
                val cFootprintId = getColumnIndexOrThrow(st, "footprint_id")
                val cUserListCount = getColumnIndexOrThrow(st, "userListCount")
                val cUserPrivateCount = getColumnIndexOrThrow(st, "userPrivateCount")
                val cUpdatedOn = getColumnIndexOrThrow(st, "updatedOn")
                // A false step means there is no matching row, which gives null.
                if (st.step()) {
                    // updatedOn must convert to a non-null LocalDateTime. A NULL column, or any
                    // text for which Converters.toLocalDateTime returns null, makes error throw
                    // IllegalStateException, so no partial entity is returned. Both count columns
                    // are read with getLong and narrowed to Int.
                    FootprintSeenMetaEntity(
                        footprintId = st.getText(cFootprintId),
                        userListCount = st.getLong(cUserListCount).toInt(),
                        userPrivateCount = st.getLong(cUserPrivateCount).toInt(),
                        updatedOn = Converters.toLocalDateTime(
                            if (!st.isNull(cUpdatedOn)) st.getText(cUpdatedOn) else null
                        ) ?: error("Expected NON-NULL 'kotlinx.datetime.LocalDateTime', but it was NULL."),
                    )
                } else null
            } finally {
                st.close()
            }
        }
    }
}
