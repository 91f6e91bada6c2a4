package entities

import app.attachments.data.AttachmentUrlsEntity

/**
 * A row of the users table. Follow states and the country count are numbers; the totals and
 * stats are text as the server sends them.
 */
data class UserEntity(
    val userId: String,
    val email: String? = null,
    val name: String? = null,
    val profileUrl: String? = null,
    val userImage: AttachmentUrlsEntity? = null,
    val followingState: Int? = null,
    val followerState: Int? = null,
    val followersTotal: String? = null,
    val followingTotal: String? = null,
    val countryCount: Int? = null,
    val statsTrips: String? = null,
    val statsLikes: String? = null,
    val statsBookmarks: String? = null,
    val statsViews: String? = null,
    val statsFootprints: String? = null,
    val website: String? = null,
    val homebase: String? = null,
    val bio: String? = null,
    val tagline: String? = null,
    val verified: Boolean? = null,
    val premium: Boolean? = null,
    val muted: Boolean? = null,
    val shortestName: String? = null,
)
