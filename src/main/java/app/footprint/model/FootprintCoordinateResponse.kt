/*
 * Describes one footprint coordinate as read from serialized data. Each snake_case key, such as
 * date_utc or country_flag, maps to a camelCase property.
 */
package app.footprint.model

import app.serialization.adapters.LocalDateTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, lat, lng and name have no default, so they must be present in the input. insert_date is
 * parsed into a LocalDateTime through LocalDateTimeSerializer, while date_utc and date_local stay
 * plain strings.
 */
@Serializable
@SerialName("com.example.shared.features.footprint.data.remote.models.FootprintCoordinateResponse")
data class FootprintCoordinateResponse(
    @SerialName("id") val id: String,
    @SerialName("lat") val lat: Double,
    @SerialName("lng") val lng: Double,
    @SerialName("name") val name: String,
    @SerialName("icon") val icon: String? = null,
    @SerialName("planned") val planned: Boolean = false,
    @SerialName("date_utc") val dateUtc: String? = null,
    @Serializable(with = LocalDateTimeSerializer::class)
    @SerialName("insert_date") val insertDate: kotlinx.datetime.LocalDateTime? = null,
    @SerialName("day") val day: String? = null,
    @SerialName("progress") val progress: Float? = null,
    @SerialName("date_local") val dateLocal: String? = null,
    @SerialName("country_flag") val countryFlag: String? = null
)
