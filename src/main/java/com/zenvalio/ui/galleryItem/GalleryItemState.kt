package com.zenvalio.ui.galleryItem

/**
 * Pager state that a GalleryViewPager reports into: whether a page is scrolling, which page is
 * shown and which media item has focus, and whether paging is enabled. Null leaves a value as it
 * is.
 */
interface GalleryItemState {
    fun updateState(
        isScrolling: Boolean? = null,
        galleryPagePosition: Int? = null,
        focusedMediaPosition: Int? = null
    )

    fun updatePagerEnabled(enabled: Boolean)
}
