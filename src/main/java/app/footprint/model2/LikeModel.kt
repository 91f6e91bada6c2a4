/*
 * Serializable like entry holding an id, a numeric update time and a user.
 */
package app.footprint.model2

import kotlinx.serialization.Serializable
import user.model.UserModel

@Serializable
data class LikeModel (
    val id: String,
    val updatedOn: Long,
    val user: UserModel,
)
