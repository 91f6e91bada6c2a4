/*
 * Extends the footprint list adapter with trip rows. A header is always at position 0. Position 1
 * holds either a new-footprint row, or one empty-state row once loading finishes with no
 * footprints. Footprints from the base adapter follow. Every position, count and view type is
 * derived from the TripViewState given to setViewState, and getHeaderCount is the offset between
 * adapter positions and footprint indices.
 */
package com.zenvalio.features.trip

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.FragmentBaseAdapter
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.toInt
import com.zenvalio.features.trip.tripHeader.TripHeaderViewHolder
import app.footprint.ui.FootprintListAdapter
import app.footprint.ui.FootprintViewHolder
import app.footprint.ui.FootprintViewStateStore

class TripAdapter(
    callbacksFootprint: FootprintViewHolder.Callbacks,
    private val callbacksHeader: TripHeaderViewHolder.TripHeaderCallbacks,
    private val callbacksNewFootprint: NewFootprintViewHolder.NewFootprintListener,
    private val callbacksEmptyTripOwner: TripEmptyViewHolder.EmptyTripListener,
    private val editable: Boolean,
    footprintStateList: FootprintViewStateStore
) :
    FootprintListAdapter(callbacksFootprint, footprintStateList, true) {

    /**
     * Starts with initialLoadComplete false, so until setViewState is called only the header and
     * base rows are counted.
     */
    private var viewState = TripViewModel.TripViewState()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        // Trip-specific view types are created here. Everything else is up to the base class.
        return when (viewType) {
            TYPE_HEADER -> TripHeaderViewHolder.create(parent, callbacksHeader)
            TYPE_NEW_FOOTPRINT -> NewFootprintViewHolder.create(
                parent,
                callbacksNewFootprint
            )
            TYPE_BLANK -> TripBlankViewHolder.create(parent)
            TYPE_EMPTY_TRIP -> TripEmptyViewHolder.create(parent, callbacksEmptyTripOwner)
            TYPE_PLACEHOLDER2 -> TripPlaceholderViewHolder.create(parent)
            TYPE_FOOTER -> TripSpacerViewHolder.create(parent)
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Trip rows are matched by holder class. The new-footprint, blank, placeholder and spacer rows
     * carry no data, and anything else goes to the base class with the raw adapter position.
     */
    override fun bindFootprint(holder: ViewHolderBase, i: Int) {
        when (holder) {
            is TripHeaderViewHolder -> holder.bind(viewState, !editable)
            is NewFootprintViewHolder -> {}
            is TripEmptyViewHolder -> holder.setEmptyMessage(viewState.trip.isPrivate)
            is TripBlankViewHolder -> {}
            is TripPlaceholderViewHolder -> {}
            is TripSpacerViewHolder -> {}
            else -> super.bindFootprint(holder, i)

        }
    }

    override fun getFootprint(position: Int): Footprint? {
        // Removes the header rows so the base list sees its own index: with the header and the
        // new-footprint row shown, position 2 maps to footprint 0.
        return super.getFootprint(position - getHeaderCount())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindFootprint(holder as ViewHolderBase, position)
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) return TYPE_HEADER
        // The two position-1 cases never overlap, because this one needs footprints and the
        // empty-trip row needs none.
        if (shouldShowNewFootprint() && position == 1) return TYPE_NEW_FOOTPRINT
        if (shouldShowEmptyTrip() && position == 1)
            // Branch order matters: an offline viewer who is not the owner gets the spacer even
            // for a private trip, the owner always gets the buttons, and only after that is
            // privacy checked.
            return if (viewState.isOffline && !viewState.isTripOwner) TYPE_FOOTER
            else if (viewState.isTripOwner) TYPE_EMPTY_TRIP
            else if (viewState.isPrivateTrip) TYPE_PLACEHOLDER2
            else TYPE_BLANK

        return super.getItemViewType(position)
    }

    fun getHeaderCount(): Int {
        return 1 + shouldShowNewFootprint().toInt()
    }

    override fun getItemCount(): Int {
        val countWithoutTrip = super.getItemCount()
        // Example: an owner after load with 3 footprints gives 1 + 1 + 0 + 3 = 5 rows, and the
        // same trip with no footprints gives 1 + 0 + 1 + 0 = 2.
        return getHeaderCount() + shouldShowEmptyTrip().toInt() + countWithoutTrip
    }

    fun setViewState(viewState: TripViewModel.TripViewState) {
        this.viewState = viewState
        // A full refresh is used because a new state can add or remove the position-1 row, which
        // moves every later position.
        notifyDataSetChanged()
    }

    private fun shouldShowEmptyTrip(): Boolean {
        // Requiring initialLoadComplete keeps the empty row from appearing while the list is still
        // loading.
        return viewState.initialLoadComplete && super.getItemCount() == 0
    }

    private fun shouldShowNewFootprint(): Boolean {
        return viewState.initialLoadComplete && viewState.isTripOwner && super.getItemCount() > 0
    }

    companion object {
        private val TYPE_HEADER: Int = FragmentBaseAdapter.allocateId()
        private val TYPE_NEW_FOOTPRINT: Int = FragmentBaseAdapter.allocateId()
        private val TYPE_BLANK: Int = FragmentBaseAdapter.allocateId()
        private val TYPE_EMPTY_TRIP: Int = FragmentBaseAdapter.allocateId()
        private val TYPE_PLACEHOLDER2: Int = FragmentBaseAdapter.allocateId()
        private val TYPE_FOOTER: Int = FragmentBaseAdapter.allocateId()
    }

}
