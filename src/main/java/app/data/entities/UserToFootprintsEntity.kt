/*
 * Serializable row linking a user id to a footprint id, keyed by its own numeric id.
 */
package app.data.entities

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.data.local.entities.UserToFootprintsEntity")
data class UserToFootprintsEntity(
    val id: Long,
    val userId: String,
    val footprintId: String
)
