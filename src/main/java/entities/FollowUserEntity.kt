/*
 * Serializable follow link between two users; confirmed defaults to true when omitted.
 */
package entities

import kotlinx.serialization.Serializable

@Serializable
data class FollowUserEntity(
    val followedUserId: String,
    val followingUserId: String,
    val tagline: String?,
    val confirmed: Boolean = true,
)
