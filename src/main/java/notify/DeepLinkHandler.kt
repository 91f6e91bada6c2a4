package notify

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import app.footprint5.TripListHolder
import app.navigation.MainNavigator
import app.trips.TripEntry
import com.zenvalio.R
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.ui.MainActivity
import footprint.navigation.FootprintNavigator
import footprint.navigation.NewEditFootprintNavigator
import org.koin.core.context.GlobalContext
import tracker.TrackerViewModelFactory

/**
 * Opens the screen a tapped notification asks for: the news list for a news notification, the
 * direct-message inbox for a direct message, the travel tracker for the tracker's notification.
 * Photos or a video shared from another app open the new-footprint editor with them attached; a
 * `zenvalio://` link opens the footprint, user, trip or place it names. The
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
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> {
                openEditorWithShared((navigator ?: fragment?.let(::MainNavigator)) ?: return, intent)
                return
            }
            Intent.ACTION_VIEW -> {
                // A zenvalio:// link opens the screen it names, as the app's web pages open it.
                val link = intent.data?.takeIf { it.scheme == "zenvalio" } ?: return
                WebViewFragment.openAppLink((navigator ?: fragment?.let(::MainNavigator)) ?: return, link)
                return
            }
            else -> return
        }
        // The navigator is there once a screen is shown; its fragment finds the host's controller.
        (navigator?.fragment ?: fragment)?.findNavController()?.navigate(destination)
    }

    /**
     * Hands the shared files to the editor (it attaches what [TripListHolder] holds when it opens)
     * and opens it for a new footprint marked as opened from another app.
     */
    private fun openEditorWithShared(navigator: MainNavigator, intent: Intent) {
        val type = intent.type ?: return
        val uris: List<Uri?> = when {
            intent.action == Intent.ACTION_SEND && (type.startsWith("image/") || type.startsWith("video/")) ->
                listOf(intent.getParcelableExtra(Intent.EXTRA_STREAM))
            intent.action == Intent.ACTION_SEND_MULTIPLE && type.startsWith("image/") ->
                intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: return
            else -> return
        }
        val activity = navigator.fragment.activity as? MainActivity ?: return
        val data = NewEditFootprintNavigator(activity, noAnimation = true).navigationData() ?: return
        val media = if (type.startsWith("video/")) "video" else "photo"
        GlobalContext.get().get<TripListHolder>().setTrips(uris.map { TripEntry(it, media) })
        navigator.navigateWithHandler(object : FootprintNavigator {
            override fun navigationData() = data.copy(args = data.args.copy(isOpenedFromExternalApp = true))
        })
    }

    companion object {
        const val ACTION_OPEN_NEWS = "com.zenvalio.notification.ACTION_OPEN_NEWS"
        const val ACTION_OPEN_DIRECT = "com.zenvalio.notification.ACTION_OPEN_DIRECT"
        const val ACTION_OPEN_TRACKER = "com.zenvalio.notification.ACTION_OPEN_TRACKER"
    }
}
