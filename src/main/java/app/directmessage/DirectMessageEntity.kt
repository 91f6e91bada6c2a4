/*
 * Holds one direct message as a serializable record with its text, time, read and status flags and
 * user.
 */
package app.directmessage

import app.messagestatus.MessageStatus
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name stays fixed whatever package the class is in; timestamp is written as ISO-8601
 * text, and status is stored as MessageStatus's Int code, defaulting to OK.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.directMessageChat.data.local.entities.DirectMessageEntity")
data class DirectMessageEntity(
    val id: Long = 0L,
    val idApi: Long,
    val text: String,
    @Serializable(LocalDateTimeIso8601Serializer::class)
    val timestamp: LocalDateTime,
    val showDate: Boolean = false,
    val self: Boolean = false,
    val unread: Boolean = true,
    val status: Int = MessageStatus.OK.code,
    val userId: String
)
