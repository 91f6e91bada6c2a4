/*
 * Models calendar rows as either a month-and-year header or a month's dated detail with its trip
 * and footprints.
 */
package app.trip.calendar

import app.footprint.model2.FootprintShortModel
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.Month
import trip.domain.model.TripModel

/**
 * Because the class is sealed, a when over it can cover both subclasses without an else branch.
 */
sealed class CalendarUiState {
    class MonthHeader(val month: Month, val year: Int) : CalendarUiState()
    class MonthDetail(
        val startDate: LocalDateTime,
        val endDate: LocalDateTime,
        val month: Month,
        val footprints: Array<Array<List<FootprintShortModel>>>,
        val trip: TripModel
    ) : CalendarUiState()
}
