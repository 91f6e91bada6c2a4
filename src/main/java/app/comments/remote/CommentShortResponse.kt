package app.comments.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A short comment as shown under a footprint: author name, text, whether it answers another
 * comment, and optionally the author's picture and an attached image or video.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.comments.data.remote.models.CommentShortResponse")
data class CommentShortResponse(
    val name: String,
    val text: String,
    val isReply: Boolean,
    @SerialName("picture_url") val pictureUrl: String? = null,
    val attachment: Attachment? = null,
) {
    @Serializable
    data class Attachment(
        val url: String,
        @SerialName("is_video") val isVideo: Boolean = false,
    )
}
