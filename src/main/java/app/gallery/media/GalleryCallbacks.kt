package app.gallery.media

import com.zenvalio.ui.galleryItem.AttachmentActions

/**
 * The image gallery screen as its pager sees it: the footer strip marks the shown item (the
 * pager's indicator), and a swipe-down that does not close the gallery springs back.
 */
interface GalleryCallbacks : AttachmentActions {
    /** Highlights the footer cell of the item the pager shows. */
    fun updateSelectedThumbnail()

    /** Moves the pager back to its place after a swipe-down that did not close the gallery. */
    fun animateBackToFit()

    override fun adjustIndicator() = updateSelectedThumbnail()
}
