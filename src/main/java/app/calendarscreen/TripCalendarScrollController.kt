/*
 * Scrolls the trip calendar list to the month containing the footprint named in the screen
 * arguments. scrollToSelectedFootprint looks that footprint up in the adapter's month details and
 * then scrolls to its month header. A pending flag in the view model guards the scroll: it is set
 * before the delayed coroutine starts, so later calls are skipped while it stays true.
 */
package app.calendarscreen

import androidx.recyclerview.widget.LinearLayoutManager
import app.footprint.model2.FootprintShortModel
import app.trip.calendar.CalendarUiState
import app.calendarviewmodel.TripCalendarViewModel
import app.ui.binding.TripCalendarBinding
import com.zenvalio.core.util.smoothScrollTo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tripcalendar.ui.TripCalendarAdapter

class TripCalendarScrollController(
    private val args: TripCalendarFragmentArgs,
    private val viewModel: TripCalendarViewModel,
    private val tripCalendarAdapter: TripCalendarAdapter,
    private val binding: TripCalendarBinding,
    private val lifeCycleScope: CoroutineScope
) {

    fun scrollToSelectedFootprint() {
        val footprint = findSelectedFootprint(tripCalendarAdapter.items)
        if (footprint != null) {
            scrollToFootprint(footprint)
        }
    }

    /**
     * Walks months, then weeks, then days and returns the first footprint whose id equals
     * args.footprintId, or null when none matches.
     */
    private fun findSelectedFootprint(list: List<CalendarUiState>): FootprintShortModel? {
        list.forEach { item ->
            if (item is CalendarUiState.MonthDetail) {
                item.footprints.forEach { weeks ->
                    weeks.indices.forEach { i ->
                        weeks[i].forEach { footprint ->
                            if (footprint.id == args.footprintId) {
                                return footprint
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    // Scrolls to the month header of the footprint, only while no scroll is pending
    private fun scrollToFootprint(footprint: FootprintShortModel) {
        // Setting pending before launching means that repeated calls during the delay start no
        // second scroll.
        if (args.footprintId != null && viewModel.pending.value != true) {
            viewModel.setPending(true)
            lifeCycleScope.launch {
                // Adapter items are read only after this 300 ms wait.
                delay(300L)
                // Matches on the start date only, so a footprint from 30 March to 2 April scrolls
                // to the March header.
                val pos = tripCalendarAdapter.items.indexOfFirst { item ->
                    return@indexOfFirst item is CalendarUiState.MonthHeader &&
                        item.month == footprint.dateStart.month &&
                        item.year == footprint.dateStart.year
                }
                // If no header matches, no scroll happens. The cast throws if the list uses any
                // other layout manager.
                if (pos != -1) {
                    (binding.calendarRecyclerView.layoutManager as LinearLayoutManager).smoothScrollTo(
                        binding.calendarRecyclerView,
                        pos,
                        0
                    )
                }
            }
        }
    }
}
