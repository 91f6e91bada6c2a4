/*
 * Serializable record tying an id to a from user id and a to user id.
 */
package app.directmessage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three fields are required, with no defaults.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.directMessageChat.data.local.entities.DirectMessageHelperEntity")
data class DirectMessageHelperEntity(
    val id: Long,
    val fromUserId: String,
    val toUserId: String
)
