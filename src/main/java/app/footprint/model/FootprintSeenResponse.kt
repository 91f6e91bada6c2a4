/*
 * Holds a list of users with separate counts for listed and private users, as read from serialized
 * data.
 */
package app.footprint.model

import app.status.StatusCode
import app.user.model.UserResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * status falls back to StatusCode.OK's label when the input omits it. The other three fields have
 * no default and are required.
 */
@Serializable
@SerialName("com.example.shared.features.footprint.data.remote.models.FootprintSeenResponse")
data class FootprintSeenResponse(
    @SerialName("users") val users: List<UserResponse>,
    @SerialName("users_list_count") val userListCount: Int,
    @SerialName("users_private_count") val userPrivateCount: Int,
    @SerialName("status") val status: String = StatusCode.OK.label
)
