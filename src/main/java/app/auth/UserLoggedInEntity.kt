/*
 * Holds the logged-in user's id for serialization, encoded under a fixed serial name.
 */
package app.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.authentication.data.local.entities.UserLoggedInEntity")
data class UserLoggedInEntity(
    val id: String
)
