/*
 * Stores a separate LiveData state for each gallery pager item index, created with default values
 * on first access. setState rebuilds the whole state for one index and keeps every field the
 * caller leaves out.
 */
package app.gallery.media

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mapbox.maps.CameraState

/**
 * Keeps the state of each gallery pager item, by item index.
 */
class PagerItemStateViewModel : ViewModel() {

    /**
     * State of a single gallery pager item.
     */
    data class PagerItemState(
        val attachmentDisplayed: Boolean = false,
        val attachmentLoading: Boolean = false,
        val attachmentError: Boolean = false,
        val videoIsSeeking: Boolean = false,
        val videoIsPlaying: Boolean = true,
        val gpxCameraState: CameraState? = null,
    )

    private val stateByIndex = HashMap<Int, MutableLiveData<PagerItemState>>()

    private fun getOrCreateState(index: Int): MutableLiveData<PagerItemState> {
        /**
         * Reading an unseen index also inserts a default entry, so later setState calls write to
         * that same LiveData.
         */
        return stateByIndex[index] ?: MutableLiveData(PagerItemState()).also { stateByIndex[index] = it }
    }

    fun getState(index: Int): PagerItemState {
        return getOrCreateState(index).value ?: PagerItemState()
    }

    /**
     * Each default reads the current value at call time, so setState(2, attachmentLoading = true)
     * changes only that flag for index 2 and keeps the rest.
     */
    @Suppress("LongParameterList", "kotlin:S107")
    fun setState(
        index: Int,
        attachmentDisplayed: Boolean = getState(index).attachmentDisplayed,
        attachmentLoading: Boolean = getState(index).attachmentLoading,
        attachmentError: Boolean = getState(index).attachmentError,
        videoIsSeeking: Boolean = getState(index).videoIsSeeking,
        videoIsPlaying: Boolean = getState(index).videoIsPlaying,
        gpxCameraState: CameraState? = getState(index).gpxCameraState
    ) {
        // A new value is set even when it equals the old one; LiveData setValue must run on the
        // main thread.
        getOrCreateState(index).value = PagerItemState(
            attachmentDisplayed = attachmentDisplayed,
            attachmentLoading = attachmentLoading,
            attachmentError = attachmentError,
            videoIsSeeking = videoIsSeeking,
            videoIsPlaying = videoIsPlaying,
            gpxCameraState = gpxCameraState
        )
    }
}
