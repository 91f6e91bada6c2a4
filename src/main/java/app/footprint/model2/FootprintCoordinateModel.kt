/*
 * Serializable point for a footprint with coordinates, name, icon, dates and progress; only
 * isPlanned has a default (false).
 */
package app.footprint.model2

import kotlinx.serialization.Serializable
import kotlinx.datetime.LocalDateTime

@Serializable
data class FootprintCoordinateModel(
    val footprintId: String,
    val lat: Double,
    val lng: Double,
    val name:String,
    val icon: String?,
    val isPlanned:Boolean = false,
    val dateUtc: LocalDateTime?,
    val insertDate: Long?,
    val day: String?,
    val progress:Float?,
    val dateLocal:LocalDateTime?,
    val countryFlag:String?) {
    /**
     * Returns icon with every "t_s" replaced by "m_s", or null when icon is null.
     */
    fun getIconMedium() = icon?.replace("t_s","m_s")
}
