package preloading

/**
 * Load state of one gallery item, keyed by the item's index in the pager (id): queued, loading or
 * loaded. All flags start false.
 */
data class ImageGalleryEvent(
    val id: Int,
    val isQueued: Boolean = false,
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false
)
