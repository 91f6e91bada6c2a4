package com.zenvalio.ui.galleryItem

/**
 * The screen around a GalleryViewPager: told on every page change to refresh its menu and move
 * its page indicator.
 */
interface AttachmentActions {
    fun invalidateMenu()

    fun adjustIndicator()
}
