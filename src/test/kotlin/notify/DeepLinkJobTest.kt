/*
 * Drives MainActivity with intents the way Android delivers them, and checks which screen the nav
 * host then shows. Each test first stores a signed-in session with signIn. It then either passes
 * the intent to buildActivity for a cold start, or keeps the activity controller and sends later
 * intents to the running activity through newIntent. The result is checked by fragment type, by
 * identity with the screen shown before, or by navigation destination id.
 */
package notify

import android.content.Intent
import android.net.Uri
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.features.placeMap.view.PlacesMapFragment
import org.json.JSONObject
import com.zenvalio.features.directInbox.DirectInboxFragment
import com.zenvalio.features.notifications.NotificationsFragment
import com.zenvalio.features.tracker.TrackerFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.ui.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** A tapped notification opens the app on the screen its action names; a zenvalio:// link opened from outside, on the screen it names. */
class DeepLinkJobTest : AppTestBase() {
    /**
     * An explicit intent to MainActivity that carries only an action and no data, as a tapped
     * notification delivers it.
     */
    private fun tap(action: String) = Intent().setClassName("com.zenvalio", MainActivity::class.java.name).setAction(action)

    @Test
    fun newsNotificationOpensTheNewsOnColdStart() {
        signIn()
        // Passing the intent to buildActivity makes it the launch intent, so the activity reads it
        // while it is created rather than through newIntent.
        activity = Robolectric.buildActivity(MainActivity::class.java, tap(DeepLinkHandler.ACTION_OPEN_NEWS)).setup().get()
        assertTrue("shown: ${shown()}", awaitTrue { shown() is NotificationsFragment })
    }

    @Test
    fun runningAppRoutesEachActionToItsScreen() {
        // The tracker screen logs to analytics, whose session service is not bound here; its
        // background failure is printed instead of ending the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        signIn()
        // The controller is kept so that each later intent reaches the same running activity
        // through newIntent.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val start = shown()

        // ACTION_VIEW with no link data names no screen, so the screen captured at start is
        // expected to stay shown.
        controller.newIntent(tap(Intent.ACTION_VIEW))
        assertTrue("shown: ${shown()}", awaitTrue { shown() === start })
        controller.newIntent(tap(DeepLinkHandler.ACTION_OPEN_TRACKER))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is TrackerFragment })
        controller.newIntent(tap(DeepLinkHandler.ACTION_OPEN_DIRECT))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is DirectInboxFragment })
        controller.newIntent(tap(DeepLinkHandler.ACTION_OPEN_NEWS))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is NotificationsFragment })
    }

    @Test
    fun appLinkOpenedFromOutsideOpensTheTripItNames() {
        val user = signIn()
        // The trip is created on the server with the stored token, and the id from the response's
        // map object goes into the trip link below.
        val trip = JSONObject(postForm("map/new", "name=Alps", DatabaseManager.getInstance().accessToken)).getJSONObject("map").getString("id")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val start = shown()
        fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)

        // The manifest hands the app's own links to the main activity.
        val handlers = activity.packageManager.queryIntentActivities(link("zenvalio://trip?id=$trip&user=${user.id}"), 0)
        assertTrue(handlers.any { it.activityInfo.name == MainActivity::class.java.name })

        // A link whose host the app does not know must leave the current screen in place.
        controller.newIntent(link("zenvalio://nowhere?id=1").setClassName("com.zenvalio", MainActivity::class.java.name))
        assertTrue("shown: ${shown()}", awaitTrue { shown() === start })
        controller.newIntent(link("zenvalio://trip?id=$trip&user=${user.id}").setClassName("com.zenvalio", MainActivity::class.java.name))
        // The trip screen is matched by its navigation destination id rather than by fragment
        // type.
        assertTrue("shown: ${shown()}", awaitTrue { navController.currentDestination?.id == R.id.trip })
        controller.newIntent(link("zenvalio://place?name=Lisbon&north=38.8&east=-9.1&south=38.7&west=-9.2").setClassName("com.zenvalio", MainActivity::class.java.name))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is PlacesMapFragment })
    }

    @Test
    fun placeLinkWithACommaInABoundStillOpensThePlace() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // A bound written with a decimal comma is read as 0; the place opens all the same.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("zenvalio://place?name=Lisbon&north=38,8&east=-9.1&south=38.7&west=-9.2"))
            .addCategory(Intent.CATEGORY_BROWSABLE).setClassName("com.zenvalio", MainActivity::class.java.name))
        assertTrue("shown: ${shown()}", awaitTrue { shown() is PlacesMapFragment })
    }
}
