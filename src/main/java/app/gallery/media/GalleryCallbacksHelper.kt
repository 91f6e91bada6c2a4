package app.gallery.media

import androidx.lifecycle.LiveData
import com.zenvalio.core.datamodel.ImageMetaData

/**
 * What a gallery page and its item controllers ask of the screen that hosts the pager (the image
 * gallery or the attachment preview).
 */
interface GalleryCallbacksHelper {
    /** The per-page state that all pages of the pager share. */
    fun pagerViewModel(): PagerItemStateViewModel

    /** True while the host screen is shown; a page wires nothing otherwise. */
    fun isReady(): Boolean

    /** Index of the page the pager shows. */
    val currentPosition: Int

    /**
     * Turns the host's vertical slide (swipe down to close) and paging on or off; null leaves a
     * switch as it is.
     */
    fun setPlaybackState(verticalSlidingEnabled: Boolean?, pagingEnabled: Boolean?)

    /** The shown page's index, after every page change. */
    val selectedIndex: LiveData<Int?>

    /** The caption of the item at index i, read again on every change of the host's state. */
    fun getPathAt(i: Int): LiveData<String?>

    /** True while the host asks the current page to edit its caption. */
    val metadataState: LiveData<Boolean>

    /** Ends the host's request to edit a caption. */
    fun reload()

    /** Stores an item whose caption a page has changed. */
    fun updateItem(updatedItem: ImageMetaData)
}
