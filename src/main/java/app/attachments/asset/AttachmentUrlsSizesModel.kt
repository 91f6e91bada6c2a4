/*
 * Groups up to three optional size entries, each one an AttachmentUrlSizeModel holding a URL.
 */
package app.attachments.asset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.domain.model.AttachmentUrlsSizesModel")
data class AttachmentUrlsSizesModel (
    @SerialName("m_s")
    val ms: AttachmentUrlSizeModel? = null,
    @SerialName("l")
    val l: AttachmentUrlSizeModel? = null,
    val origin: AttachmentUrlSizeModel? = null,
)
