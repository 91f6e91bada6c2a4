/*
 * Handles request 102, the camera result. On success, the photo at the output URI stored in the
 * fragment's footprint state becomes a "photo" attachment, and its index is sent to the bridge. A
 * background copy to a DCIM subfolder is then started, and the stored URI is cleared. The copy
 * runs later on its own thread and reads outputFileName from the shared footprint state at that
 * time, so that name must still be set when the copy runs. Copy errors inside the try block are
 * swallowed, and the attachment stays added either way.
 */
package footprint.result

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Environment
import androidx.core.content.FileProvider
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import app.common.Optional
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executors

class CameraResultHandler(private val fragment: NewEditFootprintFragment) :
    FragmentResultHandler(fragment) {
    override val requestCode: Int = 102

    override fun onResult(resultCode: Int, intent: Intent?) {
        // A cancelled or failed capture leaves the footprint state untouched, including the stored
        // URI. A null URI also does nothing.
        if (resultCode != Activity.RESULT_OK) return
        fragment.appBarProvider.footprintState.outputFileUri?.let {
            val i = resultBridge.addAttachment(it, "photo")
            // A result of -1 means the photo was not added, so no index update is sent. The
            // gallery copy and the URI clearing still happen.
            if (i != -1) {
                resultBridge.updateAttachmentIndexes(listOf(i))
            }
            saveToGallery()
            // The URI can be cleared right after the copy starts because the copy reads
            // outputFileName, not outputFileUri.
            fragment.appBarProvider.updateFootprint(outputFileUri = Optional.ofNullable(null))
        }
    }

    private fun saveToGallery() {
        // A new executor is made for each call. shutdown right after execute blocks further tasks
        // but lets the queued copy finish, after which the thread ends.
        val saveExecutor = Executors.newSingleThreadExecutor()
        saveExecutor.execute { copyToPublicStorage(fragment) }
        saveExecutor.shutdown()
    }

    companion object {
        // Copies the cached camera photo into the public DCIM folder and registers it with the media scanner.
        private fun copyToPublicStorage(fragment: NewEditFootprintFragment) {
            val cacheDir = File(fragment.requireActivity().cacheDir, "pictures")
            // outputFileName must be set. The !! sits outside the try, so a null throws on the executor
            // thread.
            val tmpSaveFile = File(cacheDir, fragment.appBarProvider.footprintState.outputFileName!!)

            // This content URI is built before the try block, so an exception from getUriForFile
            // is not caught below.
            val photoUri = FileProvider.getUriForFile(
                fragment.requireContext(),
                "com.zenvalio.fileprovider",
                tmpSaveFile
            )

            try {
                val imageDir =
                    File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "Wayfarer/"
                    )

                // The folder is created only when missing. An existing folder is reused as is.
                if (!imageDir.exists()) {
                    imageDir.mkdirs()
                }

                // If the resolver returns no stream, the copy ends silently, with nothing written
                // and no scan.
                val input = fragment.requireActivity().contentResolver.openInputStream(photoUri)
                    ?: return
                // The public copy keeps the same file name as the cached photo.
                val outputFilePath: String =
                    imageDir.toString() + File.separator + fragment.appBarProvider.footprintState.outputFileName

                input.use {
                    FileOutputStream(outputFilePath).use { out ->
                        val buf = ByteArray(1024)
                        var len: Int

                        // The data is copied in 1024-byte chunks until read returns -1. len holds
                        // the bytes actually read, so a 2500-byte file writes 1024, 1024, then
                        // 452.
                        while (input.read(buf).also { len = it } != -1) {
                            out.write(buf, 0, len)
                        }
                        out.flush()
                    }
                }

                // The file is registered with the media scanner so gallery apps can list it. The
                // completion callback ignores its path and URI.
                MediaScannerConnection.scanFile(
                    fragment.requireContext(),
                    arrayOf(imageDir.toString() + File.separator + fragment.appBarProvider.footprintState.outputFileName),
                    null
                ) { _, _ -> }
            } catch (e: Exception) {
                // Copy failures are ignored.
            }
        }
    }
}
