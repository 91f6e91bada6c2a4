/*
 * Serializable set of up to three optional URL entries for one attachment.
 */
package app.attachments.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.data.local.entities.AttachmentUrlsSizesEntity")
data class AttachmentUrlsSizesEntity
constructor(
    @SerialName("m_s")
    val ms: AttachmentUrlSizeEntity? = null,
    val l: AttachmentUrlSizeEntity? = null,
    val origin: AttachmentUrlSizeEntity? = null
)
