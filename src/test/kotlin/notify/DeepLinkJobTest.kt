package notify

import android.content.Intent
import com.zenvalio.features.directInbox.DirectInboxFragment
import com.zenvalio.features.notifications.NotificationsFragment
import com.zenvalio.features.tracker.TrackerFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** J65: a tapped notification opens the app on the screen its action names. */
class DeepLinkJobTest : AppTestBase() {
    private fun tap(action: String) = Intent().setClassName("com.zenvalio", MainActivity::class.java.name).setAction(action)

    @Test
    fun newsNotificationOpensTheNewsOnColdStart() {
        signIn()
        activity = Robolectric.buildActivity(MainActivity::class.java, tap(DeepLinkHandler.ACTION_OPEN_NEWS)).setup().get()
        assertTrue("shown: ${shown()}", awaitTrue { shown() is NotificationsFragment })
    }

    @Test
    fun runningAppRoutesEachActionToItsScreen() {
        // The tracker screen logs to analytics, whose session service is not bound here; its
        // background failure is printed instead of ending the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val start = shown()

        controller.newIntent(tap(Intent.ACTION_VIEW))
        assertTrue("shown: ${shown()}", awaitTrue { shown() === start })
        controller.newIntent(tap(DeepLinkHandler.ACTION_OPEN_TRACKER))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is TrackerFragment })
        controller.newIntent(tap(DeepLinkHandler.ACTION_OPEN_DIRECT))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is DirectInboxFragment })
        controller.newIntent(tap(DeepLinkHandler.ACTION_OPEN_NEWS))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is NotificationsFragment })
    }
}
