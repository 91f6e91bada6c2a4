package app.directmessage

import Ce.j_2
import app.messagestatus.MessageStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import we.q_2

/**
 * SerialName pins the serialized type name regardless of package; status stores a MessageStatus
 * code, OK by default.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.directMessageChat.data.local.entities.DirectMessageEntity")
data class DirectMessageEntity(
    val id: Long = 0L,
    val idApi: Long,
    val text: String,
    @Serializable(j_2::class)
    val timestamp: q_2,
    val showDate: Boolean = false,
    val self: Boolean = false,
    val unread: Boolean = true,
    val status: Int = MessageStatus.OK.code,
    val userId: String
)
