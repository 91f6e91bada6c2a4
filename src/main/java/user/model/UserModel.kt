/*
 * Maps a user profile between JSON and Kotlin with kotlinx.serialization, pairing the JSON keys
 * with properties. It carries identity, contact text, an image, follow states, totals, stats and
 * boolean flags, and has no behavior of its own.
 */
package user.model

import app.attachments.asset.AttachmentUrlsModel
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only userId lacks a default, so decoding JSON without user_id fails, while any other absent key
 * leaves its property null. Totals and stats arrive as strings, but countryCount is read as an Int
 * under its camelCase key.
 */
@Serializable
data class UserModel(
    @SerialName("user_id") val userId: String,
    @SerialName("email") val email: String? = null,
    @SerialName("name") val name: String? = null,
    @SerialName("profile_url") val profileUrl: String? = null,
    @SerialName("user_image") val userImage: AttachmentUrlsModel? = null,
    @SerialName("following_state") val followingState: FollowState? = null,
    @SerialName("follower_state") val followerState: FollowState? = null,
    @SerialName("followers_total") val followersTotal: String? = null,
    @SerialName("following_total") val followingTotal: String? = null,
    @SerialName("countryCount") val countryCount: Int? = null,
    @SerialName("stats_trips") val statsTrips: String? = null,
    @SerialName("stats_likes") val statsLikes: String? = null,
    @SerialName("stats_bookmarks") val statsBookmarks: String? = null,
    @SerialName("stats_views") val statsViews: String? = null,
    @SerialName("stats_footprints") val statsFootprints: String? = null,
    @SerialName("website") val website: String? = null,
    @SerialName("homebase") val homebase: String? = null,
    @SerialName("bio") val bio: String? = null,
    @SerialName("tagline") val tagline: String? = null,
    @SerialName("verified") val isVerified: Boolean? = null,
    @SerialName("premium") val hasPremium: Boolean? = null,
    @SerialName("muted") val isMuted: Boolean? = null,
    @SerialName("shortest_name") val shortestName: String? = null,
)
