/*
 * Decodes the sizes object into optional medium, large and extra-large URL entries, each read from
 * a short serialized key.
 */
package app.attachments.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to null instead of failing, so callers must null-check each size.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.data.remote.models.AttachmentUrlsSizesResponse")
data class AttachmentUrlsSizesResponse(
    @SerialName("m_s") val medium: AttachmentUrlSizeResponse? = null,
    @SerialName("l") val large: AttachmentUrlSizeResponse? = null,
    @SerialName("xl") val extraLarge: AttachmentUrlSizeResponse? = null,
)
