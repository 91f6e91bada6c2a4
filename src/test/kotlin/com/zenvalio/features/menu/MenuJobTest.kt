package com.zenvalio.features.menu

import android.widget.TextView
import com.zenvalio.R
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.features.webView.WebViewFragmentArgs
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import app.data.repository.DatabaseManager
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The main menu opens for the signed-in user with their plan, and its buttons open their pages (each named on its button) through the navigator or in other apps. */
class MenuJobTest : AppTestBase() {

    @Test
    fun menuShowsItsHeaderAndOpensAPage() {
        signIn("menu@example.com", firstName = "Mara")
        launchMain()
        navigator().openMainMenu()
        ShadowLooper.idleMainLooper()
        val menu = shown() as MenuFragment
        // A signed-in user who has not paid sees the basic plan.
        assertEquals("Basic plan", menu.binding.menuTitleUser.text.toString())
        assertTrue(menu.binding.menuSubtitle3.text.startsWith("Version "))

        menu.binding.menuButtonFacebook.performClick()
        assertEquals("www.facebook.com", shadowOf(activity).nextStartedActivity.data!!.host)
        menu.binding.menuButtonInstagram.performClick()
        assertEquals("instagram.com", shadowOf(activity).nextStartedActivity.data!!.host)

        menu.binding.menuButtonList.performClick()
        ShadowLooper.idleMainLooper()
        val page = shown() as WebViewFragment
        val args = WebViewFragmentArgs.fromBundle(page.requireArguments())
        assertTrue(args.url, args.url.startsWith("https://travelapp.example/bucket-list"))
        assertEquals(page.getString(R.string.toolbar_bucket_list), args.title)
        assertTrue(args.javascriptBackButton)

        // The places-tool button says what it opens.
        navController.popBackStack()
        ShadowLooper.idleMainLooper()
        val places = (shown() as MenuFragment).binding.menuButtonRefresh as TextView
        val lastUserRequest = "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + DatabaseManager.getInstance().loggedUserId
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.edit().putLong(lastUserRequest, System.currentTimeMillis()).commit()
        places.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.placesTool, navController.currentDestination?.id)
        assertEquals(places.text.toString(), WebViewFragmentArgs.fromBundle(shown().requireArguments()).title)
        // Back from the places tool, by the word beside its arrow: the menu asks for the user anew.
        activity.window.decorView.all<TextView>().first { it.isShown && it.text.toString() == "Back" }.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is MenuFragment)
        assertEquals(0L, prefs.getLong(lastUserRequest, -1))
    }
}
