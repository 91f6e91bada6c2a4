/*
 * Serializable footprint point with coordinates, name and icon; isPlanned defaults to false, and
 * the date, day, progress and flag fields default to null.
 */
package footprint.entity

import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.Serializable

@Serializable
data class FootprintCoordinateEntity(
    val footprintId: String,
    val lat: Double,
    val lng: Double,
    val name: String,
    val icon: String?,
    val isPlanned: Boolean = false,
    val updatedOn: Long,
    val dateUtc: LocalDateTime? = null,
    val day: String? = null,
    val progress: Float? = null,
    val dateLocal: LocalDateTime? = null,
    val countryFlag: String? = null,
)
