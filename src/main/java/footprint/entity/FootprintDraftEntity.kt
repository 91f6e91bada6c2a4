package footprint.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps stored drafts readable if this class moves; uploadProgress has no
 * default, so input must include it.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.footprint.data.local.entities.FootprintDraftEntity")
data class FootprintDraftEntity(
    val id: String,
    val footprint: FootprintEntity, // The footprint
    val uploadError: String? = null, // Upload error message
    val syncStatus: Int? = null,
    val uploadProgress: Float, // Progress of upload
    val manualDatetimeFlag: Boolean? = null, // Whether or not the footprint's date was manually set
    val manualLocationFlag: Boolean? = null, // Whether or not the footprint's location was manually set
)
