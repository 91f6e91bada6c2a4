/*
 * Serializable like record; footprintId and usersCount default to null when absent.
 */
package footprint.entity

import kotlinx.serialization.Serializable

@Serializable
data class LikeEntity(
    val id: String,
    val updatedOn: Long,
    val userId: String,
    val footprintId: String? = null,
    val usersCount: Int? = null,
)
