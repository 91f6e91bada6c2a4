/*
 * Converts a comment response into a comment model. The name, text, reply flag and picture URL are
 * copied unchanged, and only the attachment is rebuilt as the model's own type.
 */
package app.share.mapper

import app.comments.remote.CommentShortResponse
import comments.model.CommentShortModel

class SharePayloadMapper {

    fun map(from: CommentShortResponse): CommentShortModel {
        with(from) {
            // A null attachment stays null; otherwise its url and isVideo are
            // kept.
            val attachment = attachment?.run {
                CommentShortModel.AttachmentModel(url, isVideo)
            }
            return CommentShortModel(
                name = name,
                text = text,
                isReply = isReply,
                pictureUrl = pictureUrl,
                attachment = attachment
            )
        }
    }
}
