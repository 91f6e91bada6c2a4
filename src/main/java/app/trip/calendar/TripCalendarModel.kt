/*
 * Input of TripCalendarMapper: the trip, its footprints, the calendar's first date and an optional
 * end date.
 */
package app.trip.calendar

import trip.domain.model.TripModel
import app.footprint.model2.FootprintShortModel
import kotlinx.datetime.LocalDate as CalendarDate

data class TripCalendarModel(
    val id: String,
    val trip: TripModel,
    val calendarStartDate: CalendarDate,
    val tripEndDate: CalendarDate?,
    val footprints: List<FootprintShortModel>
)
