/*
 * Serializable response model holding one URL string, decoded under the fixed serial name from its
 * annotation.
 */
package app.attachments.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.data.remote.models.AttachmentUrlSizeResponse")
data class AttachmentUrlSizeResponse(
    val url: String,
)
