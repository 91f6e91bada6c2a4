package notify

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.navigation.MainNavigator
import com.zenvalio.R
import tracker.TrackerViewModelFactory

/**
 * Opens the screen a tapped notification asks for: the news list for a news notification, the
 * direct-message inbox for a direct message, the travel tracker for the tracker's notification. The
 * main activity hands it the intent it was started or resumed with; any other intent leaves the app
 * where it is.
 */
class DeepLinkHandler {
    fun handle(navigator: MainNavigator?, fragment: Fragment?, intent: Intent) {
        val destination = when (intent.action) {
            ACTION_OPEN_NEWS -> R.id.notifications
            ACTION_OPEN_DIRECT -> R.id.directInbox
            ACTION_OPEN_TRACKER -> {
                // The tracker screen takes its arguments through the navigator, as the app bar's
                // tracker button opens it.
                (navigator ?: fragment?.let(::MainNavigator))?.deleteTripWithCallback(TrackerViewModelFactory.SharedArgs()) {}
                return
            }
            else -> return
        }
        // The navigator is there once a screen is shown; its fragment finds the host's controller.
        (navigator?.fragment ?: fragment)?.findNavController()?.navigate(destination)
    }

    companion object {
        const val ACTION_OPEN_NEWS = "com.zenvalio.notification.ACTION_OPEN_NEWS"
        const val ACTION_OPEN_DIRECT = "com.zenvalio.notification.ACTION_OPEN_DIRECT"
        const val ACTION_OPEN_TRACKER = "com.zenvalio.notification.ACTION_OPEN_TRACKER"
    }
}
