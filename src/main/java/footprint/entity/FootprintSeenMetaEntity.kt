package footprint.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.LocalDateTime

/** Represents the metadata of a  footprint seen */
@Serializable
@SerialName("com.zenvalio.shared.features.footprint.data.local.entities.FootprintSeenMetaEntity")
data class FootprintSeenMetaEntity (
    val footprintId: String,
    val userListCount: Int,
    val userPrivateCount: Int,
    val updatedOn: LocalDateTime,
)
