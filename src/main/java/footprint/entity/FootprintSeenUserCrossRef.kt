package footprint.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import we.q_2

/** Represents the users that have seen a particular footprint */
@Serializable
@SerialName("com.zenvalio.shared.features.footprint.data.local.entities.FootprintSeenUserCrossRef")
data class FootprintSeenUserCrossRef (
    val userId: String,
    val footprintId: String,
    val updatedOn: q_2? = null,
)
