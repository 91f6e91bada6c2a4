/*
 * Shares a video to a Facebook story by sending the video file's content URI with the stories
 * action. The intent is checked with resolveActivity before launch. If something handles it, an
 * analytics event is logged and the activity is started; otherwise a snackbar reports that
 * Facebook is missing.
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

class FacebookStoryShare(private val activity: MainActivity, private val shareData: ShareVideoPreviewInitialArgs) :
    ShareAction(activity, shareData) {


    override suspend fun share() {
        val storeVideoFile = File(shareData.getVideoFilePath())
        // getUriForFile throws IllegalArgumentException if the file lies outside the provider's
        // configured paths.
        val storeVideoUri = FileProvider.getUriForFile(activity, "com.zenvalio.fileprovider", storeVideoFile)
        val storeIntent = Intent("com.facebook.stories.ADD_TO_STORY")
        storeIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", "YOUR_FACEBOOK_APP_ID")
        // setFlags replaces any existing flags, leaving only read permission so the receiver can
        // open the URI.
        storeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        storeIntent.setDataAndType(storeVideoUri, "video/mp4")
        storeIntent.putExtra("content_url", shareData.buildShareUrl())

        val packageManager = activity.packageManager
        val activityStoreList = packageManager.resolveActivity(storeIntent, 0)
        if (activityStoreList != null) {
            val bundle = Bundle()
            bundle.putString("platform", "Facebook")
            FirebaseAnalytics.getInstance(activity).logEvent(shareData.getShareEventName(), bundle)

            activity.startActivityForResult(storeIntent, 0)
        } else {
            activity.toolbarController.showSnackbar(activity.applicationContext.getString(R.string.share_to_app_not_install_error_messages, "Facebook"))
        }
    }
}
