/*
 * Exposes the preview fragment, its optional pager and the preview view model through
 * GalleryCallbacksHelper. Readiness follows the fragment's visibility, and positions come from the
 * pager, falling back to 0 without one. Captions and the selected index are LiveData mapped from
 * the view model's state, while scroll flags, reload and item replacement go to the view model.
 */
package app.attachmentpreview

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.viewpager2.widget.ViewPager2
import app.gallery.media.GalleryCallbacksHelper
import app.gallery.media.PagerItemStateViewModel
import attachmentpreview.AttachmentPreviewViewModel
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.features.attachmentPreview.AttachmentPreviewFragment

class AttachmentPreviewBinding(
    private val fragment: AttachmentPreviewFragment,
    private val pager: ViewPager2?,
    private val viewModel: AttachmentPreviewViewModel,
    private val itemViewModel: PagerItemStateViewModel,
) : GalleryCallbacksHelper {

    override fun isReady(): Boolean = fragment.isVisible

    override fun pagerViewModel(): PagerItemStateViewModel = itemViewModel

    fun getPagerPosition(): Int = pager?.currentItem ?: 0

    override fun setPlaybackState(swipeDown: Boolean?, pageScroll: Boolean?) {
        viewModel.apply {
            setSwipeDownInProgress(swipeDown)
            setPageScrollInProgress(pageScroll)
        }
    }

    /**
     * Yields the caption of the image at index i, or null when i is outside the list, for example
     * i = 3 with three images; each call builds a new mapped LiveData.
     */
    override fun getPathAt(i: Int): LiveData<String?> {
        return viewModel.state.map { if (i >= 0 && i < it.images.size) it.images[i].caption else null }
    }

    override val currentPosition: Int get() {
        return pager?.currentItem ?: 0
    }

    override val selectedIndex: LiveData<Int?>
        get() = viewModel.state.map { it.currentShownItem }

    override val metadataState: LiveData<Boolean> get() = viewModel.editingState

    override fun reload() {
        viewModel.stopEditing()
    }

    override fun updateItem(updatedItem: ImageMetaData) {
        viewModel.replaceImage(updatedItem)
    }
}
