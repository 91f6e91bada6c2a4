/*
 * Serializable compact user reference; fields other than id default to null, so omitted keys still
 * decode.
 */
package entities

import app.attachments.data.AttachmentUrlsEntity
import kotlinx.serialization.Serializable

@Serializable
data class UserShortEntity(
    val id: String,
    val name: String? = null,
    val picture: AttachmentUrlsEntity? = null,
    val isOwner: Int? = null
)
