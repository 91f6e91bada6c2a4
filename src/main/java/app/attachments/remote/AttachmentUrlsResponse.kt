/*
 * Serializable response model wrapping the sizes object, decoded under the fixed serial name from
 * its annotation.
 */
package app.attachments.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.data.remote.models.AttachmentUrlsResponse")
data class AttachmentUrlsResponse(
    val sizes: AttachmentUrlsSizesResponse,
)
