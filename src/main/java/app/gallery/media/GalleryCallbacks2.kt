package app.gallery.media

import androidx.media3.exoplayer.ExoPlayer

/**
 * What an item controller reports to the gallery page that shows the item.
 */
interface GalleryCallbacks2 {
    /** The item could not be loaded. */
    fun onLoadFailed()

    /** The video player of the item changed its position or play state. */
    fun onPlayerVisibilityChanged(exoPlayer: ExoPlayer?, isVisible: Boolean)

    /** Loading started, the item is displayed, or it failed; all null clears the flags. */
    fun onLoadStateChanged(isLoading: Boolean? = null, isDisplayed: Boolean? = null, isError: Boolean? = null)
}
