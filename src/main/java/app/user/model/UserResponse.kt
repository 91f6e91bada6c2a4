package app.user.model

import app.obtalor.remote.AttachmentUrlsResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user as the server sends it in like and seen lists. Only user_id is required. The follow
 * states and the country count may come as numbers or text and are kept as text; the lenient
 * JSON reader accepts both.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.user.data.remote.models.UserResponse")
data class UserResponse(
    @SerialName("user_id") val userId: String,
    @SerialName("email") val email: String? = null,
    @SerialName("name") val name: String? = null,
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
    @SerialName("website") val website: String? = null,
    @SerialName("homebase") val homebase: String? = null,
    @SerialName("bio") val bio: String? = null,
    @SerialName("tagline") val tagline: String? = null,
    @SerialName("verified") val verified: Boolean? = null,
    @SerialName("premium") val premium: Boolean? = null,
    @SerialName("muted") val muted: Boolean? = null,
    @SerialName("first_name") val firstName: String? = null,
)
