/*
 * Keeps the feed screen's state in a ViewModel so it outlives the view. Trips, tracker button
 * state, last uploaded footprint, initial-load flag and hint flag are bundled in one FeedViewState
 * that updateState replaces by copy; this is the form FootprintAdapter.setViewState consumes.
 * Scroll target, footprints, selected position and the two badge counts are separate LiveData, and
 * savedState is a plain field with no observers.
 */
package com.zenvalio.features.feed

import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zenvalio.core.datamodel.Footprint
import app.footprint.ui.FootprintListViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.trips.ui.CurrentTripsViewState
import app.trips.ui.TrackerButtonViewHolder.TrackerButtonState
import com.zenvalio.core.datamodel.Map

class FeedViewModel : FootprintListViewModel() {

    data class FeedViewState(
        val currentTrips: List<Map> = emptyList(),
        val trackerButtonState: TrackerButtonState = TrackerButtonState.OFF,
        val lastUploadedFootprint: Footprint? = null,
        val initialLoadComplete: Boolean = false,
        val showFeedHint: Boolean = false,
    ) {
        /**
         * Passes only the trips and the tracker button state on to the current trips row.
         */
        fun toCurrentTripsState() = CurrentTripsViewState(currentTrips, trackerButtonState)
    }


    private var savedState: Parcelable? = null
    private val viewStateLiveData = MutableLiveData(FeedViewState())

    private val _scrollTarget = MutableLiveData<Int>()
    val scrollTarget: LiveData<Int> get() = _scrollTarget
    private val _footprintsLiveData = MutableLiveData<List<Footprint>>()
    val footprintsLiveData: LiveData<List<Footprint>> get() = _footprintsLiveData
    private val _selectedPosition = MutableLiveData<Int>()
    private val draftCount = MutableLiveData<Int>()
    /** Unread chats, shown on the first menu item's badge. */
    val draftCountLiveData: LiveData<Int> get() = draftCount
    private val uploadCount = MutableLiveData<Int>()
    /** Unread news, shown on the second menu item's badge. */
    val uploadCountLiveData: LiveData<Int> get() = uploadCount
    val selectedPosition: LiveData<Int> get() = _selectedPosition

    /**
     * Each setter copies one field of the current state; the value starts as FeedViewState(), so
     * the null case only skips the update.
     */
    private fun updateState(update: FeedViewState.() -> FeedViewState) {
        viewStateLiveData.value = viewStateLiveData.value?.update()
    }

    /**
     * Calls the parent first, then mirrors the flag into the view state so the trips row is
     * rebound with it.
     */
    override fun updateInitialLoadComplete(complete: Boolean) {
        super.updateInitialLoadComplete(complete)
        updateState{ copy(initialLoadComplete = complete)}
    }


    fun getSavedState(): Parcelable? = savedState
    fun getViewStateLiveData(): LiveData<FeedViewState> = viewStateLiveData
    /**
     * Returns -1 when there is no cursor, so callers can tell that apart from an empty cursor,
     * which gives 0.
     */
    fun getCursorCount() = cursor?.count ?: -1

    fun setTrips(trips: List<Map>) = updateState { copy(currentTrips = trips)}

    fun setSavedState(value: Parcelable?) {
        savedState = value
    }

    fun setLastUploadedFootprint(value: Footprint?) =
        updateState { copy(lastUploadedFootprint = value) }
    fun scrollTo(targetIndex: Int, checkInitialLoad: Boolean = false) {

        // Runs in viewModelScope so a pending delay is cancelled when the ViewModel is cleared;
        // with checkInitialLoad the target is posted 500 ms later, otherwise at once.
        viewModelScope.launch {
            when {
                checkInitialLoad -> {
                    delay(500)
                }
            }
            _scrollTarget.value = targetIndex
        }
    }

    fun setFootprints(footprints: List<Footprint>) {
        _footprintsLiveData.value = footprints
    }

    fun setShowFeedHint(value: Boolean) = updateState {
        copy(
            showFeedHint = value
        )
    }

    fun withTrips(unreadChats: Int) {
        draftCount.value = unreadChats
    }

    fun setNewsCount(newsCount: Int) {
        uploadCount.value = newsCount
    }

    fun setTrackerButtonState(state: TrackerButtonState) = updateState{copy(trackerButtonState = state)}
    fun setSelectedPosition(pos: Int) {
        _selectedPosition.value = pos
    }
}
