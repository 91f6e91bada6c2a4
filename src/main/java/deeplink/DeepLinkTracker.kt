package deeplink

import android.content.Intent
import com.zenvalio.ui.MainActivity

/**
 * Records in analytics that the app was opened through a link. An intent without a data URI is
 * not recorded.
 */
class DeepLinkTracker(private val activity: MainActivity, private val intent: Intent?) {
    fun track() {
        val uri = intent?.data ?: return
        activity.analyticsTracker.logEvent("deep_link_open", mapOf("uri" to uri.toString()))
    }
}
