/*
 * Declares the contract that a gallery page uses to reach its host: preload bookkeeping, LiveData
 * for page and caption changes, paging and sliding toggles, privacy, current position and opening
 * comments. It extends GalleryItemInterface and restates several of that interface's members as
 * overrides.
 */
package com.zenvalio.app.imageGallery

import androidx.lifecycle.LiveData
import com.zenvalio.app.shared.galleryItem.GalleryItemInterface
import com.zenvalio.app.shared.galleryItem.GalleryItemViewModel
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.PreloadItemAssets

interface ImageGalleryItemInterface: GalleryItemInterface {

    fun setPreloadingItemAssetsObserver(): LiveData<List<PreloadItemAssets>?>
    fun addOrReplacePreloadingItem(preloadingItem: PreloadItemAssets)
    fun removePreloadingItem(index: Int)

    val pageHasChangedObserver: LiveData<Int?>
    fun setCaptionChangeObserver(imageMetaData: ImageMetaData): LiveData<String?>

    /**
     * Both flags are nullable, and ImageGalleryPagerCallbacks forwards each one unchanged to its
     * view model.
     */
    override fun setUpdateState(isVerticalSlidingEnabled: Boolean?, isPagingEnabled: Boolean?)
    fun setImageAsPrivate(isPrivate: Boolean)
    /**
     * In ImageGalleryPagerCallbacks, currentIndex falls back to the launch argument's image index
     * when there is no pager, while getCurrentItem falls back to 0.
     */
    override fun currentIndex(): Int
    fun getCurrentItem(): Int
    fun openComments(footprint: Footprint, openKeyboard: Boolean, imageFilename: String?, imageIndex: Int)

    override val itemViewModel: GalleryItemViewModel
    override fun isFragmentVisible(): Boolean
}
