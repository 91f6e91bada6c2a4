/*
 * Serializable row linking a footprint id to a trip id, keyed by its own numeric id.
 */
package app.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.data.local.entities.TripToFootprintsEntity")
data class TripToFootprintsEntity(
    val id: Long,
    val footprintId: String,
    val tripId: String
)
