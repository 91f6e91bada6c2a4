/*
 * Picks which preview controller to bind or unbind for one gallery item, based on the flags in its
 * asset metadata. Each of the four controllers is built from the same item data on first access
 * and then reused, so later startCurrent and stopCurrent calls reach the same instance.
 */
package app.gallery.media

class ItemControllerFactory(private val itemData: GalleryItemData) {

    /**
     * Lazy delegates keep unused controllers from being constructed at all, for example for an
     * item that is only ever a photo.
     */
    private val imageControllerLazy: Lazy<ImagePreview> =
        lazy { ImagePreview(itemData) }
    private val documentControllerLazy: Lazy<GpxPreview> = lazy {
        GpxPreview(itemData)
    }
    private val otherControllerLazy: Lazy<PdfPreview> = lazy {
        PdfPreview(itemData)
    }
    private val videoControllerLazy: Lazy<VideoItemController> =
        lazy { VideoItemController(itemData) }

    private val imageController: ImagePreview
        get() = imageControllerLazy.value

    private val otherController: PdfPreview
        get() = otherControllerLazy.value

    val documentController: GpxPreview
        get() = documentControllerLazy.value

    val videoController: VideoItemController
        get() = videoControllerLazy.value

    private fun selectController(): PlaybackController? {

        val itemMetaData = itemData.assetMetaData ?: return null

        val isDestroyed: Boolean = !itemData.galleryItemCallbacks.isReady() || itemData.fragment.isDetached
        // The flags are checked in this order, so an item flagged both isPhoto and isVideo goes to
        // the image preview. An item with none of the flags set, or whose callbacks are not ready,
        // gets null and nothing is called.
        return when {
            isDestroyed -> null
            itemMetaData.isPhoto -> imageController
            itemMetaData.isGpx -> documentController
            itemMetaData.isPdf -> otherController
            itemMetaData.isVideo -> videoController
            else -> null
        }
    }

    fun startCurrent() {
        val controller = selectController()
        controller?.bind()
    }

    fun stopCurrent() {
        val controller = selectController()
        controller?.unbind()
    }
}
