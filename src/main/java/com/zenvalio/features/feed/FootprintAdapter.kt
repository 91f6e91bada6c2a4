/*
 * Lays out the feed list as a run of fixed rows placed before the rows handled by
 * FootprintListAdapter: the current trips row, an optional hint button, an optional drafts header
 * with one row per draft, and an optional upload-success row. getItemViewType, getItemId,
 * bindFootprint and getFootprint derive their offsets from leadingItemCount and
 * getPrefixItemCount, so positions past the prefix are shifted before they reach the parent.
 * setViewState, setFootprintDrafts and setScrollToTopPending change that data and send the
 * matching RecyclerView notifications.
 */
package com.zenvalio.features.feed

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.FragmentBaseAdapter
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.boolToInt
import app.footprint.ui.FootprintListAdapter
import app.footprint.ui.FootprintViewStateStore
import java.util.Objects
import app.trips.ui.CurrentTripsViewHolder

class FootprintAdapter constructor(
    callbacksFootprint: app.footprint.ui.FootprintViewHolder.Callbacks,
    private val callbacksFootprintDraft: FootprintViewHolder.Callbacks,
    private val callbacksFootprintUploadSuccess: TextViewHolder.Callbacks,
    private val callbacksCurrentTrips: CurrentTripsViewHolder.CurrentTripsListener,
    private val callbacksHeaderDrafts: ButtonViewHolder.Callbacks,
    private val callbacksFeedHint: ActionButtonViewHolder.OnActionClickListener,
    footprintStateList: FootprintViewStateStore
) : FootprintListAdapter(callbacksFootprint, footprintStateList, true) {
    private var footprintDrafts: List<Footprint> = listOf()
    private var viewState: FeedViewModel.FeedViewState = FeedViewModel.FeedViewState()
    /**
     * Set when row 0 should scroll to the top on its next full bind; bindFootprint clears it, so
     * only that one bind scrolls.
     */
    private var scrollToTopPending = false
    private var savedRecyclerState: Parcelable? = null

    override fun bindFootprint(holder: ViewHolderBase, position: Int) {
        when (holder) {
            is ActionButtonViewHolder, // SAME AS BELOW
            is ButtonViewHolder -> {
                // DO NOTHING BECAUSE THEY DONT NEED DATA BINDING
            }
            is CurrentTripsViewHolder -> {
                val initialLoadComplete = viewState.initialLoadComplete
                val currentTripsState = viewState.toCurrentTripsState()
                val savedRecyclerState = savedRecyclerState
                val scrollToTop = scrollToTopPending
                scrollToTopPending = false
                holder.bind(
                    initialLoadComplete,
                    currentTripsState,
                    savedRecyclerState,
                    scrollToTop
                )
            }
            is FootprintViewHolder -> {
                // Draft rows start right after the leading rows; the second argument is true only
                // for the last draft.
                val index = position - leadingItemCount
                holder.bind(footprintDrafts[index], index + 1 == footprintDrafts.size)
            }
            is TextViewHolder -> {
                holder.bind(viewState.lastUploadedFootprint)
            }
            else -> super.bindFootprint(holder, position)
        }
    }

    /**
     * Counts the trips row plus the hint and the drafts header when they are shown, which is also
     * the position of the first draft.
     */
    private val leadingItemCount: Int
        get() = boolToInt(shouldShowFeedHint()) +
            1 + // current trips
            boolToInt(hasFootprintDrafts())
    /**
     * Example: with the hint shown, two drafts and an uploaded footprint, 3 + 2 + 1 = 6, so the
     * parent's first footprint is at position 6.
     */
    fun getPrefixItemCount(): Int = leadingItemCount + footprintDraftCount + boolToInt(hasUploadedFootprint())

    override fun getItemId(position: Int): Long = when (getItemViewType(position)) {
        TYPE_BUTTON -> 0L
        TYPE_HEADER_DRAFTS -> 1L
        TYPE_TRIPS -> 2L
        TYPE_UPLOAD_SUCCESS -> 3L
        // Hashes the draft's localId with a draft suffix, so the id follows the draft as rows
        // shift.
        TYPE_FOOTPRINT2 -> Objects.hash("${footprintDrafts[position - leadingItemCount].localId}draft").toLong()
        else -> super.getItemId(position)
    }

    private fun hasUploadedFootprint() = viewState.lastUploadedFootprint != null
    private val footprintDraftCount: Int
        get() = footprintDrafts.size

    /**
     * Checked in order: row 0 is always trips, then the hint at 1, the drafts header right after,
     * the drafts, upload success, and anything else goes to the parent. With the hint and two
     * drafts this gives 0 trips, 1 button, 2 header, 3-4 drafts and 5 upload success.
     */
    override fun getItemViewType(position: Int): Int = when {
        position == 0 -> TYPE_TRIPS
        shouldShowFeedHint() && position == 1 -> TYPE_BUTTON
        hasFootprintDrafts() && position == boolToInt(shouldShowFeedHint()) + 1 -> TYPE_HEADER_DRAFTS
        position in leadingItemCount until leadingItemCount + footprintDraftCount -> TYPE_FOOTPRINT2
        hasUploadedFootprint() && position == leadingItemCount+footprintDraftCount -> TYPE_UPLOAD_SUCCESS
        else -> super.getItemViewType(position)
    }

    private fun hasFootprintDrafts() = footprintDraftCount > 0
    private fun shouldShowFeedHint() = viewState.showFeedHint
    override fun getItemCount(): Int = getPrefixItemCount()+super.getItemCount()


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        holder as ViewHolderBase
        bindFootprint(holder, position)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // Partial binds go through onBindPayloads, so a true payload can scroll the trips row
        // without a full rebind.
        onBindPayloads(holder as ViewHolderBase, position, payloads)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolderBase = when (viewType) {
        TYPE_BUTTON -> ActionButtonViewHolder.create(parent, callbacksFeedHint)
        TYPE_TRIPS -> CurrentTripsViewHolder.create(parent, callbacksCurrentTrips)
        TYPE_FOOTPRINT2 -> FootprintViewHolder.create(parent, callbacksFootprintDraft)
        TYPE_UPLOAD_SUCCESS -> TextViewHolder.create(parent, callbacksFootprintUploadSuccess)
        TYPE_HEADER_DRAFTS -> ButtonViewHolder.create(parent, callbacksHeaderDrafts)
        else -> {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    fun onBindPayloads(holder: ViewHolderBase, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        when (holder) {
            is CurrentTripsViewHolder -> {
                // A true payload comes from setScrollToTopPending(true).
                if (payloads.contains(true)) {
                    holder.scrollToTop(true)
                }
            }
        }
    }

    /**
     * true sends a payload to row 0 for an immediate scroll; false sets the pending flag and fully
     * rebinds row 0, which then passes scrollToTop to bind.
     */
    fun setScrollToTopPending(scrollToTop: Boolean) = when (scrollToTop) {
        true -> notifyItemChanged(0, true)
        false -> {
            scrollToTopPending = true
            notifyItemChanged(0)
        }
    }
    fun setFootprintDrafts(footprintDrafts: List<Footprint>) {
        // The drafts header and the drafts are one block after the trips row (and the hint): the
        // rows it gains or loses are announced as inserted or removed, the rows it keeps as changed.
        val start = boolToInt(shouldShowFeedHint()) + 1
        val oldRows = boolToInt(hasFootprintDrafts()) + footprintDraftCount
        this.footprintDrafts = footprintDrafts
        val newRows = boolToInt(hasFootprintDrafts()) + footprintDraftCount
        // Example: with the hint shown (start 2), going from no drafts to three gives oldRows 0
        // and newRows 4, so four rows are inserted at 2 and none are marked changed. Equal counts
        // remove zero rows.
        if (newRows > oldRows) notifyItemRangeInserted(start + oldRows, newRows - oldRows)
        else notifyItemRangeRemoved(start + newRows, oldRows - newRows)
        notifyItemRangeChanged(start, minOf(oldRows, newRows))
    }
    fun setViewState(
        viewState: FeedViewModel.FeedViewState,
        savedRecyclerState: Parcelable?,
    ) {
        this.viewState = viewState
        this.savedRecyclerState = savedRecyclerState
        // Full refresh, since the hint and upload-success rows can appear or vanish and shift
        // every later position.
        notifyDataSetChanged()
    }
    /**
     * Subtracts the prefix so the parent gets an index counted from its first footprint row.
     */
    override fun getFootprint(position: Int) = super.getFootprint(position - getPrefixItemCount())
    companion object {
        private val TYPE_BUTTON = FragmentBaseAdapter.allocateId()
        private val TYPE_HEADER_DRAFTS = FragmentBaseAdapter.allocateId()
        private val TYPE_FOOTPRINT2 = FragmentBaseAdapter.allocateId()
        private val TYPE_TRIPS = FragmentBaseAdapter.allocateId()
        private val TYPE_UPLOAD_SUCCESS = FragmentBaseAdapter.allocateId()
    }
}
