/*
 * Bundles what one gallery page needs: callbacks, host activity and fragment, view binding, page
 * index and asset metadata.
 */
package app.gallery.media

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.binding.MediaViewerBinding
import com.zenvalio.core.datamodel.ImageMetaData

data class GalleryItemData(
    val galleryItemFragmentCallbacks: GalleryCallbacks2,
    val galleryItemCallbacks: GalleryCallbacksHelper,
    val activity: Activity,
    val fragment: Fragment,
    val attachmentIndex: Int,
    val binding: MediaViewerBinding,
    val viewRoot: View,
    val assetMetaData: ImageMetaData?,
    val disableGpxStats: Boolean
) {
    val context: Context = activity.applicationContext

    fun getAttachmentState(): PagerItemStateViewModel.PagerItemState {
        // Reads the page's entry in the shared per-index state, which getState creates with
        // defaults if absent.
        return galleryItemCallbacks.pagerViewModel().getState(attachmentIndex)
    }
}
