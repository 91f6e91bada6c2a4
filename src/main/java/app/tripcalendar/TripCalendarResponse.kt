/*
 * A serializable payload that pairs a trip with its calendar date range and short footprint
 * entries; the JSON keys come from the SerialName annotations.
 */
package app.tripcalendar

import kotlinx.datetime.LocalDate
import app.footprint.model.FootprintShortResponse
import app.serialization.adapters.LocalDateSerializer
import app.trip.remote.TripResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both dates go through LocalDateSerializer, and end_date is nullable, so a range without an end
 * decodes with a null end date.
 */
@Serializable
@SerialName("com.zenvalio.shared.features.calnoRen.data.remote.models.CalnoRenResponse")
data class TripCalendarResponse(
    @SerialName("trip")
    val trip: TripResponse,
    @Serializable(with = LocalDateSerializer::class)
    @SerialName("start_date")
    val calendarStartDate: LocalDate,
    @Serializable(with = LocalDateSerializer::class)
    @SerialName("end_date")
    val calendarEndDate: LocalDate?,
    @SerialName("footprints")
    val footprints: List<FootprintShortResponse>,
)
