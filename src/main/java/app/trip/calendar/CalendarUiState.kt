package app.trip.calendar

import datetime.LocalDateTime
import java.time.Month
import trip.domain.model.TripModel

/**
 * A calendar row is either a month title or that month's trip detail.
 */
sealed class CalendarUiState {
    class MonthHeader(val month: Month, val year: Int) : CalendarUiState()
    class MonthDetail(
        val startDate: LocalDateTime,
        val endDate: LocalDateTime,
        val month: Month,
        val footprints: Array<Array<List<Any>>>,
        val trip: TripModel
    ) : CalendarUiState()
}
