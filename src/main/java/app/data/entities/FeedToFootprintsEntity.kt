/*
 * Serializable record pairing a numeric id with footprint, trip and user string identifiers.
 */
package app.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.data.local.entities.FeedToFootprintsEntity")
data class FeedToFootprintsEntity(
    val id: Long,
    val footprintId: String,
    val tripId: String,
    val userId: String
)
