/*
 * Decides whether one gallery item should start loading its asset, given the load events of all
 * items. The current page loads unless it is already queued, loading or loaded. Any other page is
 * skipped when it is a PDF or while any item is loading.
 */
package app.gallery.media

import preloading.ImageGalleryEvent
import com.zenvalio.core.datamodel.ImageMetaData

class AdjacentPagePreloader(
    private val loadAsset: () -> Unit,
    private val itemIndex: Int,
    private val currentIndex: Int,
    private val assetMetaData: ImageMetaData?
) {
    private fun hasItemInProgress(list: List<ImageGalleryEvent>): Boolean {
        return list.any { it.isLoading }
    }

    private fun hasCurrentItemPending(list: List<ImageGalleryEvent>): Boolean {
        return list.any { it.id == itemIndex && (it.isQueued || it.isLoading || it.isLoaded) }
    }

    fun preload(preloadedItems: List<ImageGalleryEvent>) {
        if (hasCurrentItemPending(preloadedItems)) return

        // The current page loads even while other items are loading.
        if (currentIndex == itemIndex) {
            loadAsset()
            return
        }

        if (assetMetaData!!.isPdf) return

        if (hasItemInProgress(preloadedItems)) return

        // Load immediate neighbors, or any item when nothing else is in progress.
        val neighbors = listOf(currentIndex - 1, currentIndex + 1)
        if (itemIndex in neighbors || !hasItemInProgress(preloadedItems)) {
            loadAsset()
        }
    }
}
