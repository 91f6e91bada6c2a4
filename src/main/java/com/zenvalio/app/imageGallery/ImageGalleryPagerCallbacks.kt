/*
 * Implements the gallery item contract for pages of an ImageGalleryFragment by forwarding each
 * call to one of three places. The pager view model handles preload, paging and sliding state and
 * supplies the LiveData sources. The fragment handles privacy, visibility and navigation, and the
 * ViewPager2 gives positions. The pager may be null, in which case the position getters fall back
 * to defaults.
 */
package com.zenvalio.app.imageGallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.viewpager2.widget.ViewPager2
import com.zenvalio.app.shared.galleryItem.GalleryItemState
import com.zenvalio.app.shared.galleryItem.GalleryItemViewModel
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.PreloadItemAssets

class ImageGalleryPagerCallbacks(
    private val fragment: ImageGalleryFragment,
    private val viewPager2: ViewPager2?,
    private val args: ImageGallerySharedViewModel.ImageGallerySharedArgs,
    private val viewModel: ImageGalleryPagerViewModel,
    override val itemViewModel: GalleryItemViewModel,
): ImageGalleryItemInterface {
    override fun setPreloadingItemAssetsObserver(): LiveData<List<PreloadItemAssets>?> {
        return viewModel.preloadingItemAssetsState
    }

    override fun addOrReplacePreloadingItem(preloadingItem: PreloadItemAssets) {
        viewModel.addPreloadingItemIndex(preloadingItem)
    }

    override fun removePreloadingItem(index: Int) {
        viewModel.removePreloadingItemIndex(index)
    }

    /**
     * Both flags are forwarded as given, nulls included, with sliding set before paging.
     */
    override fun setUpdateState(
        isVerticalSlidingEnabled: Boolean?,
        isPagingEnabled: Boolean?
    ) {
        viewModel.updateFragmentVerticalSlidingEnabled(isVerticalSlidingEnabled)
        viewModel.updatePagerEnabled(isPagingEnabled)
    }

    override fun setImageAsPrivate(isPrivate: Boolean) {
        fragment.setImageAsPrivate(isPrivate)
    }

    /**
     * Each access builds a new mapped LiveData, and the mapping casts every state to Loaded, so
     * any other state type throws when it is mapped.
     */
    override val pageHasChangedObserver: LiveData<Int?>
        get() = viewModel.stateFlow.map { currentState ->
            (currentState as GalleryItemState.Loaded).pageIndex
        }

    override fun setCaptionChangeObserver(imageMetaData: ImageMetaData): LiveData<String?> {
        return viewModel.stateFlow.map { _ ->
            // On every state change the caption is read again from the given imageMetaData
            imageMetaData.caption
        }
    }

    /**
     * With no pager, getCurrentItem returns 0, while currentIndex below falls back to the image
     * index from the launch args.
     */
    override fun getCurrentItem(): Int {
        return viewPager2?.currentItem ?: 0
    }


    override fun currentIndex(): Int {
        return viewPager2?.currentItem ?: args.imageIndex
    }

    override fun openComments(footprint: Footprint, openKeyboard: Boolean, imageFilename: String?, imageIndex: Int){
        fragment.navigationService.openFootprintWithImage(
            footprint,
            openKeyboard,
            imageFilename,
            imageIndex)

    }

    override fun isFragmentVisible(): Boolean {
        return fragment.isVisible
    }
}
