/*
 * Saves the shared video under DCIM/ExampleApp and reports the outcome in the toolbar. share uses
 * MediaStore from Android Q onward and the app's external DCIM folder on older versions. Both
 * paths read the source through the app's FileProvider and copy it with copyStream on the IO
 * dispatcher. Each removes the destination when copying fails and asks the media scanner to index
 * the result. Each returns true only when the copy finished.
 */
package app.share2

import android.content.ContentValues
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.zenvalio.R
import com.zenvalio.ui.MainActivity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import share.preview.ShareVideoPreviewInitialArgs

class VideoSaver(
    private val activity: MainActivity,
    private val shareData: ShareVideoPreviewInitialArgs
) : ShareAction(
    activity = activity,
    shareData = shareData
) {
    /**
     * Copies in 1024-byte chunks until read returns -1; for example, a 2,500-byte file takes reads
     * of 1024, 1024 and 452 bytes. Returns false if either stream is null or an IOException
     * occurs. It does not close the streams.
     */
    private fun copyStream(input: InputStream?, output: OutputStream?): Boolean {
        try {
            if (input == null || output == null) {
                return false
            }
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while ((input.read(buffer).also { bytesRead = it }) != -1) {
                output.write(buffer, 0, bytesRead)
            }
            return true
        } catch (e: IOException) {
            return false
        }
    }

    // Used below Android Q: copies the video into the app's external DCIM folder.
    private suspend fun saveToPictures() = withContext(Dispatchers.IO) {
        try {
            val sourceFile = File(shareData.getVideoFilePath())
            val sourceUri = FileProvider.getUriForFile(
                activity,
                "com.zenvalio.fileprovider", sourceFile
            )
            val destinationDirectory = File(
                activity.getExternalFilesDir(Environment.DIRECTORY_DCIM),
                "ExampleApp"
            )
            if (!destinationDirectory.exists()) {
                destinationDirectory.mkdirs()
            }
            // Uses the share message as the file name and requires it to be non-null.
            val destinationFile = File(
                destinationDirectory,
                shareData.getShareMessage()!!
            )
            val inputStream = activity.contentResolver.openInputStream(
                sourceUri
            )
            // use closes the input stream even on the early return below; a null stream makes
            // copyStream return false.
            inputStream.use { fileInputStream ->
                FileOutputStream(destinationFile).use { fileOutputStream ->
                    val result = copyStream(fileInputStream, fileOutputStream)
                    // A failed copy can leave a partial file, so it is deleted before the scan.
                    if (!result) destinationFile.delete()
                    MediaScannerConnection.scanFile(
                        activity,
                        arrayOf(destinationFile.absolutePath),
                        null,
                        null
                    )
                    // Returns from the whole withContext block after both streams have closed, so
                    // this value becomes the method's result.
                    return@withContext result
                }
            }
        } catch (e: IOException) {
            return@withContext false
        }
    }

    // Used from Android Q on: inserts the video into the shared MediaStore collection.
    private suspend fun saveToMediaStore() = withContext(Dispatchers.IO) {
        try {

            val sourceFile = File(shareData.getVideoFilePath())
            val sourceUri = FileProvider.getUriForFile(
                activity,
                "com.zenvalio.fileprovider", sourceFile)

            val values = ContentValues()
            // Display name, MIME type and relative path decide where MediaStore places the entry.
            // RELATIVE_PATH exists only from Android Q, which share checks before calling.
            values.put(
                MediaStore.MediaColumns.DISPLAY_NAME,
                shareData.getShareMessage()
            )
            values.put(
                MediaStore.MediaColumns.MIME_TYPE,
                "video/mp4"
            )
            values.put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                "DCIM/ExampleApp"
            )
            // insert returns null when no entry can be created, and then the method returns false
            // without copying.
            val destinationUri = activity.contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
            )
            if (destinationUri != null) {
                // This inner catch turns a failed copy into false, so the code still reaches the
                // step that deletes the new, incomplete entry.
                val result = try {
                    val inputStream = activity.contentResolver.openInputStream(sourceUri)
                    inputStream.use { input ->
                        activity.contentResolver.openOutputStream(destinationUri).use { output ->
                            copyStream(
                                input,
                                output
                            )
                        }
                    }
                } catch (e: IOException) {
                    false
                }
                if (!result) {
                    activity.contentResolver.delete(destinationUri, null, null)
                }
                MediaScannerConnection.scanFile(
                    activity,
                    arrayOf(destinationUri.path),
                    null,
                    null
                )
                return@withContext result
            } else {
                return@withContext false
            }
        } catch (e: IOException) {
            return@withContext false
        }
    }

    override suspend fun share() {
        // The SDK check picks the storage path at runtime; both paths report success as a Boolean.
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saveToMediaStore()
        } else {
            saveToPictures()
        }

        if(status) {
            activity.toolbarController.showMessageRes(
                messageRes = R.string.video_saved
            )
        } else {
            activity.toolbarController.showMessageRes(
                messageRes = R.string.unexpected_error
            )
        }
    }

}
