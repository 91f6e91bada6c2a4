/*
 * Sends a video to WhatsApp with a plain ACTION_SEND intent pinned to the WhatsApp package. No
 * resolve check is made first; the launch is simply attempted.
 */
package app.share2

import android.content.Intent
import androidx.core.content.FileProvider
import com.zenvalio.R
import com.zenvalio.ui.MainActivity
import java.io.File
import share.preview.ShareVideoPreviewInitialArgs

class WhatsAppShare(private val activity: MainActivity, private val shareData: ShareVideoPreviewInitialArgs) :
    ShareAction(activity, shareData) {


    override suspend fun share() {
        try {
            val storeVideoFile = File(shareData.getVideoFilePath())
            val storeVideoUri = FileProvider.getUriForFile(activity, "com.zenvalio.fileprovider", storeVideoFile)
            val storeIntent = Intent(Intent.ACTION_SEND)
            storeIntent.type = "video/mp4"
            storeIntent.putExtra(Intent.EXTRA_STREAM, storeVideoUri)
            storeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            storeIntent.setPackage("com.whatsapp")
            activity.startActivity(storeIntent)
        } catch (e: Exception) {
            activity.toolbarController.showSnackbar(activity.applicationContext.getString(R.string.share_to_app_not_install_error_messages, "WhatsApp"))
        }
    }


}
