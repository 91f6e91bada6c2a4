/*
 * Renders calendar rows: a month header with the month name and seven weekday labels in locale
 * order, and a week row of seven day cells laid over a grid. Binding a week labels each cell with
 * its day of month, hides days outside the displayed month, marks the trip's first and last days,
 * and adds footprint views tagged with a fixed prefix plus their date. These tags let bindWeek
 * clear a date's old views before redrawing, and let resetWeek clear them on recycling. A
 * footprint alone in its slot spans columns bounded by crowded days and month edges; a crowded
 * slot shows one count cell.
 */
package tripcalendar.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.datetime.isAfter
import app.datetime.isAtOrBefore
import app.datetime.isBefore
import app.footprint.model2.FootprintShortModel
import app.calendarscreen.FootprintCellType
import app.trip.calendar.CalendarUiState
import app.calendarscreen.FootprintPopupMenu
import app.ui.binding.StatsBinding2
import app.ui.binding.StatsGridBinding
import app.ui.binding.StatsRowBinding
import com.zenvalio.R
import com.zenvalio.features.tripCalendar.view.FootprintCellView
import com.zenvalio.features.tripCalendar.view.FootprintCellView.ItemHeight
import androidx.appcompat.content.res.AppCompatResources
import androidx.viewbinding.ViewBinding
import java.text.DateFormatSymbols
import java.util.Calendar
import kotlin.math.max
import kotlin.math.min
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.number
import kotlinx.datetime.plus

sealed class TripCalendarViewHolder(vb: ViewBinding) :
    RecyclerView.ViewHolder(vb.root) {

    /**
     * Asks the default locale's Calendar on every call and is true only when the week starts on
     * Sunday, which decides where Sunday's label goes.
     */
    fun isSundayFirst() = Calendar.getInstance().firstDayOfWeek == Calendar.SUNDAY

    class MonthHeaderViewHolder(private val binding: StatsBinding2) :
        TripCalendarViewHolder(binding) {

        /**
         * shortWeekdays leaves index 0 empty, so the filter yields Sunday through Saturday; for a
         * Monday-first locale Sunday moves to the end. Computed once per holder, on first bind.
         */
        private val weekdayHeaders by lazy {
            DateFormatSymbols.getInstance().shortWeekdays.filter { it.isNotEmpty() }.let { dayNames ->
                if (isSundayFirst()) dayNames
                else dayNames.drop(1) + dayNames.first()
            }
        }

        fun bindHeader(header: CalendarUiState.MonthHeader) {
            // months is zero-based while month.number runs 1 to 12, so March (3) reads index 2.
            val monthName = DateFormatSymbols.getInstance().months[header.month.number - 1]
            binding.title.text = "$monthName ${header.year}"
            // The seven text views take the weekday labels in column order 0 to 6; their binding
            // names say nothing about which day they show.
            binding.description.text = weekdayHeaders[0]
            binding.date.text = weekdayHeaders[1]
            binding.footnote.text = weekdayHeaders[2]
            binding.author.text = weekdayHeaders[3]
            binding.subtitle.text = weekdayHeaders[4]
            binding.tags.text = weekdayHeaders[5]
            binding.rating.text = weekdayHeaders[6]
        }

        companion object MonthHeaderFactory {
            fun create(parent: ViewGroup): MonthHeaderViewHolder {
                val inf = LayoutInflater.from(parent.context)
                val binding = StatsBinding2.inflate(inf, parent, false)
                return MonthHeaderViewHolder(binding)
            }
        }
    }

    class WeekViewHolder(
        private val binding: StatsGridBinding,
        private val context: Context,
        private val onNavigateToFootprint: (FootprintShortModel) -> Unit,
        private val itemHeight: ItemHeight
    ) : TripCalendarViewHolder(binding) {

        companion object WeekViewHolderFactory {
            /**
             * Every dynamic footprint view carries a tag made of this prefix followed by the
             * string form of its LocalDate, and both removal helpers rely on that format.
             */
            private const val DYNAMIC_VIEW_TAG_PREFIX = "DynamicViewTag"

            fun create(
                parent: ViewGroup,
                context: Context,
                onNavigateToFootprint: (FootprintShortModel) -> Unit,
                itemHeight: ItemHeight
            ): WeekViewHolder {
                val inf = LayoutInflater.from(parent.context)
                val binding = StatsGridBinding.inflate(inf, parent, false)
                return WeekViewHolder(binding, context, onNavigateToFootprint, itemHeight)
            }
        }

        private fun addFootprintCells(
            dayIndex: Int,
            footprintsAtPosition: Array<List<FootprintShortModel>>,
            tag: String,
            week: CalendarUiState.MonthDetail,
            dateString: LocalDate
        ) {
            // footprintsAtPosition holds this day's slots, indexed by slot number. An empty slot
            // draws nothing. A slot with one footprint draws a named cell whose columns come from
            // the two helpers below. A slot with several draws one "+N" cell in this day's column
            // only, and only when the day is in the displayed month; tapping it opens a
            // FootprintPopupMenu built from them.
            footprintsAtPosition.forEachIndexed { index, fps ->
                if (fps.isNotEmpty()) {
                    if (fps.size == 1) {
                        val fp = fps.last()
                        val fpCol =
                            findFootprintColumn(week, dateString, fp, dayIndex, index) ?: return@forEachIndexed
                        val startCol = computeStartColumn(week, dateString, fp, dayIndex, index)
                        FootprintCellView(context).createFootprintView(
                            binding,
                            tag,
                            fp.name,
                            if (fp.planned) FootprintCellType.FOOTPRINT_PLANNED else FootprintCellType.FOOTPRINT_NORMAL,
                            fpCol,
                            startCol,
                            index,
                            isSelectedFootprint = false,
                            View.OnClickListener { onNavigateToFootprint(fp) },
                            itemHeight
                        )
                    } else {
                        (if (dateString.month == week.month) dayIndex else null)
                            ?. let { fpCol ->
                                FootprintCellView(context).createFootprintView(
                                    binding,
                                    tag,
                                    "+${fps.size}",
                                    FootprintCellType.FOOTPRINT_MORE,
                                    fpCol,
                                    fpCol,
                                    index,
                                    isSelectedFootprint = true,
                                    View.OnClickListener { v ->
                                        FootprintPopupMenu(context, fps, onNavigateToFootprint).showMenu(v)
                                    },
                                    itemHeight
                                )
                            }
                    }
                }
            }
        }

        /**
         * Scans columns from dayIndex to 6 while their dates stay on or before the footprint's end
         * date. It returns the column just before the first one whose slot holds more than one
         * footprint, or null if none does. Example: dayIndex 1, a footprint ending three days
         * later, and column 3 crowded in that slot: the result is 2.
         */
        private fun findSpanEnd(
            week: CalendarUiState.MonthDetail,
            dateString: LocalDate,
            fp: FootprintShortModel,
            dayIndex: Int,
            index: Int
        ): Int? =
            (dayIndex until 7).firstNotNullOfOrNull { i ->
                val isAfter =
                    dateString.plus(DatePeriod(0, 0, i - dayIndex)).isAtOrBefore(fp.dateEnd.date)
                if (isAfter) {
                    if (week.footprints[i][index].size > 1) i - 1 else null
                } else {
                    null
                }
            }

        /**
         * Compute a start column for a footprint
         */
        private fun computeStartColumn(
            week: CalendarUiState.MonthDetail,
            dateString: LocalDate,
            fp: FootprintShortModel,
            dayIndex: Int,
            index: Int
        ): Int {
            // Only slot index 2 is cut short by crowded days. Other slots span by remaining
            // nights alone.
            val timeSpanEnd = if (index == 2) {
                findSpanEnd(week, dateString, fp, dayIndex, index)
            } else {
                null
            }
            if (timeSpanEnd != null) return timeSpanEnd
            else {
                // When j() matches for both ends of the week, the end column is dayIndex plus
                // remaining nights. Example: dayIndex 2 with 3 nights gives 5.
                return if (week.startDate.date.month == week.endDate.month) {
                    dayIndex + fp.remainingNights(dateString)
                } else {
                    // Finds the last column that still lies in the month of the week's first day:
                    // the first offset whose date changes month, minus one. Example: if offsets 0
                    // and 1 share a month and offset 2 does not, the result is 1.
                    val dateNextMonth = (0..6).firstNotNullOfOrNull { i ->
                        if (week.startDate.date.month != week.startDate.date.plus(DatePeriod(0, 0, i)).month) {
                            i - 1
                        } else {
                            null
                        }
                    }
                    val m1 = (dayIndex + fp.remainingNights(dateString))
                    val m2 = dateNextMonth
                    return if (m2 == null) {
                        m1
                    } else {
                        // A week starting in the displayed month is clipped at that month's last
                        // column. A week starting in the previous month is pushed to at least that
                        // column. Example: m1 4 and m2 2 give 2 here and 4 in the other branch.
                        if (week.startDate.date.month == week.month) {
                            min(m1, m2)
                        } else {
                            max(m1, m2)
                        }
                    }
                }
            }
        }

        /**
         * Find a footprint column for a footprint
         */
        private fun findFootprintColumn(
            week: CalendarUiState.MonthDetail,
            dateString: LocalDate,
            fp: FootprintShortModel,
            dayIndex: Int,
            index: Int
        ): Int? {
            // Days in the month of the week's last date start at their own column. For other days
            // the end column is computed first; if the date there has the same day of month as the
            // week's last date, the result is null and nothing is drawn. Otherwise the start is
            // the first column from dayIndex whose date lies in the displayed month, or dayIndex
            // if there is none.
            return when {
                dateString.month == week.endDate.date.month -> dayIndex
                else -> {
                    val startCol = computeStartColumn(week, dateString, fp, dayIndex, index)
                    val endDate =
                        dateString.plus(DatePeriod(0, 0, startCol - dayIndex))
                    when {
                        endDate.dayOfMonth == week.endDate.date.dayOfMonth -> null
                        else -> (dayIndex..6).firstNotNullOfOrNull {
                            val monthOfEnd =
                                week.startDate.date.plus(it, DateTimeUnit.DAY).month
                            if (monthOfEnd == week.month) {
                                it
                            } else {
                                null
                            }
                        } ?: dayIndex
                    }
                }
            }
        }

        /**
         * Column i maps to entry i of this list, not to the numeric order of the field names;
         * bindWeek pairs entry i with the date startDate plus i days and with week.footprints[i].
         */
        private val dayCellLayouts: List<StatsRowBinding> by lazy {
            listOf(
                binding.statTwo,
                binding.statFour,
                binding.statSeven,
                binding.statThree,
                binding.statOne,
                binding.statSix,
                binding.statFive
            )
        }

        private fun highlightTripEdges(
            dayLayout: StatsRowBinding,
            dateString: LocalDate,
            week: CalendarUiState.MonthDetail
        ) {
            // A date that is neither before nor after the trip start is the same day. A missing
            // trip start or end never highlights.
            val isTripStartDate = week.trip.startDate.let { tripStart ->
                if (tripStart == null) false
                else !dateString.isBefore(tripStart) && !dateString.isAfter(
                    tripStart
                )
            }
            val isTripEndDate = week.trip.endDate.let { tripEnd ->
                if (tripEnd == null) false
                else !dateString.isAfter(tripEnd) && !dateString.isBefore(tripEnd)
            }
            val isStartOrEndDate = isTripStartDate || isTripEndDate
            // Only applies the highlight. bindWeek resets the background and text colour before
            // calling this, so a recycled cell does not keep an earlier highlight.
            if (isStartOrEndDate) {
                dayLayout.container.background =
                    ContextCompat.getDrawable(context, R.drawable.background_oval_2)
                dayLayout.label.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.contrast_color
                    )
                )
            }
        }

        private fun removeViewsByTag(gridLayout: ViewGroup, tag: String) {
            // Walks children from last to first, so each removal leaves unchecked indices
            // unchanged.
            for (index in gridLayout.childCount - 1 downTo 0) {
                if (gridLayout.getChildAt(index).tag == tag) gridLayout.removeViewAt(index)
            }
        }

        private fun removeViewsByTagPrefix(gridLayout: ViewGroup, tagPrefix: String) {
            for (index in gridLayout.childCount - 1 downTo 0) {
                gridLayout.getChildAt(index).tag?.let {
                    if (it.toString().startsWith(tagPrefix)) {
                        gridLayout.removeViewAt(index)
                    }
                }
            }
        }

        /**
         * Generate views for dates in week
         */
        fun bindWeek(week: CalendarUiState.MonthDetail) {
            // For each column, the cell is reset to its default look, this date's old dynamic
            // views are removed and new ones are added, so rebinding the same week does not stack
            // duplicates. Views tagged with other dates stay in place; clearing those is
            // resetWeek's job.
            val gridLayout = binding.gridLayout
            for (i in dayCellLayouts.indices) {
                val dayLayout = dayCellLayouts[i]
                val dateString = week.startDate.date.plus(i, DateTimeUnit.DAY)
                val tag = "$DYNAMIC_VIEW_TAG_PREFIX$dateString"
                dayLayout.label.text = dateString.dayOfMonth.toString()
                dayLayout.container.visibility = View.VISIBLE
                dayLayout.container.background = AppCompatResources.getDrawable(context, R.drawable.background_oval)
                dayLayout.label.setTextColor(ContextCompat.getColor(context, R.color.color_on_surface))
                // Clear previous dynamic views
                removeViewsByTag(gridLayout, tag)
                // INVISIBLE keeps the cell's space, so the other days stay in their columns.
                if (dateString.month != week.month) dayLayout.container.visibility =
                    View.INVISIBLE
                highlightTripEdges(dayLayout, dateString, week)
                val footprintsAtPosition = week.footprints[i]
                addFootprintCells(i, footprintsAtPosition, tag, week, dateString)
            }
        }

        /**
         * Remove the dynamic views of the week's dates, or all dynamic views when no week is given
         */
        fun resetWeek(week: CalendarUiState.MonthDetail?) {
            val gridLayout = binding.gridLayout
            week?.let {
                for (i in dayCellLayouts.indices) {
                    // The tag has to be built exactly as bindWeek builds it, the prefix followed
                    // by the date's string form, or nothing will match.
                    val tag = "$DYNAMIC_VIEW_TAG_PREFIX${week.startDate.date.plus(DatePeriod(0, 0, i))}"
                    removeViewsByTag(gridLayout, tag)
                }
            } ?: run {
                removeViewsByTagPrefix(gridLayout, DYNAMIC_VIEW_TAG_PREFIX)
            }
        }
    }
}
