/*
 * Opens the edit-profile settings page for the signed-in user, then calls closeWithResult on the
 * page's "Android" JavaScript interface by reflection, as page script would. After the looper
 * drains, the listener must have run exactly once and the destination recorded before opening must
 * be current again.
 */
package app.navigation

import app.settings.SettingsDestination
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The result an opened screen sets comes back to the caller's ResultListener, and the caller shows again. */
class MainNavigatorResultTest : AppTestBase() {

    private fun start() {
        signIn("nav@example.com")
        launchMain()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    @Test
    fun resultOfTheOpenedScreenComesBackToItsCaller() {
        // signIn returns the user, which the EditProfile destination needs.
        val user = signIn("nav-result@example.com")
        launchMain()
        val caller = navController.currentDestination?.id
        var closed = 0
        navigator().openUserSettings(SettingsDestination.EditProfile(user)) { closed++ }
        idle()
        val page = shown() as WebViewFragment
        // Robolectric's shadow web view keeps the objects registered with addJavascriptInterface,
        // so the bridge can be called directly.
        val bridge = shadowOf(page.webView).getJavascriptInterface("Android")
        bridge.javaClass.getMethod("closeWithResult", String::class.java).invoke(bridge, "saved")
        idle()
        // Counting calls rather than setting a flag also catches a listener that fires twice.
        assertEquals(1, closed)
        assertEquals(caller, navController.currentDestination?.id)
    }
}
