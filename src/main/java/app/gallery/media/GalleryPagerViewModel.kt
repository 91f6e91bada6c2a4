/*
 * Holds the gallery pager state as one immutable GalleryPagerState in LiveData. It is changed
 * through updateState, which copies only the given fields and skips the write when nothing
 * differs. Gesture and pager code report scrolling, page position and swipe-down progress here.
 * Separate page-scroll and swipe-down flags are also kept in two other LiveData values, which are
 * written only through their setters.
 */
package app.gallery.media

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.liststate.NavArgsViewModel
import com.zenvalio.ui.galleryItem.GalleryItemState
import com.zenvalio.core.datamodel.ImageMetaData
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/**
 * View model that maintains the state of the gallery pager.
 */
abstract class GalleryPagerViewModel(
    navArgsId: String,
    scopeQualifier: Qualifier,
    viewModelClass: KClass<*>
) : NavArgsViewModel(navArgsId, scopeQualifier, viewModelClass), GalleryItemState {
    /**
     * A gestureStartY of -1 means no swipe-down start has been recorded; imageIndex indexes
     * images.
     */
    data class GalleryPagerState(
        val imageIndex: Int = 0,
        val pageScrollInProgress: Boolean = false,
        val swipeDownInProgress: Boolean = false,
        val gestureStartY: Float = -1f,
        val gestureDistanceMovedY: Float = 0f,
        val images: List<ImageMetaData> = ArrayList(),
        val activeIndicatorChildId: Int = -1,
        val currentShownItem: Int? = null,
    ) {
        fun getCurrentImage(): ImageMetaData? {
            // Null when imageIndex is outside images.
            return images.getOrNull(imageIndex)
        }

        fun isIndexOutOfBounds(): Boolean {
            return images.isEmpty() || imageIndex >= images.size
        }
    }
    protected val stateData = MutableLiveData(GalleryPagerState())
    val state: LiveData<GalleryPagerState> = stateData

    private val pageScrollInProgressData = MutableLiveData(true)
    val pageScrollInProgress: LiveData<Boolean> = pageScrollInProgressData

    /**
     * A null argument is ignored, so nullable pager reports can be passed straight through.
     */
    fun setPageScrollInProgress(pageScrollInProgress: Boolean?) {
        if (pageScrollInProgress == null) return
        this.pageScrollInProgressData.value = pageScrollInProgress
    }

    fun updateState(
        imageIndex: Int? = null,
        pageScrollInProgress : Boolean? = null,
        swipeDownInProgress: Boolean? = null,
        gestureStartY: Float? = null,
        gestureDistanceMovedY: Float? = null,
        images: List<ImageMetaData>? = null,
        activeIndicatorChildId: Int? = null,
        currentShownItem: Int? = null,
        forceUpdate: Boolean? = null
    ) {
        // Every null argument means keep the current value, so a field such as currentShownItem
        // can't be set back to null here.
        val currentState = stateData.value ?: GalleryPagerState()
        // Each given argument is compared with its current field, and images compare by list
        // equality. For example, updateState(imageIndex = 3) while imageIndex is already 3 emits
        // nothing unless forceUpdate is true.
        val hasChanges = listOf(
            imageIndex?.let { it != currentState.imageIndex },
            pageScrollInProgress?.let { it != currentState.pageScrollInProgress },
            swipeDownInProgress?.let { it != currentState.swipeDownInProgress },
            gestureStartY?.let { it != currentState.gestureStartY },
            gestureDistanceMovedY?.let { it != currentState.gestureDistanceMovedY },
            images?.let { it != currentState.images },
            activeIndicatorChildId?.let { it != currentState.activeIndicatorChildId },
            currentShownItem?.let { it != currentState.currentShownItem },
        ).any { it == true }

        if (!hasChanges && forceUpdate != true) return

        // A forced update with no changes still publishes a new, equal copy, so observers run
        // again.
        stateData.value = currentState.copy(
            imageIndex = imageIndex ?: currentState.imageIndex,
            pageScrollInProgress = pageScrollInProgress ?: currentState.pageScrollInProgress,
            swipeDownInProgress = swipeDownInProgress ?: currentState.swipeDownInProgress,
            gestureStartY = gestureStartY ?: currentState.gestureStartY,
            gestureDistanceMovedY = gestureDistanceMovedY ?: currentState.gestureDistanceMovedY,
            images = images ?: currentState.images,
            activeIndicatorChildId = activeIndicatorChildId ?: currentState.activeIndicatorChildId,
            currentShownItem = currentShownItem ?: currentState.currentShownItem
        )
    }

    /**
     * Starts true, like pageScrollInProgressData, and is independent of state.swipeDownInProgress.
     */
    private val swipeDownInProgressData = MutableLiveData(true)
    val swipeDownInProgress: LiveData<Boolean> = swipeDownInProgressData
    fun setSwipeDownInProgress(swipeDownInProgress: Boolean?) {
        if (swipeDownInProgress == null) return
        this.swipeDownInProgressData.value = swipeDownInProgress
    }

    /**
     * The pager's report: scrolling goes to pageScrollInProgress, the page to imageIndex and the
     * focused item to currentShownItem.
     */
    override fun updateState(isScrolling: Boolean?, galleryPagePosition: Int?, focusedMediaPosition: Int?) {
        updateState(
            imageIndex = galleryPagePosition,
            pageScrollInProgress = isScrolling,
            currentShownItem = focusedMediaPosition
        )
    }

    override fun updatePagerEnabled(enabled: Boolean) {
        setPageScrollInProgress(enabled)
    }
}
