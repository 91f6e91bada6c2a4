/*
 * Calls openFeed and then openPlaces, idling the main looper after each so the switch completes,
 * and checks which fragment is then on screen. The places call lands on the timeline destination,
 * whose shown fragment must be the PlacesMapFragment.
 */
package app.navigation

import app.settings.SettingsDestination
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.comments.CommentsFragment
import com.zenvalio.features.feed.FeedFragment
import com.zenvalio.features.placeMap.view.PlacesMapFragment
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.features.webView.WebViewFragmentArgs
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The navigator's tab calls show their tabs. */
class MainNavigatorTabsTest : AppTestBase() {

    private fun start() {
        signIn("nav@example.com")
        launchMain()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    @Test
    fun tabCallsShowTheirTabs() {
        start()
        navigator().openFeed()
        idle()
        // The shown fragment is the failure message, so a wrong screen names itself.
        assertTrue("${shown()}", shown() is FeedFragment)
        // Both flags are false, so this covers only which screen appears, not following or
        // zooming.
        navigator().openPlaces(isFollowing = false, zoomToCurrentLocation = false)
        idle()
        assertEquals(R.id.timeline, navController.currentDestination?.id)
        assertTrue("${shown()}", shown() is PlacesMapFragment)
    }
}
