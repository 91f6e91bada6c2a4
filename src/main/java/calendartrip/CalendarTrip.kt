package calendartrip

import kotlinx.datetime.LocalDate

/**
 * A row of the calendar_trips table: the calendar span of a trip.
 */
data class CalendarTrip(
    val calendarTripId: String,
    val tripId: String,
    val calendarStartDate: LocalDate,
    val calendarEndDate: LocalDate?,
)
