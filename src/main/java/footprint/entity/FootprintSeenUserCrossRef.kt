package footprint.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.datetime.LocalDateTime

/** Represents the users that have seen a particular footprint */
@Serializable
@SerialName("com.zenvalio.shared.features.footprint.data.local.entities.FootprintSeenUserCrossRef")
data class FootprintSeenUserCrossRef (
    val userId: String,
    val footprintId: String,
    val updatedOn: LocalDateTime? = null,
)
