/*
 * Offers the video to other apps. share wraps the file in a FileProvider content URI and builds an
 * ACTION_SEND intent of type video/mp4 that grants read access to that URI. It then opens the
 * system chooser. If no activity can handle the intent, nothing is shown. Any exception is caught
 * and ignored, so the user gets no feedback.
 */
package app.share2

import android.content.Intent
import androidx.core.content.FileProvider
import com.zenvalio.R
import com.zenvalio.ui.MainActivity
import java.io.File
import share.preview.ShareVideoPreviewInitialArgs

class VideoSharer(
    private val activity: MainActivity,
    private val shareData: ShareVideoPreviewInitialArgs
) : ShareAction(
    activity = activity,
    shareData = shareData
) {

    private fun startChooser(intent: Intent){
        // A null result means no installed app accepts the intent; without this check,
        // startActivity would throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(
                Intent.createChooser(intent, activity.getString(R.string.share_title))
            )
        }
    }

    override suspend fun share() {
        try {
            val movieFile = File(shareData.getVideoFilePath())
            val movieUri = FileProvider.getUriForFile(
                activity,
                "com.zenvalio.fileprovider",
                movieFile
            )
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "video/mp4"
            shareIntent.putExtra(Intent.EXTRA_STREAM, movieUri)
            // Without this flag, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startChooser(shareIntent)
        } catch (e: Exception){
        }
    }
}
