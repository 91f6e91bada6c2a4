package app.trip.calendar

import trip.domain.model.TripModel
import datetime.CalendarDate

data class CalnoRenModel(
    val id: String,
    val trip: TripModel,
    val calendarStartDate: CalendarDate,
    val tripEndDate: CalendarDate?,
    val footprints: List<Any>
)
