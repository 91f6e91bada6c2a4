package com.zenvalio.features.account

import accountsheet.AccountStatsFragment
import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.data.repository.DatabaseManager
import app.ui.binding.ListPanelBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.searchProfile.SearchProfileFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.traveller
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.snackbarText
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.uploadPhoto
import com.zenvalio.testing.texts
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.latestDialogMessage
import com.zenvalio.testing.withChildren
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The profile tab and another traveller's profile, followed from there, or his request to follow accepted there; sharing a profile; the statistics tab of a profile (counts, continents, its Search); Edit places there. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileJobTest : AppTestBase() {
    // A phone's height: the profile's one trip leaves room below.
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun profileTabShowsTheSignedInTraveller() {
        val ana = signIn()
        // One trip made after the session was stored: the profile asks the server for the user.
        ownFootprint(DatabaseManager.getInstance().accessToken)
        // The profile is first opened some seconds after the login.
        DatabaseManager.getInstance().setLoggedInTimestamp(System.currentTimeMillis() - 10_000)
        launchMain()
        val screen = newScreen { activity.selectFirstTab() }
        assertTrue(shown() is AccountFragment)
        assertTrue(settleUntil { screen.texts().any { ana.name in it } })
        assertTrue(settleUntil { profileHeader()?.findViewById<TextView>(R.id.section_five_text)?.text?.toString() == "1" })
        // The header's buttons show their words.
        assertEquals(listOf(true, true, true), listOf("Picture", "Travel book", "Share").map { headerWordShown(it) })
        // One's own profile offers no follow button (the server refuses following oneself).
        assertEquals(android.view.View.GONE, profileHeader()!!.findViewById<android.view.View>(R.id.tertiary_button).visibility)
        // The half-open sheet shows the header's buttons above the bottom navigation bar.
        val top = { v: android.view.View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        val bar = activity.findViewById<android.view.View>(R.id.bottom_navigation_bar)
        val sheet = (shown().requireView().findViewById<android.view.ViewGroup>(R.id.bottomNavigationView)).getChildAt(0)
        assertTrue(settleUntil { com.google.android.material.bottomsheet.BottomSheetBehavior.from(sheet).state == com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HALF_EXPANDED && sheet.top > 0 })
        val buttons = shown().requireView().findViewById<android.view.View>(R.id.primary_button)
        assertTrue(top(buttons) + buttons.height <= top(bar))
        // The sheet's white background starts no higher than the sheet: the map above it shows.
        assertTrue(top(shown().requireView().findViewById(R.id.fragmentHost)) >= top(sheet))
        // Pulled up, the sheet fills the screen on its white panel, also with one trip (shorter than the screen); Back half-opens it, and the profile stays.
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        val host = shown().requireView().findViewById<android.view.View>(R.id.fragmentHost)
        assertTrue(settleUntil { behavior.state == BottomSheetBehavior.STATE_EXPANDED && sheet.top == 0 && top(host) <= top(sheet) && host.height >= sheet.height })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(settleUntil { behavior.state == BottomSheetBehavior.STATE_HALF_EXPANDED && sheet.top > 0 })
        assertTrue(shown() is AccountFragment)

        // The map's Reload (beside the header's), tapped by its word, asks the server again: a second trip shows.
        ownFootprint(DatabaseManager.getInstance().accessToken, trip = "Faro")
        (shown().requireView().findViewById<android.view.View>(R.id.main_screen_close_button).parent as android.view.View).tapWord("Reload")
        assertTrue(settleUntil { profileHeader()?.findViewById<TextView>(R.id.section_five_text)?.text?.toString() == "2" })

        // The words under the header's icons are part of their taps: Picture offers the picture menu.
        shown().requireView().tapWord("Picture")
        assertTrue(settleUntil { shown().withChildren().any { it.tag == "user_image_menu" } })
        (shown().withChildren().first { it.tag == "user_image_menu" } as androidx.fragment.app.DialogFragment).dismiss()
        // Sharing the profile shares its address from the server.
        shown().requireView().tapWord("Share")
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(server.baseUrl() + "user/" + ana.id, shared.getStringExtra(android.content.Intent.EXTRA_TEXT))

        // Edit places on one's statistics, above the bottom bar, opens the places tool .
        profileHeader()!!.findViewById<android.view.View>(R.id.section_two).performClick()
        val edit = { shown().withChildren().filterIsInstance<AccountStatsFragment>().firstOrNull()?.view?.findViewById<android.view.View>(R.id.button_complete_places) }
        assertTrue(settleUntil { edit()?.isShown == true })
        // One's own statistics arrive (two footprints).
        val stats = { shown().withChildren().filterIsInstance<AccountStatsFragment>().first().binding }
        assertTrue(settleUntil { stats().textFootprints.text.toString() == "2" })
        assertTrue(top(edit()!!) + edit()!!.height <= top(bar))
        edit()!!.tapShown()
        assertTrue(settleUntil { navController.currentDestination?.id == R.id.placesTool })
        // Back from the places tool, the statistics are asked for anew: a footprint posted meanwhile counts.
        ownFootprint(DatabaseManager.getInstance().accessToken, trip = "Faro")
        activity.window.decorView.all<TextView>().first { it.isShown && it.text.toString() == "Back" }.performClick()
        assertTrue(settleUntil { navController.currentDestination?.id != R.id.placesTool })
        assertTrue(settleUntil { runCatching { stats().textFootprints.text.toString() }.getOrNull() == "3" })
    }

    @Test
    fun statisticsTabShowsTheCountriesOfATravellersProfile() {
        signIn()
        // Ana's own footprint in Rome: the search from Bob's statistics lists only his.
        ownFootprint(DatabaseManager.getInstance().accessToken, trip = "Roma", name = "Rome+walk")
        // Located footprints give countries, whose emoji flags the map draws as bitmaps (native graphics).
        val bob = traveller("bob@example.com", "Bob")
        val trip = JSONObject(postForm("map/new", "name=Alps+to+Rome&start_date=2024-05-01&end_date=2024-05-03", bob.token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&name=Tram", bob.token)
        postForm("footprint/new", "map=$trip&name=Zurich+lake&lat=47.37&lng=8.54&images[0]=${uploadPhoto(bob.token)}", bob.token)
        val rome = JSONObject(postForm("footprint/new", "map=$trip&name=Rome+forum&lat=41.89&lng=12.49", bob.token)).getJSONObject("footprint").getString("id")
        // Ana has seen and liked the Rome footprint.
        postForm("footprint/like", "footprint=$rome&seens=$rome", DatabaseManager.getInstance().accessToken)
        launchMain()
        newScreen { navigator().openAccount(UserInfo().apply { id = bob.id; name = bob.name; followingState = 3 }) }
        assertTrue(settleUntil { profileHeader()?.texts()?.contains(bob.name) == true })

        // The owner's picture and share buttons, with their words, are not offered on another's profile.
        assertEquals(listOf(false, false), listOf("Picture", "Share").map { headerWordShown(it) })
        // Following Bob from his profile reaches the server and the profile stays.
        val profile = shown().requireView()
        profile.tapWord("Follow", Button::class.java)
        val following = { postForm("user/following", "", DatabaseManager.getInstance().accessToken) }
        assertTrue(settleUntil { bob.id in following() })
        assertTrue(settleUntil { profileHeader()?.texts()?.contains("Following") == true })
        // The button acts on the user the profile shows now: Following asks before unfollowing, then Follow follows.
        profile.tapWord("Following", Button::class.java)
        assertEquals(activity.getString(R.string.UnfollowName, bob.name), latestDialogMessage())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val shownFollowing = { (shown() as AccountFragment).viewModel.accountStateLiveData.value?.user?.followingState }
        assertTrue(settleUntil { bob.id !in following() && profileHeader()?.texts()?.contains("Follow") == true && shownFollowing() == 3 })
        profile.tapWord("Follow", Button::class.java)
        assertTrue(settleUntil { bob.id in following() })
        assertFalse(latestDialog()!!.isShowing)

        profileHeader()!!.findViewById<android.view.View>(R.id.section_two).performClick()
        val stats = { shown().withChildren().filterIsInstance<AccountStatsFragment>().firstOrNull()?.takeIf { it.view != null } }
        // Zurich and Rome are two countries (Zurich lies in the boxes of Germany and France too); a 3-day trip, one photo, one like, one view.
        assertTrue(settleUntil { stats()?.binding?.textCountries?.text?.toString() == "2" })
        val b = stats()!!.binding
        assertEquals(listOf("3", "3", "1", "1", "1", "0"), listOf(b.textFootprints, b.textDays, b.textLikes, b.textViews, b.textPhotos, b.textVideos).map { it.text.toString() })
        // Continents visited: Europe only.
        val marked = listOf(R.id.stats_continents_eu, R.id.stats_continents_as, R.id.stats_continents_na)
            .map { stats()!!.requireView().findViewById<android.view.View>(it).visibility }
        assertEquals(listOf(android.view.View.VISIBLE, android.view.View.GONE, android.view.View.GONE), marked)

        // Search on Bob's statistics searches Bob's trips and footprints.
        b.buttonPlaces.tapShown()
        assertTrue(settleUntil { shown() is SearchProfileFragment })
        val search = shown() as SearchProfileFragment
        val list = ListPanelBinding.bind(search.requireView()).list
        search.appBarProvider.appBarConfigurator!!.searchView!!.setQuery("Rom", true)
        assertTrue(awaitTrue { (0 until list.adapter.count).any { list.adapter.getItem(it) is Footprint } })
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("Alps to Rome"), items.filterIsInstance<Map>().map { it.name })
        assertEquals(listOf("Rome forum"), items.filterIsInstance<Footprint>().map { it.name })
    }

    @Test
    fun travellerWithoutTripsAskingToFollowIsAcceptedFromHisProfile() {
        val ana = signIn()
        server.setPrivateAccount(ana.id, true)
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${ana.id}", bob.token)
        launchMain()
        val view = newScreen { navigator().openAccount(UserInfo().apply { id = bob.id; name = bob.name }) }
        // Bob shares no trips: his header says so with his countries, and what following him brings.
        val stats = activity.resources.getQuantityString(R.plurals.profile_no_shared_trips_stats, 0, "Bob", 0)
        assertTrue(settleUntil { view.findViewById<TextView>(R.id.loading_label)?.takeIf { it.isShown }?.text?.toString() == "$stats\nFollow to see new trips in your feed." })
        // Four buttons for another traveller: Edit places keeps its word on one line.
        assertEquals(1, view.findViewById<TextView>(R.id.primary_button).lineCount)

        // His request is offered on his profile; accepting it reaches the server and the offer goes.
        val request = view.findViewById<android.view.View>(R.id.button_row)
        assertTrue(settleUntil { request.isShown })
        assertEquals(activity.getString(R.string.title_want_to_follow, "Bob"), view.findViewById<TextView>(R.id.message).text.toString())
        view.findViewById<android.view.View>(R.id.main_screen_primary_button).tapShown()
        val confirmed = { JSONObject(postForm("user/followers", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").getJSONObject(0).getInt("confirmed") }
        assertTrue(settleUntil { confirmed() == 1 && !request.isShown })
        assertTrue(settleUntil { snackbarText() == "Follow request accepted." })

        // Travel book, tapped by its word under its icon, opens the travel book.
        view.tapWord("Travel book")
        assertTrue(settleUntil { navController.currentDestination?.id == R.id.webView })
    }

    private fun headerWordShown(word: String): Boolean {
        fun words(v: android.view.View): List<TextView> = if (v is TextView) listOf(v) else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { words(g.getChildAt(it)) } } ?: emptyList()
        return words(shown().requireView()).any { it.text.toString() == word && it.isShown }
    }
}
