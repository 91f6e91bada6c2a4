/*
 * Serializable page of users who liked something, with the total count read from users_count.
 */
package app.footprint.model

import app.user.model.UserResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LikePageResponse(
    val users: List<UserResponse>,
    @SerialName("users_count") val usersCount: Int
)
