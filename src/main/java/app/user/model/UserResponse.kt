package app.user.model

import app.attachments.remote.AttachmentUrlsResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user as the server sends it in user lists. Only user_id is required. The follow states
 * arrive as the numeric codes of FollowState, the totals and stats as text.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.user.data.remote.models.UserResponse")
data class UserResponse(
    @SerialName("user_id") val userId: String,
    val email: String? = null,
    val name: String? = null,
    @SerialName("first_name") val firstName: String? = null,
    @SerialName("profile_url") val profileUrl: String? = null,
    @SerialName("user_image") val userImage: AttachmentUrlsResponse? = null,
    @SerialName("following_state") val followingState: String? = null,
    @SerialName("follower_state") val followerState: String? = null,
    @SerialName("followers_total") val followersTotal: String? = null,
    @SerialName("following_total") val followingTotal: String? = null,
    @SerialName("countryCount") val countryCount: String? = null,
    @SerialName("stats_trips") val statsTrips: String? = null,
    @SerialName("stats_likes") val statsLikes: String? = null,
    @SerialName("stats_bookmarks") val statsBookmarks: String? = null,
    @SerialName("stats_views") val statsViews: String? = null,
    @SerialName("stats_footprints") val statsFootprints: String? = null,
    val website: String? = null,
    val homebase: String? = null,
    val bio: String? = null,
    val tagline: String? = null,
    val verified: Boolean? = null,
    val premium: Boolean? = null,
    val muted: Boolean? = null,
)
