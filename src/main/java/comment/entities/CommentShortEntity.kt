package comment.entities

import kotlinx.serialization.Serializable

/**
 * One of a footprint's latest comments as stored with the footprint.
 */
@Serializable
data class CommentShortEntity(
    val name: String = "",
    val text: String = "",
    val isReply: Boolean = false,
)
