/*
 * Shows the selected footprint image in the fragment's image picker and handles the privacy choice
 * made there. showMetaDialog opens the view, then stores the image's position as the selection.
 * The picker callback later sets isPrivate on the image at the selection current at that moment
 * and passes it to imageAdapter's removeItem.
 */
package app.footprinteditor

import app.footprint5.FootprintViewModel
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class ImageMetaUpdater(
    private val viewModel: FootprintViewModel, private val fragment: NewEditFootprintFragment
) {

    fun showMetaDialog() {
        val images = viewModel.footprintState.footprint.images ?: return
        // selectedImageIndex must be within images. The entry is nullable, and !! throws on null.
        val image = images[viewModel.footprintState.selectedImageIndex]
        fragment.imagePicker.showImage(image!!, true, true) { isPrivate ->
            setImagePrivacy(isPrivate)
        }
        // indexOf returns the first equal entry, or -1 if there is none, so with equal duplicates
        // the selection moves to the earliest one.
        val index = viewModel.footprintState.footprint.images.indexOf(image)
        viewModel.updateFootprint(selectedImageIndex = index)
    }

    private fun setImagePrivacy(isPrivate: Boolean) {
        val fragment = fragment
        // State is read through fragment.appBarProvider when the callback fires, so the index used
        // is whatever selection exists then.
        val image = fragment.appBarProvider.footprintState.footprint.images[fragment.appBarProvider.footprintState.selectedImageIndex]
        image.isPrivate = isPrivate
        fragment.imageAdapter!!.removeItem(image)
    }


}
