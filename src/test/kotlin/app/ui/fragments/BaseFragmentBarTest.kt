package app.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** What every screen gets from BaseFragment, shown on a bare screen: the bottom bar shown or hidden per screen. */
class BaseFragmentBarTest : AppTestBase() {

    /** A screen with nothing of its own. */
    class BareScreen(bottomBarHidden: Boolean) : BaseFragment(bottomBarHidden) {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)
    }

    private fun show(screen: BareScreen): BareScreen {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        return screen
    }

    @Test
    fun eachScreenSetsTheBottomBar() {
        signIn("base@example.com")
        launchMain()
        show(BareScreen(bottomBarHidden = true))
        assertFalse(activity.isBottomNavVisible())
        show(BareScreen(bottomBarHidden = false))
        assertTrue(activity.isBottomNavVisible())
    }
}
