/*
 * Supplies an ImageGalleryItemInterface with fixed, inert answers for use before the real pager
 * callbacks exist. Both index queries report 0 and visibility reports false. Preloading, privacy
 * and comment requests are silently ignored. The item view model and the preload observer are new,
 * empty objects on every call, so nothing set through them reaches a pager. Code holding this
 * object can call the safe members without null checks.
 */
package com.zenvalio.app.imageGallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zenvalio.app.shared.galleryItem.GalleryItemViewModel
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.PreloadItemAssets

/**
 * Placeholder ImageGalleryItemInterface used before the image gallery pager has been initialized
 */
class UninitializedImageGalleryPagerCallbacks : ImageGalleryItemInterface {
    /**
     * Dropped, so no preloading entry is recorded while this placeholder is in use.
     */
    override fun addOrReplacePreloadingItem(preloadingItem: PreloadItemAssets) {
    }

    override fun removePreloadingItem(index: Int) {
    }

    override fun currentIndex(): Int {
        return 0
    }

    override fun isFragmentVisible(): Boolean {
        return false
    }

    override fun setUpdateState(isVerticalSlidingEnabled: Boolean?, isPagingEnabled: Boolean?) {
        TODO("Not yet implemented")
    }

    override fun setCaptionChangeObserver(imageMetaData: ImageMetaData): LiveData<String?> {
        TODO("Not yet implemented")
    }

    override fun getPageHasChangedObserver(): LiveData<Int> {
        TODO("Not yet implemented")
    }

    override fun getCurrentItem(): Int {
        return 0
    }

    override fun getItemViewModel(): GalleryItemViewModel {
        // A new instance each call, so state placed on one result is not seen by the next caller.
        return GalleryItemViewModel()
    }

    override fun setImageAsPrivate(isPrivate: Boolean) {
    }

    override fun openComments(
        footprint: Footprint,
        openKeyboard: Boolean,
        imageFilename: String?,
        imageIndex: Int
    ) {
    }

    override fun setPreloadingItemAssetsObserver(): LiveData<List<PreloadItemAssets>?> {
        // A new LiveData that never receives a value, so an observer attached to it is never
        // notified.
        return MutableLiveData()
    }

}
