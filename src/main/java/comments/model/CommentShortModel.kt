/*
 * Serializable short form of a comment with an optional attachment; every field has a default, so
 * missing keys decode to empty text, false or null.
 */
package comments.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.comments.domain.model.CommentShortModel")
data class CommentShortModel(
    val name: String = "",
    val text: String = "",
    val isReply: Boolean = false,
    val pictureUrl: String? = null,
    val attachment: AttachmentModel? = null
) {
    @Serializable
    @SerialName("com.zenvalio.shared.features.comments.domain.model.CommentShortModel.AttachmentModel")
    data class AttachmentModel(
        val url: String? = null,
        @SerialName("is_video")
        val isVideo: Boolean = false,
    )
}
