/*
 * Checks that openComments lands on the comments destination and that the pushed CommentsFragment
 * gets only a non-empty string id in its arguments. The footprint, image index and keyboard flag
 * come back through its appBarProvider state instead. The test signs in, launches the main screen,
 * calls the navigator, drains the main looper and then inspects what is shown.
 */
package app.navigation

import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.features.comments.CommentsFragment
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** A screen the navigator pushes finds its args in the shared-args store under the id it gets. */
class MainNavigatorArgsTest : AppTestBase() {

    /**
     * Sign-in comes before launch, so the main screen starts with a user already signed in.
     */
    private fun start() {
        signIn("nav@example.com")
        launchMain()
    }

    /**
     * Runs the main looper's pending tasks, so work the navigator queued has taken effect before
     * any assertion.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    @Test
    fun pushedScreenFindsItsArgsUnderTheIdItGets() {
        start()
        navigator().openComments(Footprint().apply { id = "fp-42" }, openKeyboard = true, imageFilename = null, imageIndex = 2)
        idle()
        assertEquals(R.id.comments, navController.currentDestination?.id)
        val screen = shown() as CommentsFragment
        // Only the id travels in the Bundle, and an empty id would leave no key to look the
        // arguments up by.
        assertTrue(screen.requireArguments().getString("id")!!.isNotEmpty())
        val args = screen.appBarProvider.currentState()
        assertEquals("fp-42", args.footprint?.id)
        // imageFilename was passed as null and is not checked here, while index 2 must come back
        // unchanged.
        assertEquals(2, args.imageIndex)
        assertTrue(args.openKeyboard)
    }
}
