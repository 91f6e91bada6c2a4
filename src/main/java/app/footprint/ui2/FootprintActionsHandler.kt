/*
 * Carries out the attachment preview sheet's actions for the image currently selected in
 * fragment.appBarProvider.footprintState. Most actions first dismiss the image picker, then read
 * the selected image through images!![selectedImageIndex]. Depending on the action, they open the
 * preview screen, remove the photo, open the editor, or copy the image's timestamp or coordinates
 * onto the footprint, with a snackbar reporting success or a problem. Closing the sheet re-sorts
 * the images.
 */
package app.footprint.ui2

import android.location.Location
import android.widget.Toast
import app.attachmentpreview.AttachmentPreviewCallbacks
import attachmentpreview.AttachmentPreviewSharedArgs
import app.footprinteditor.ImageEditorLauncher
import com.zenvalio.app.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import java.util.Calendar

class FootprintActionsHandler(private val fragment: NewEditFootprintFragment): AttachmentPreviewCallbacks {
    override fun onOptionTwo() {
        fragment.imagePicker.dismiss()
        // Open preview
        val args = AttachmentPreviewSharedArgs(
            footprint =  fragment.appBarProvider.footprintState.footprint,
            selectedImageIndex =  fragment.appBarProvider.footprintState.selectedImageIndex,
            trip =  fragment.appBarProvider.footprintState.trip
        )

        // The preview gets the current footprint, selection and trip, together with
        // fragment.getSelectedMedia() as activityResults.
        fragment.navigator.navigateTo(
            args,
            activityResults =  fragment.getSelectedMedia()
        )

    }

    override fun setPrivate(isPrivate: Boolean) {
        val data =
             fragment.appBarProvider.footprintState.footprint.images!![ fragment.appBarProvider.footprintState.selectedImageIndex]
        // The flag is set on the image object held in the footprint's list, and that item is then
        // removed from the adapter.
        data.isPrivate = isPrivate
         fragment.imageAdapter!!.removeItem(data)
    }
    override fun onOptionFive() {

         fragment.imagePicker.dismiss()
        val timestamp =  fragment.appBarProvider.footprintState.footprint.images!![ fragment.appBarProvider.footprintState.selectedImageIndex].timestamp
        // An image without a timestamp does nothing and shows no snackbar.
        if (timestamp != null) {
            // Any exception from converting or applying the timestamp shows the problem snackbar
            // instead of the success one.
            try {
                val instance: Calendar = Calendar.getInstance()
                instance.timeInMillis = java.lang.Long.valueOf(timestamp)
                 // The time is applied with openPicker = false.
                 fragment.dateRangeController.applyTime(instance, openPicker = false)
                 fragment.coreUtil.showSnackbar( fragment.getString(R.string.toast_metadata_applied), Toast.LENGTH_SHORT)
            } catch (e: Exception) {
                "Timestamp: $timestamp"
                 fragment.coreUtil.showSnackbar( fragment.getString(R.string.toast_metadata_problem), Toast.LENGTH_SHORT)
            }
        }
    }

    override fun onOptionOne() {
         fragment.imagePicker.dismiss()
         fragment.removePhoto( fragment.appBarProvider.footprintState.selectedImageIndex)
    }

    override fun onOptionThree() {
         fragment.imagePicker.dismiss()
        ImageEditorLauncher( fragment.appBarProvider,  fragment).openImageEditor()
    }

    override fun onOptionFour() {

         fragment.imagePicker.dismiss()
        val x =  fragment.appBarProvider.footprintState.footprint.images!![ fragment.appBarProvider.footprintState.selectedImageIndex].lat
        val y =  fragment.appBarProvider.footprintState.footprint.images!![ fragment.appBarProvider.footprintState.selectedImageIndex].lng
        
        // Both latitude and longitude must be present; otherwise nothing happens.
        if (x != null && y != null) {
             try {
                 // The location is built with provider "manual", the image's coordinates and
                 // accuracy 0.
                 val location: Location = Location("manual")
                 location.latitude = x
                 location.longitude = y
                 location.accuracy = 0.0f
                 fragment.applyLocation(location)
                 fragment.coreUtil.showSnackbar( fragment.getString(R.string.toast_metadata_applied_location), Toast.LENGTH_SHORT)
             } catch (e: IllegalArgumentException) {
                  fragment.coreUtil.showSnackbar(
                      fragment.getString(R.string.toast_metadata_problem_location),
                      Toast.LENGTH_SHORT
                  )
             }
        }
    }

    override fun onSheetDismissed() {
        // The images are re-sorted whenever the sheet closes.
        fragment.appBarProvider.sortImages()
    }
}
