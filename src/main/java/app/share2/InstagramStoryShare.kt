/*
 * Shares a video to an Instagram story using the same flow as the Facebook story share. It builds
 * a content URI for the video file and checks the intent with resolveActivity. It then either logs
 * an analytics event and launches the activity, or shows a snackbar.
 */
package app.share2

import android.content.Intent
import android.os.Bundle
import androidx.core.content.FileProvider
import com.zenvalio.R
import com.zenvalio.ui.MainActivity
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import share.preview.ShareVideoPreviewInitialArgs

class InstagramStoryShare(private val activity: MainActivity, private val shareData: ShareVideoPreviewInitialArgs) :
    ShareAction(activity, shareData) {


    override suspend fun share() {
        val storeVideoFile = File(shareData.getVideoFilePath())
        val storeVideoUri = FileProvider.getUriForFile(activity, "com.zenvalio.fileprovider", storeVideoFile)
        val storeIntent = Intent("com.instagram.share.ADD_TO_STORY")
        storeIntent.putExtra("source_application", "YOUR_FACEBOOK_APP_ID") // Facebook App ID value
        storeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Pinning the package means resolveActivity returns null whenever the Instagram app cannot
        // take this action, which sends control to the snackbar branch.
        storeIntent.setPackage("com.instagram.android")
        storeIntent.setDataAndType(storeVideoUri, "video/mp4")
        storeIntent.putExtra("content_url", shareData.buildShareUrl())

        val packageManager = activity.packageManager
        val activityStoreList = packageManager.resolveActivity(storeIntent, 0)
        if(activityStoreList != null){
            val bundle = Bundle()
            bundle.putString("platform", "Instagram")
            // The event name comes from shareData, and the platform is passed as a bundle
            // parameter. The event is logged before the activity starts.
            FirebaseAnalytics.getInstance(activity).logEvent(shareData.getShareEventName(), bundle)

            activity.startActivityForResult(storeIntent, 0)
        }else{
            activity.toolbarController.showSnackbar(activity.applicationContext.getString(R.string.share_to_app_not_install_error_messages, "Instagram"))
        }
    }


}
