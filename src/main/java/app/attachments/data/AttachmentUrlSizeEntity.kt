/*
 * Serializable holder for one URL, used as a single size variant of an attachment.
 */
package app.attachments.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.data.local.entities.AttachmentUrlSizeEntity")
data class AttachmentUrlSizeEntity(
    val url: String,
)
