/*
 * Calls openTrip with a people-traveling address and fromSmartList set. It then reads the shown
 * WebViewFragment's arguments through the generated WebViewFragmentArgs to check the url and the
 * title.
 */
package app.navigation

import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.features.webView.WebViewFragmentArgs
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** A person row of the places map opens the page its address names, titled with the searched place. */
class MainNavigatorPersonRowTest : AppTestBase() {

    private fun start() {
        signIn("nav@example.com")
        launchMain()
    }

    private fun idle() = ShadowLooper.idleMainLooper()

    @Test
    fun personRowOfThePlacesMapOpensItsPage() {
        start()
        navigator().openTrip("https://travelapp.example/people-traveling?place=Porto", "Porto", fromSmartList = true)
        idle()
        val args = WebViewFragmentArgs.fromBundle((shown() as WebViewFragment).requireArguments())
        // startsWith rather than equals lets the navigator append to the address, and the url
        // itself is the failure message.
        assertTrue(args.url, args.url.startsWith("https://travelapp.example/people-traveling?place=Porto"))
        assertEquals("Porto", args.title)
    }
}
