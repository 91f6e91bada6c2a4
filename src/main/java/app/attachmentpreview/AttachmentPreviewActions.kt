/*
 * Carries out the preview screen's option-sheet actions by reaching into the fragment's view
 * model, adapters, snackbar helper and indicator helper. The handlers that act first dismiss the
 * indicator helper and then work on an image. They delete the view model's current image, start
 * editing, or turn the fragment's imageMetaData coordinates or timestamp into a manual location or
 * the footprint's date fields. setPrivate writes the flag onto the current image, saves it and
 * refreshes its page indicator item.
 */
package app.attachmentpreview

import android.location.Location
import com.zenvalio.R
import com.zenvalio.features.attachmentPreview.AttachmentPreviewFragment
import java.util.Calendar

class AttachmentPreviewActions(
    private val fragment: AttachmentPreviewFragment,
) : AttachmentPreviewCallbacks {

    /**
     * Does nothing when the state or its current image is null.
     */
    override fun setPrivate(isPrivate: Boolean) {
        with(fragment) {
            val imageMetaData = viewModel.state.value?.getCurrentImage()
            imageMetaData?.apply {
                imageMetaData.isPrivate = isPrivate
                viewModel.saveImage(imageMetaData)
                pageIndicatorAdapter.updateItem(imageMetaData)
            }
        }
    }

    /**
     * Returns without a snackbar when the fragment's imageMetaData or its timestamp is null.
     * Otherwise it copies the timestamp into the footprint and shows the success message, or shows
     * the failure message if an exception is thrown.
     */
    override fun onOptionFive() {
        with(fragment) {
            indicatorHelper.dismiss()
            val timestamp = imageMetaData?.timestamp ?: return
            try {
                // Check if the timestamp is valid by attempting to create a date
                Calendar.getInstance().apply {
                    timeInMillis = timestamp
                }.also {
                    setTimestampsFromData()
                    coreUtil.showSnackbar(resources.getString(R.string.message_save_timestamp), 0)
                }
            } catch (ex: Exception) {
                "Timestamp: $timestamp"
                coreUtil.showSnackbar(resources.getString(R.string.message_save_timestamp_fail), 0)
            }
        }
    }

    /**
     * Calendar months start at 0, hence the +1, and every field is zero-padded, so MONTH 0 and
     * HOUR_OF_DAY 9 print as 01 and 09, giving the shape yyyy-MM-dd HH:mm:ss.
     */
    private fun formatTimestamp(timestamp: Calendar): String {
        return String.format(
            "%02d-%02d-%02d %02d:%02d:%02d",
            timestamp.get(Calendar.YEAR),
            timestamp.get(Calendar.MONTH) + 1,
            timestamp.get(Calendar.DAY_OF_MONTH),
            timestamp.get(Calendar.HOUR_OF_DAY),
            timestamp.get(Calendar.MINUTE),
            timestamp.get(Calendar.SECOND)
        )
    }

    private fun setTimestampsFromData() {
        with(fragment) {
            imageMetaData?.timestamp?.also {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = imageMetaData!!.timestamp!!
                val timestamp = formatTimestamp(calendar)
                // The same formatted string goes into all three date fields, and fullDay is false
                // because the string carries a time of day.
                viewModel.footprintWithImages.dateString = timestamp
                viewModel.footprintWithImages.dateUtc = timestamp
                viewModel.footprintWithImages.dateLocal = timestamp
                viewModel.footprintWithImages.fullDay = false
            }
        }
    }

    /**
     * Removes the current image, then closes the preview when the image list is empty or there was
     * no current image; otherwise it drops the same image from the pager adapter and the page
     * indicator.
     */
    override fun onOptionOne() {
        with(fragment) {
            indicatorHelper.dismiss()
            val imageMetaData = viewModel.state.value!!.getCurrentImage()
            imageMetaData?.let {
                viewModel.removeImage(imageMetaData)
            }

            if (viewModel.state.value!!.images.isEmpty() || imageMetaData == null) {
                // Close the preview if no more assets are available
                finishWithResult()
            } else {
                adapter.removeImage(imageMetaData)
                pageIndicatorAdapter.removeItem(imageMetaData)
            }
        }
    }

    override fun onOptionThree() {
        with(fragment) {
            indicatorHelper.dismiss()
            viewModel.startEditing()
        }
    }

    /**
     * Returns when either coordinate is missing. The Location uses the provider name manual and
     * zero accuracy, and the success snackbar is shown before the location is handed to the view
     * model.
     */
    override fun onOptionFour() {
        with(fragment) {
            indicatorHelper.dismiss()
            val latitude = imageMetaData?.lat ?: return
            val longitude = imageMetaData?.lng ?: return
            try {
                val manualLocation = Location("manual").apply {
                    this.latitude = latitude
                    this.longitude = longitude
                    accuracy = 0f
                }
                coreUtil.showSnackbar(resources.getString(R.string.message_save_location), 0)
                viewModel.setLocation(manualLocation)
            } catch (error: IllegalArgumentException) {
                coreUtil.showSnackbar(resources.getString(R.string.message_save_location_fail), 0)
            }
        }
    }

    /**
     * Opening the preview (the screen is the preview) and closing the sheet need no action here.
     */
    override fun onOptionTwo() {
    }

    override fun onSheetDismissed() {
    }
}
