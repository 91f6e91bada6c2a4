package app.trip.mapper

import app.footprint.model2.FootprintShortModel
import app.trip.calendar.CalendarUiState
import app.trip.calendar.TripCalendarModel
import java.util.Calendar
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/**
 * Lays a trip's footprints out as calendar rows: for every month from the calendar start to its
 * end, a month header and then one row per week that touches the month. A week starts on the
 * locale's first day of the week, as the calendar's weekday header does.
 */
object TripCalendarMapper {

    /**
     * Slots per day: footprints go to the first slot that is free on every day they cover in the
     * row; the last slot takes all others, and the calendar shows more than one there as "+N".
     */
    private const val SLOTS = 3

    fun map(model: TripCalendarModel): List<CalendarUiState> {
        val footprints = model.footprints.sortedWith(compareBy({ it.dateStart }, { it.id }))
        val start = model.calendarStartDate
        // Without an end date the calendar runs to the end of the last footprint, at least to the
        // start month.
        val end = model.tripEndDate
            ?: footprints.maxOfOrNull { it.dateEnd.date }?.takeIf { it > start }
            ?: start
        val rows = mutableListOf<CalendarUiState>()
        var monthStart = LocalDate(start.year, start.month, 1)
        while (monthStart <= end) {
            val nextMonth = monthStart.plus(1, DateTimeUnit.MONTH)
            rows += CalendarUiState.MonthHeader(monthStart.month, monthStart.year)
            var weekStart = firstDayOfWeek(monthStart)
            while (weekStart < nextMonth) {
                rows += weekRow(weekStart, monthStart, footprints, model)
                weekStart = weekStart.plus(7, DateTimeUnit.DAY)
            }
            monthStart = nextMonth
        }
        return rows
    }

    private fun firstDayOfWeek(date: LocalDate): LocalDate {
        val first = if (Calendar.getInstance().firstDayOfWeek == Calendar.SUNDAY) {
            DayOfWeek.SUNDAY
        } else {
            DayOfWeek.MONDAY
        }
        val back = (date.dayOfWeek.ordinal - first.ordinal + 7) % 7
        return date.minus(back, DateTimeUnit.DAY)
    }

    private fun weekRow(
        weekStart: LocalDate,
        month: LocalDate,
        footprints: List<FootprintShortModel>,
        model: TripCalendarModel
    ): CalendarUiState.MonthDetail {
        val weekEnd = weekStart.plus(6, DateTimeUnit.DAY)
        val cells = Array(7) { Array(SLOTS) { mutableListOf<FootprintShortModel>() } }
        val taken = Array(7) { BooleanArray(SLOTS - 1) }
        footprints.forEach { fp ->
            val first = fp.dateStart.date
            val last = fp.dateEnd.date
            if (last < weekStart || first > weekEnd) return@forEach
            // A footprint that began before this row is shown from the row's first day.
            val from = if (first < weekStart) 0 else weekStart.daysUntil(first)
            val to = if (last > weekEnd) 6 else weekStart.daysUntil(last)
            val slot = (0 until SLOTS - 1).firstOrNull { s -> (from..to).none { taken[it][s] } }
            if (slot != null) {
                (from..to).forEach { taken[it][slot] = true }
                cells[from][slot] += fp
            } else {
                cells[from][SLOTS - 1] += fp
            }
        }
        return CalendarUiState.MonthDetail(
            startDate = weekStart.atTime(0, 0),
            endDate = weekEnd.atTime(0, 0),
            month = month.month,
            footprints = Array(7) { day -> Array(SLOTS) { slot -> cells[day][slot].toList() } },
            trip = model.trip
        )
    }

    private fun LocalDate.daysUntil(other: LocalDate): Int = (other.toEpochDays() - toEpochDays()).toInt()
}
