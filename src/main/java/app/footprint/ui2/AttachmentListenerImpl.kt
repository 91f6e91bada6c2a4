/*
 * Handles callbacks from the footprint image list. An add request opens the media picker. A click
 * selects an image, then either warns that it is still preparing or opens the metadata dialog. A
 * list change is written back to the view model and then serialized. All of these share the view
 * model's footprintState, and a click stores the selection through updateFootprint before it
 * re-reads the clicked image.
 */
package app.footprint.ui2

import android.view.View
import app.footprint5.FootprintViewModel
import app.footprinteditor.ImageMetaUpdater
import app.ui.binding.NewEditFootprintBinding
import app.ui.footprint.FootprintAdapter
import app.common.Optional
import com.zenvalio.app.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class AttachmentListenerImpl(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment,
    private val binding: NewEditFootprintBinding
) : FootprintAdapter.AdapterCallbacks {

    override fun onAddRequested() {
        fragment.mediaPicker.show()
    }

    override fun onItemClicked(index: Int) {
        val footprint = viewModel.footprintState.footprint
        val imageList = footprint.images ?: return
        // An index at or past the end of the list is ignored, so no selection is stored for it.
        if (index >= imageList.size) return

        viewModel.updateFootprint(selectedImageIndex = index)
        // The image is read again from the state after updateFootprint rather than from imageList,
        // so it reflects the list once the selection is stored.
        val data = viewModel.footprintState.footprint.images!![index] ?: return


        if (data.preparing) {
            fragment.requireContext().let { context ->
                SnackbarFactory.makeSnackbar(
                    context,
                    0,
                    binding.root.findViewById<View>(R.id.header),
                    fragment.getString(R.string.toast_attachment_preparing),
                    0
                ).apply {
                    setAction(R.string.nav_show_details) {
                        onSnackbarAction(it)

                    }
                }.show()
            }
             return
        }

        // Only images that are not preparing reach the metadata dialog.
        ImageMetaUpdater(viewModel, fragment).showMetaDialog()
    }

    override fun onItemsChanged(list: ArrayList<ImageMetaData?>) {
        if (list == null) {
            viewModel.applyFootprintFields(images = Optional.ofNullable(null))
        } else {
            // Null entries are dropped and the rest are copied into a new ArrayList before they
            // are stored.
            viewModel.applyFootprintFields(images = Optional.ofNullable(ArrayList(list.filterNotNull())))
        }
        // The images are serialized after the update, so the new list is stored.
        viewModel.footprintState.footprint.serializeImages()
    }

    override fun getFocusedView(): View? = fragment.activity?.currentFocus

    private fun onSnackbarAction(view: View) {
        fragment.removePhoto(viewModel.footprintState.selectedImageIndex)
    }
}
