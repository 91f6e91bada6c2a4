/*
 * Holds the gallery's pager state and a separate list of preloading items, both as LiveData. The
 * state starts empty, is filled once from the shared args by loadImagesIfEmpty, then changes
 * through caption edits, which also write to the stored footprint, and through updateItemPosition.
 * Preloading items are kept by id, each change publishing a new list.
 */
package com.zenvalio.features.imageGallery

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.gallery2.ListCache
import com.zenvalio.core.datamodel.ImageMetaData
import app.gallery.media.GalleryPagerViewModel
import app.gallery.media.GalleryPagerViewModel.GalleryPagerState
import preloading.ImageGalleryEvent
import app.data.repository.DatabaseManager
import di.imageGalleryScope

class ImageGalleryViewModel(navArgsId: String) :
    GalleryPagerViewModel(navArgsId, imageGalleryScope, ImageGallerySharedArgsFactory::class) {

    private val preloadingItemsMutable = MutableLiveData<List<ImageGalleryEvent>>()
    val preloadingItems: LiveData<List<ImageGalleryEvent>> get() = preloadingItemsMutable

    private val args: ImageGallerySharedArgsFactory.ImageGallerySharedArgs
        get() = getViewModel() as ImageGallerySharedArgsFactory.ImageGallerySharedArgs

    init {
        // State initialisation
        stateData.value = GalleryPagerState()
    }

    fun upsertPreloadingItem(preloadingItem: ImageGalleryEvent) {
        val list = preloadingItemsMutable.value?.toMutableList()?.also { items ->
            val index = items.indexOfFirst {it.id == preloadingItem.id}
            // Matching by id keeps an item's place: with ids [1, 2], upserting id 2 replaces the
            // second entry and id 5 is appended.
            if (index == -1) {
                items.add(preloadingItem)
            }else {
                items[index] = preloadingItem
            }
        }?: listOf(preloadingItem)
        preloadingItemsMutable.value = list
    }

    fun removePreloadingItem(id: Int) {
        // Removes every entry with that id; with no list yet the result is an empty list.
        val list = preloadingItemsMutable.value?.toMutableList()?.also {
            it.removeIf {
                it.id == id
            }
        }?: emptyList()
        preloadingItemsMutable.value = list
    }

    @Suppress("UNCHECKED_CAST")
    fun loadImagesIfEmpty(
    ) {
        val state = stateData.value!!
        // Loads only on a fresh state; once images are set or the index has moved, later calls do
        // nothing.
        if (state.images.isEmpty() && state.imageIndex <= 0) {
            updateState(
                imageIndex = args.imageIndex,
                images = when {
                    args.imagesFromHolder -> ListCache.getInstance().list as List<ImageMetaData>?
                    else -> args.attachments?.let { ArrayList(it) }
                }
            )
        }
    }

    fun updateCaption(filename: String?, caption: String?) {
        // An empty caption is cleared to null in the gallery's copy, while the footprint's
        // matching images below get the string as given.
        val text: String? = caption!!.ifEmpty { null }
        val viewState = stateData.value!!
        val imageList = ArrayList<ImageMetaData>()
        for (image in viewState.images) {
            if (image.filename == filename) {
                image.caption = text
                val footprint =
                    DatabaseManager.getInstance().getFootprint(image.footprintId)
                for (img in footprint.images) {
                    if (img.filename == filename) {
                        img.caption = caption
                    }
                }
                DatabaseManager.getInstance()
                    .updateFootprintAndNotify(footprint, footprint.localId, true)
            }
            imageList.add(image)
        }
        updateState(images = imageList, forceUpdate = true)
    }

    fun updateItemPosition(p: Int) {
        val viewState = stateData.value!!
        val imageList = ArrayList(viewState.images)
        // Sets commentsTotal on the item at the current imageIndex in place; the copied list holds
        // those same objects and is published as a new state.
        viewState.images.forEachIndexed { i, item ->
            if (i == viewState.imageIndex) {
                item.commentsTotal = p
            }
        }
        stateData.value = viewState.copy(images = imageList)
    }
}
