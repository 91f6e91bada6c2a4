package app.trip.calendar

import app.footprint.mapping.FootprintDtoMapper
import app.footprint.model2.FootprintShortModel
import app.trip.mapper.TripCalendarMapper
import com.zenvalio.core.datamodel.Map
import com.zenvalio.testing.AppTestBase
import java.util.Locale
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.Month
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** The calendar of a trip: its months, its weeks, and each footprint on the days it covers. */
class CalendarDaysRuleTest : AppTestBase() {
    private fun footprint(id: String, day: Int, month: Int, days: Int) =
        FootprintShortModel(id, LocalDateTime(2026, month, day, 9, 0), id, days, false)

    @Test
    fun footprintsFillTheirDaysWeekByWeekUntilTheTripEnds() {
        Locale.setDefault(Locale.US)
        val trip = FootprintDtoMapper().toModel(Map(JSONObject().put("id", "T1").put("name", "Alps").put("privacy", "public")))
        val footprints = listOf(footprint("a", 30, 1, 3), footprint("b", 31, 1, 0), footprint("c", 31, 1, 0), footprint("d", 31, 1, 0))
        fun rows(end: LocalDate?, fps: List<FootprintShortModel> = footprints) =
            TripCalendarMapper.map(TripCalendarModel("T1", trip, LocalDate(2026, 1, 30), end, fps))

        val rows = rows(LocalDate(2026, 2, 2))
        // January (weeks from Sunday 28 December) and February (from Sunday 1 February).
        val headers = rows.filterIsInstance<CalendarUiState.MonthHeader>().map { it.month }
        assertEquals(listOf(Month.JANUARY, Month.FEBRUARY), headers)
        assertEquals(11, rows.size)
        val lastJanuaryWeek = rows[5] as CalendarUiState.MonthDetail
        assertEquals(LocalDateTime(2026, 1, 25, 0, 0), lastJanuaryWeek.startDate)
        // Friday: the three-day footprint; Saturday: the next free slot, then the rest together.
        assertEquals(listOf(listOf("a"), emptyList(), emptyList()), lastJanuaryWeek.footprints[5].map { s -> s.map { it.id } })
        assertEquals(listOf(emptyList(), listOf("b"), listOf("c", "d")), lastJanuaryWeek.footprints[6].map { s -> s.map { it.id } })
        // A footprint running on into the next week starts that week's first day.
        assertEquals("a", (rows[7] as CalendarUiState.MonthDetail).footprints[0][0].single().id)

        // Open end: the calendar runs to the last footprint's end, or just the start month.
        assertEquals(11, rows(null).size)
        assertEquals(6, rows(null, emptyList()).size)
    }
}
