/*
 * Serializable row linking a user id to a trip id, with its own numeric id.
 */
package app.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.data.local.entities.UserToTripsEntity")
data class UserToTripsEntity(
    val id: Long,
    val userId: String,
    val tripId: String
)
