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

    override fun isVisible(): Boolean = fragment.isVisible

    override fun getItemViewModel(): PagerItemStateViewModel = itemViewModel

    /**
     * Falls back to 0 when there is no pager.
     */
    override fun getPagerPosition(): Int = pager?.currentItem ?: 0

    /**
     * Null flags are stored as given.
     */
    override fun setGestureFlags(swipeDown: Boolean?, pageScroll: Boolean?) {
        viewModel.apply {
            swipeDownInProgress = swipeDown
            pageScrollInProgress = pageScroll
        }
    }

    fun getPathAt(i: Int): LiveData<String?> {
        // An out-of-range index yields null instead of throwing, and the value is re-derived on
        // every state change.
        return viewModel.state.map { if (i >= 0 && i < it.images.size) it.images[i].path else null }
    }

    fun getCurrentPosition(): Int {
        // Returns 0 when there is no pager, the same as getPagerPosition().
        return pager?.currentItem ?: 0
    }

    fun getSelectedIndex(): LiveData<Int?> {
        return viewModel.state.map { it.currentIndex }
    }

    val metadataState get() = viewModel.editingState

    fun reload() {
        viewModel.stopEditing()
    }

    fun updateItem(updatedItem: ImageMetaData) {
        viewModel.updateImage(updatedItem)
    }
}
