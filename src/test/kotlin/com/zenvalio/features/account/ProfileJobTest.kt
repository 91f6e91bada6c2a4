package com.zenvalio.features.account

import accountsheet.AccountStatsFragment
import android.widget.TextView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.ownFootprint
import com.zenvalio.testing.traveller
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.profileHeader
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.texts
import com.zenvalio.testing.withChildren
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** J19: the profile tab and another traveller's profile, followed from there, or his request to follow accepted there; J25: sharing a profile; J21: the statistics tab of a profile (countries, continents). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileJobTest : AppTestBase() {
    @Test
    fun profileTabShowsTheSignedInTraveller() {
        val ana = signIn()
        // Two trips made after the session was stored: the profile asks the server for the user.
        ownFootprint(DatabaseManager.getInstance().accessToken)
        ownFootprint(DatabaseManager.getInstance().accessToken, trip = "Porto")
        launchMain()
        val screen = newScreen { activity.selectFirstTab() }
        assertTrue(shown() is AccountFragment)
        assertTrue(settleUntil { screen.texts().any { ana.name in it } })
        assertTrue(settleUntil { profileHeader()?.findViewById<TextView>(R.id.section_five_text)?.text?.toString() == "2" })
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

        // J25: sharing the profile shares its address from the server.
        profileHeader()!!.findViewById<android.view.View>(R.id.menu_button).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        val shared = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(server.baseUrl() + "user/" + ana.id, shared.getStringExtra(android.content.Intent.EXTRA_TEXT))
    }

    @Test
    fun statisticsTabShowsTheCountriesOfATravellersProfile() {
        signIn()
        // Located footprints give countries, whose emoji flags the map draws as bitmaps (native graphics).
        val bob = traveller("bob@example.com", "Bob")
        val trip = ownFootprint(bob.token).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&name=Louvre&lat=48.86&lng=2.35", bob.token)
        postForm("footprint/new", "map=$trip&name=Shrine&lat=35.68&lng=139.69", bob.token)
        launchMain()
        newScreen { navigator().openAccount(UserInfo().apply { id = bob.id; name = bob.name; followingState = 3 }) }
        assertTrue(settleUntil { profileHeader()?.texts()?.contains(bob.name) == true })

        // Following Bob from his profile reaches the server and the profile stays.
        profileHeader()!!.findViewById<android.view.View>(R.id.tertiary_button).performClick()
        val following = { postForm("user/following", "", DatabaseManager.getInstance().accessToken) }
        assertTrue(settleUntil { bob.id in following() })
        assertTrue(settleUntil { profileHeader()?.texts()?.contains(activity.getString(R.string.follow_button_label_pending)) == true })

        profileHeader()!!.findViewById<android.view.View>(R.id.section_two).performClick()
        val stats = { shown().withChildren().filterIsInstance<AccountStatsFragment>().firstOrNull()?.takeIf { it.view != null } }
        assertTrue(settleUntil { stats()?.binding?.textCountries?.text?.toString() == "2" })
        assertEquals("3", stats()!!.binding.textFootprints.text.toString())
        // Continents visited: Europe and Asia.
        val marked = listOf(R.id.stats_continents_eu, R.id.stats_continents_as, R.id.stats_continents_na)
            .map { stats()!!.requireView().findViewById<android.view.View>(it).visibility }
        assertEquals(listOf(android.view.View.VISIBLE, android.view.View.VISIBLE, android.view.View.GONE), marked)
    }

    @Test
    fun travellerWithoutTripsAskingToFollowIsAcceptedFromHisProfile() {
        val ana = signIn()
        server.setPrivateAccount(ana.id, true)
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${ana.id}", bob.token)
        launchMain()
        val view = newScreen { navigator().openAccount(UserInfo().apply { id = bob.id; name = bob.name }) }
        // Bob shares no trips: his header says so with his countries.
        val stats = activity.resources.getQuantityString(R.plurals.profile_no_shared_trips_stats, 0, "Bob", 0)
        assertTrue(settleUntil { view.findViewById<TextView>(R.id.loading_label)?.takeIf { it.isShown }?.text?.startsWith(stats) == true })
        // Four buttons for another traveller: Reload keeps its word on one line.
        assertEquals(1, view.findViewById<TextView>(R.id.primary_button).lineCount)

        // His request is offered on his profile; accepting it reaches the server and the offer goes.
        val request = view.findViewById<android.view.View>(R.id.button_row)
        assertTrue(settleUntil { request.isShown })
        assertEquals(activity.getString(R.string.title_want_to_follow, "Bob"), view.findViewById<TextView>(R.id.message).text.toString())
        view.findViewById<android.view.View>(R.id.main_screen_primary_button).tapShown()
        val confirmed = { JSONObject(postForm("user/followers", "", DatabaseManager.getInstance().accessToken)).getJSONArray("users").getJSONObject(0).getInt("confirmed") }
        assertTrue(settleUntil { confirmed() == 1 && !request.isShown })
    }
}
