/*
 * Connects the pager's shared callbacks to this gallery. Page state, captions and preloading items
 * are read from and written to ImageGalleryViewModel, while navigation and the toolbar go through
 * the fragment. Selection and caption values are LiveData mapped from the view model's state, so
 * they emit again on each state change.
 */
package com.zenvalio.features.imageGallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.viewpager2.widget.ViewPager2
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.features.imageGallery.ImageGallerySharedArgsFactory.ImageGallerySharedArgs
import app.gallery.media.GalleryCallbacksHelper
import app.gallery.media.PagerItemStateViewModel
import preloading.ImageGalleryEvent

class ImageGalleryBridge(
    fragment: ImageGalleryFragment,
    viewPager: ViewPager2?,
    args: ImageGallerySharedArgs,
    viewModel: ImageGalleryViewModel,
    itemViewModel: PagerItemStateViewModel
) : GalleryCallbacksHelper {
    private val viewModel: ImageGalleryViewModel = viewModel
    private val itemViewModel: PagerItemStateViewModel = itemViewModel
    private val viewPager: ViewPager2? = viewPager
    private val args: ImageGallerySharedArgs = args
    private val fragment: ImageGalleryFragment = fragment
    /**
     * Callbacks count as ready only while the fragment is visible.
     */
    override fun isReady(): Boolean = fragment.isVisible

    override fun pagerViewModel(): PagerItemStateViewModel {
        return itemViewModel
    }

    override val currentPosition: Int
        get() {
            // With no pager the args' start index is used, so a gallery opened at image 3 reports
            // 3.
            return if (viewPager != null) viewPager.currentItem else args.imageIndex
        }

    /**
     * A null leaves that switch as it is.
     */
    override fun setPlaybackState(swipeDownInProgress: Boolean?, pageScrollInProgress: Boolean?) {
        viewModel.setSwipeDownInProgress(swipeDownInProgress)
        viewModel.setPageScrollInProgress(pageScrollInProgress)
    }

    fun upsertPreloadingItem(preloadingItem: ImageGalleryEvent) {
        viewModel.upsertPreloadingItem(preloadingItem)
    }

    override val selectedIndex: LiveData<Int?>
        get() = viewModel.state.map { state -> state.currentShownItem }

    fun openFootprint(
        footprint: Footprint,
        trip: Boolean,
        filterString: String?,
        startItemParent: Int
    ) {
        fragment.navigator.openFootprint(footprint, trip, filterString, startItemParent)
    }

    fun removePreloadingItem(pos: Int) {
        viewModel.removePreloadingItem(pos)
    }

    fun getCaptionLiveData(image: ImageMetaData): LiveData<String?> {
        // The map ignores the state value and re-reads this image's caption on each state
        // emission, so a caption that updateCaption changes on this same object shows up once the
        // new state is published.
        return viewModel.state.map { image.caption }
    }

    /**
     * The caption of the item at index i in the gallery's images, null past the end.
     */
    override fun getPathAt(i: Int): LiveData<String?> {
        return viewModel.state.map { state -> state.images.getOrNull(i)?.caption }
    }

    /**
     * The gallery edits captions from its menu, so it never asks a page to edit one.
     */
    override val metadataState: LiveData<Boolean> = MutableLiveData(false)

    override fun reload() {}

    /**
     * A caption a page changed is stored like one edited from the menu.
     */
    override fun updateItem(updatedItem: ImageMetaData) {
        // A null caption is sent as an empty string, which updateCaption needs non-null and turns
        // into a cleared caption.
        viewModel.updateCaption(updatedItem.filename, updatedItem.caption ?: "")
    }

    fun setToolbarVisible(visible: Boolean) {
        fragment.updateToolbar(visible)
    }

    fun getPreloadingItems(): LiveData<List<ImageGalleryEvent>> {
        return viewModel.preloadingItems
    }
}
