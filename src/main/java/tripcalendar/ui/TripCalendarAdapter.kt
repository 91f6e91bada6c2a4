/*
 * Feeds a RecyclerView a flat list of calendar rows, each either a month header or a week, and
 * picks the holder type from the row's sealed subtype. Setting items or itemHeight swaps the
 * backing field and rebinds every row. Week holders get the height and the click callback when
 * they are created and keep them, so a later itemHeight change reaches only holders created after
 * it. When a week holder is recycled, its dynamic footprint views are removed before reuse.
 */
package tripcalendar.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.footprint.model2.FootprintShortModel
import com.zenvalio.features.tripCalendar.view.FootprintCellView.ItemHeight
import app.trip.calendar.CalendarUiState

class TripCalendarAdapter(
    private val onNavigateToFootprint: (FootprintShortModel) -> Unit
) : RecyclerView.Adapter<TripCalendarViewHolder>() {

    private var _weeks: List<CalendarUiState> = emptyList()
    var items: List<CalendarUiState>
        get() = _weeks
        set(value) {
            _weeks = value
            // Replacing the list redraws every row; no diff is computed.
            notifyDataSetChanged()
        }

    private var _itemHeight: ItemHeight = ItemHeight.empty()
    var itemHeight: ItemHeight
        get() = _itemHeight
        set(value) {
            _itemHeight = value
            notifyDataSetChanged()
        }

    private enum class ItemViewType {
        TYPE_MONTH_HEADER, TYPE_WEEK
    }

    override fun getItemViewType(position: Int): Int {
        val itemViewType = when (_weeks[position]) {
            is CalendarUiState.MonthHeader -> ItemViewType.TYPE_MONTH_HEADER
            is CalendarUiState.MonthDetail -> ItemViewType.TYPE_WEEK
        }
        // The view type number is the enum constant's hashCode, so onCreateViewHolder has to map
        // it back by matching hashCode, not by ordinal.
        return itemViewType.hashCode()
    }

    override fun getItemCount() = _weeks.size

    private fun bindItem(holder: TripCalendarViewHolder, position: Int) {
        when (holder) {
            is TripCalendarViewHolder.MonthHeaderViewHolder -> holder.bindHeader(_weeks[position] as CalendarUiState.MonthHeader)
            is TripCalendarViewHolder.WeekViewHolder -> holder.bindWeek(_weeks[position] as CalendarUiState.MonthDetail)
        }
    }

    override fun onBindViewHolder(holder: TripCalendarViewHolder, position: Int) {
        bindItem(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TripCalendarViewHolder {
        val createViewHolder = { viewTypeEnum: ItemViewType ->
            when (viewTypeEnum) {
                ItemViewType.TYPE_MONTH_HEADER -> TripCalendarViewHolder.MonthHeaderViewHolder.create(parent)
                ItemViewType.TYPE_WEEK -> TripCalendarViewHolder.WeekViewHolder.create(parent, parent.context, onNavigateToFootprint, _itemHeight)
            }
        }
        // A number that matches no constant's hashCode throws here.
        return ItemViewType.entries.firstOrNull { it.hashCode() == viewType }?.let { createViewHolder(it) }
            ?: throw IllegalArgumentException("Invalid view type")
    }

    override fun onViewRecycled(holder: TripCalendarViewHolder) {
        // A week holder whose position is -1 (no longer bound) or past the end of the list passes
        // null, so resetWeek removes every dynamic view rather than only that week's.
        when (holder) {
            is TripCalendarViewHolder.MonthHeaderViewHolder -> {}
            is TripCalendarViewHolder.WeekViewHolder -> {
                (items.takeIf { holder.bindingAdapterPosition < it.size && holder.bindingAdapterPosition >= 0 }
                    ?.get(holder.bindingAdapterPosition) as CalendarUiState.MonthDetail?)
                    .let { holder.resetWeek(it) }
            }
        }
        super.onViewRecycled(holder)
    }
}
