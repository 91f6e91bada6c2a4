/*
 * Edits the caption of the footprint's selected image through a text input dialog. openImageEditor
 * returns without a dialog when the image list is null or empty. Otherwise it prefills the dialog
 * with the selected caption, locks the activity orientation and shows the dialog. Both listener
 * callbacks restore orientation, and confirm writes the trimmed text into a new list that goes to
 * the view model.
 */
package app.footprinteditor

import android.content.pm.ActivityInfo
import com.zenvalio.ZenvaLioApplication
import com.zenvalio.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import app.dialog.InputDialogFragment
import app.footprint5.FootprintViewModel
import app.common.Optional

class ImageEditorLauncher(
    private val viewModel: FootprintViewModel, private val fragment: NewEditFootprintFragment
) {

    fun openImageEditor() {
        val images = viewModel.footprintState.footprint.images?.takeIf { it.isNotEmpty() } ?: return
        // selectedImageIndex must lie within images, or this get throws IndexOutOfBoundsException;
        // the entry itself may be null, which is why caption is read with ?.
        val image = images[viewModel.footprintState.selectedImageIndex]

        val dialog = InputDialogFragment.newInputInstance(
            R.string.image_edit_label,
            R.string.image_edit_hint,
            R.string.alert_dialog_cancel,
            R.string.alert_dialog_ok,
            0,
            true,
            image?.caption,
            true,
            100,
            true,
            -1
        )
        dialog.setListener(object : InputDialogFragment.InputDialogListener {
            override fun onCancel(identifier: Int, inputValue: String?) {
                ZenvaLioApplication.resetOrientation(fragment.requireActivity())
            }

            override fun onConfirm(identifier: Int, inputValue: String?) {
                ZenvaLioApplication.resetOrientation(fragment.requireActivity())
                // The list is read again at confirm time rather than reused from openImageEditor,
                // so a list that is null or empty by then ends the callback without saving.
                val currentList = viewModel.footprintState.footprint.images ?: return
                if (currentList.isEmpty()) {
                    return
                }
                // The new ArrayList holds the same ImageMetaData objects, so the caption
                // assignment below also changes the object the current state list refers to.
                val arrayList: ArrayList<ImageMetaData> = ArrayList(currentList.toList())
                // Trims control characters and spaces, not only Unicode whitespace
                arrayList[viewModel.footprintState.selectedImageIndex]!!.caption = inputValue?.trim { it <= ' ' }
                viewModel.applyFootprintFields(images = Optional.ofNullable(arrayList))
            }
        })
        fragment.requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        dialog.show(fragment.parentFragmentManager, "dialog")
    }
}
