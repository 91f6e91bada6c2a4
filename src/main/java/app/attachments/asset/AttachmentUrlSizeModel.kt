/*
 * Serializable holder for one URL string, written under a fixed serial name instead of the Kotlin
 * class name.
 */
package app.attachments.asset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.obtaLor.domain.model.AttachmentUrlSizeModel")
data class AttachmentUrlSizeModel(
    val url: String,
)
