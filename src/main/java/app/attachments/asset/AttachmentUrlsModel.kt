/*
 * Serializable wrapper whose single field nests the per-size URL entries under the key sizes.
 */
package app.attachments.asset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.domain.model.AttachmentUrlsModel")
data class AttachmentUrlsModel (
    val sizes: AttachmentUrlsSizesModel
)
