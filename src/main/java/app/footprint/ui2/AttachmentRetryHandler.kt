/*
 * Retries an attachment that arrives in a Bundle. retryAttachment reads the attachment and finds
 * an existing image with the same non-null uri that is still preparing without a prepared path. It
 * checks the incoming copy and swaps it into both the footprint's image list and the adapter, or
 * removes the old entry if a check throws. Unless the view model reports flagged images, the list
 * is then serialized and saving is re-enabled on the UI thread. retryIndex is set by the lookup
 * and read by the error messages, so the lookup must run before any message is built.
 */
package app.footprint.ui2

import android.os.Bundle
import app.footprint5.FootprintViewModel
import com.zenvalio.app.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment

class AttachmentRetryHandler(
    private val viewModel: FootprintViewModel,
    private val fragment: NewEditFootprintFragment,
    private val bundle: Bundle?
) {
    /**
     * This type lets validateAttachment tell the size failure apart from other failures, so only
     * one dialog is shown.
     */
    class FileTooLargeException : Exception()

    private var retryIndex: Int? = null


    /**
     * A file over the limit shows the size dialog and throws FileTooLargeException. Any other
     * exception, such as a stream that cannot be opened, shows the retry dialog and is rethrown.
     */
    private fun validateAttachment(data: ImageMetaData) {
        try {
            if (isTooLarge(data)) {
                showTooLargeError()
                throw FileTooLargeException()
            }
        } catch (e: FileTooLargeException) {
            // The exception is rethrown unchanged so that the generic handler below does not add a
            // retry dialog on top of the size dialog.
            throw e
        } catch (e: Exception) {
            showRetryError()
            throw e
        }
    }

    @Throws(Exception::class)
    private fun ensureReady(data: ImageMetaData) {
        // An incoming attachment that is still preparing with no prepared path shows the preparing
        // dialog and fails. Only GPX attachments then get the size check.
        if (data.preparing && data.filePathPrepared == null) {
            showPreparingError()
            throw Exception("Attachment is preparing")
        }
        if (data.isGpx) {
            validateAttachment(data)
        }
    }

    private fun findMatchingAttachment(incoming: ImageMetaData): ImageMetaData? {
        var index = 0
        for (image in viewModel.footprintState.footprint.images!!) {
            // The index is incremented before the match test, so retryIndex is 1-based: a match on
            // the first image stores 1.
            index++
            val sameUri = image.uri == incoming.uri && image.uri != null
            val ready = image.preparing && image.filePathPrepared == null
            // A match needs the same non-null uri and an existing image that is still preparing
            // with no prepared path.
            if (sameUri && ready) {
                retryIndex = index
                return image
            }
        }
        // With no match, replaceAttachment returns without changing anything.
        return null
    }


    @Throws(Exception::class)
    private fun uploadAttachment(existing: ImageMetaData, incoming: ImageMetaData) {
        // The checks run on the incoming attachment before the swap, so a failure leaves the list
        // untouched and the caller then removes the old entry.
        ensureReady(incoming)
        swapAttachment(existing, incoming)
    }

    private fun swapAttachment(existing: ImageMetaData, incoming: ImageMetaData) {
        val list = viewModel.footprintState.footprint.images!!
        // existing came from this same list, so indexOf finds a position (the first equal entry).
        val pos = list.indexOf(existing)
        list[pos] = incoming
        // The adapter is updated at the same position to keep it aligned with the list. The call
        // is skipped when there is no adapter.
        fragment.imageAdapter?.replaceItem(pos, incoming)
    }

    private fun replaceAttachment(incoming: ImageMetaData) {
        val match = findMatchingAttachment(incoming) ?: return
        try {
            uploadAttachment(match, incoming)
        } catch (e: Exception) {
            // On any failure from the checks, the stale preparing entry is dropped from both the
            // list and the adapter.
            removeAttachment(match)
            e.message
        }
    }

    private fun removeAttachment(data: ImageMetaData) {
        viewModel.footprintState.footprint.images!!.remove(data)
        fragment.imageAdapter?.updateItems(viewModel.footprintState.footprint.images!!)
    }

    private fun reloadAttachments() {
        // When the view model reports flagged images, neither serialization nor the save re-enable
        // happens.
        if (viewModel.hasFlaggedImages()) return
        viewModel.footprintState.footprint.serializeImages()
        // The menu update is posted to the UI thread through the activity.
        fragment.requireActivity().runOnUiThread { onReloadUi() }
    }

    private fun onReloadUi() {
        fragment.menuProvider.setSaveEnabled(true)
    }

    private fun getAttachmentFromBundle(bundle: Bundle?): ImageMetaData? {
        return try {
            // A null bundle makes !! throw, and that is mapped to null below. A missing key also
            // yields null.
            bundle!!.getParcelable<ImageMetaData>("com.zenvalio.app.EXTRA_ATTACHMENT")
        } catch (e: NullPointerException) {
            // No bundle given
            null
        }
    }

    /**
     * The size is counted by reading a freshly opened stream, stopping once past the limit.
     */
    private fun isTooLarge(data: ImageMetaData): Boolean {
        val resolver = fragment.requireContext().contentResolver
        // A null stream makes !! throw, and validateAttachment reports that as a retry error.
        val stream = resolver.openInputStream(data.uri)!!
        var size = 0L
        val buffer = ByteArray(8192)
        // The stream is read in 8192-byte chunks only until the total passes 5242880. For a file
        // of exactly 5242880 bytes, the loop reads once more, gets -1, and the method returns
        // false.
        while (size <= 5242880) {
            val n = stream.read(buffer)
            if (n < 0) break
            size += n
        }
        stream.close()
        // Limit is 5 MB
        return size > 5242880
    }

    private fun showRetryError() {
        val message = fragment.resources.getString(R.string.toast_attachment_change_attempt, retryIndex)
        // No dialog is shown while the screen is in the background.
        if (!viewModel.footprintState.isActivityInBackground) {
            fragment.createInfoDialog().show(message)
        }
    }

    private fun showTooLargeError() {
        val message = fragment.resources.getString(R.string.toast_file_size_error_message)
        if (!viewModel.footprintState.isActivityInBackground) {
            fragment.createInfoDialog().show(message)
        }
    }

    private fun showPreparingError() {
        var message = fragment.resources.getString(R.string.toast_attachment_change_attempt, retryIndex)
        // The bundle is non-null here: this method is only reached after getAttachmentFromBundle
        // returned an attachment from it.
        val error = bundle!!.getString("com.zenvalio.app.EXTRA_ATTACHMENT_ERROR_MESSAGE", null)
        if (error != null) {
            // The optional error text is appended in parentheses after a blank line.
            message += "\n\n($error)"
        }
        if (!viewModel.footprintState.isActivityInBackground) {
            fragment.createInfoDialog().show(message)
        }
    }

    fun retryAttachment() {

        // Returns early when the bundle holds no attachment or the footprint has no images. This
        // also keeps the images!! calls below from failing.
        val attachment = getAttachmentFromBundle(bundle) ?: return
        if(viewModel.footprintState.footprint.images.isNullOrEmpty()) return
        replaceAttachment(attachment)
        // The reload runs whether or not a match was found and whether the swap succeeded.
        reloadAttachments()
    }
}
