/*
 * Feeds a horizontal trip row in which position 0 is the tracker button and later positions are
 * trip cards or empty slots. updateState replaces the flag and the list, then rebinds every row.
 */
package app.trips.ui

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.core.util.FragmentBaseAdapter
import kotlin.math.max

class CurrentTripsAdapter(
    private val tripCallbacks: TripViewHolder.TripListener,
    private val trackerButtonCallbacks: TrackerButtonViewHolder.TrackerButtonListener
) : FragmentBaseAdapter() {

    companion object {
        private val trackerViewType = allocateId()
        private val tripViewType = allocateId()
    }

    private var newTripEnabled = false
    private var viewState = CurrentTripsViewState()

    fun updateState(newTripEnabled: Boolean, state: CurrentTripsViewState) {
        this.newTripEnabled = newTripEnabled
        viewState = state
        notifyDataSetChanged()
    }

    /**
     * One tracker slot, at least three trip slots and one trailing slot, so 2 trips give 5 rows
     * and 5 trips give 7.
     */
    override fun getItemCount() = 2 + max(3, viewState.trips.size)

    override fun getItemViewType(position: Int) =
        if (position == 0) trackerViewType else tripViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        trackerViewType -> TrackerButtonViewHolder.create(parent, trackerButtonCallbacks)
        tripViewType -> TripViewHolder.create(parent, tripCallbacks)
        else -> throw IllegalArgumentException("Unknown viewType: $viewType")
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        when (viewHolder) {
            is TrackerButtonViewHolder -> viewHolder.bind(viewState.trackerButtonState)
            is TripViewHolder -> {
                // Position 1 maps to trips[0]. Slots past the end of the list bind null and render
                // empty.
                val trip = viewState.trips.getOrNull(i - 1)
                // Only the slot right after the last trip shows the button, so 2 trips put it at
                // position 3 and no trips put it at position 1.
                val showNewTripButton = newTripEnabled && i == (viewState.trips.size + 1)
                viewHolder.bind(trip, showNewTripButton)
            }
        }
    }
}
