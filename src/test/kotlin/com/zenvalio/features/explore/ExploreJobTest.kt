package com.zenvalio.features.explore

import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.core.view.children
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.follow.ui.MapFootprintAdapter
import app.ui.binding.ListScreenBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.traveller
import com.zenvalio.testing.uploadPhoto
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The explore tab loads its sections (teaser, trips, people travelling now, places nearby, suggested
 * people) from the server; a follow the server does not confirm (a private account) stays requested.
 */
class ExploreJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun exploreShowsTripsFromTheServer() {
        val bo = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        val token = bo.getString("access_token")
        val trip = JSONObject(postForm("map/new", "name=Lakes", token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&text=Lake+day&lat=48.86&lng=2.35", token)
        postForm("footprint/new", "map=$trip&text=River+day&lat=45.76&lng=4.84", token)
        // A second trip, with a photo: the server sends the teaser card for it.
        val fjords = JSONObject(postForm("map/new", "name=Fjords", token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$fjords&text=Fjord+view&images[0]=${uploadPhoto(token)}", token)
        val cy = traveller("cy@example.com", "Cy")
        server.setPrivateAccount(cy.id, true)
        signIn()
        launchMain()
        assertTrue(shown() is ExploreFragment)

        val screen = ListScreenBinding.bind(shown().requireView())
        assertTrue(awaitTrue { screen.featureListsContainer.childCount > 0 })
        val names = screen.featureListsContainer.children
            .map { it.findViewById<TextView>(R.id.explore_view_feature_list_name).text.toString() }.toList()
        assertEquals(listOf("recent"), names)
        assertEquals(View.VISIBLE, screen.currentlyTravelingSection.visibility)
        assertEquals(2, screen.currentlyTravelingList.adapter!!.itemCount)
        // A row that showed Lakes' two footprints, reused for Fjords' one, has no second photo left to open.
        val trips = screen.currentlyTravelingList.adapter as MapFootprintAdapter
        val row = trips.onCreateViewHolder(screen.currentlyTravelingList, 0)
        val at = { name: String -> (0 until trips.itemCount).first { trips.items!!.getJSONObject(it).getString("name") == name } }
        trips.onBindViewHolder(row, at("Lakes"))
        trips.onBindViewHolder(row, at("Fjords"))
        row.secondPhoto.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is ExploreFragment)
        assertEquals(View.VISIBLE, screen.teaserContainer.visibility)
        assertTrue(screen.teaserCard.layoutParams.height > 0)

        // Places nearby: the cities of the footprints.
        val places = listOf(R.id.explore_place1, R.id.explore_place2).map { screen.root.findViewById<ViewGroup>(it) }
        assertTrue(places.all { it.visibility == View.VISIBLE })
        assertEquals(setOf("Paris", "Lyon"), places.map { (it.getChildAt(0) as TextView).text.toString() }.toSet())

        // Suggested people: Bo and Cy. Bo is followed from his card; the server confirms the follow.
        assertEquals(View.VISIBLE, screen.suggestedPeopleSection.visibility)
        val cards = screen.suggestedPeopleContainer.children.associateBy { it.findViewById<TextView>(R.id.explore_view_user_name).text.toString() }
        assertEquals(setOf("Bo Berg", cy.name), cards.keys)
        val follow = cards.getValue("Bo Berg").findViewById<Button>(R.id.explore_view_user_follow)
        follow.performClick()
        assertTrue(awaitTrue { follow.text.toString() == activity.getString(R.string.follow_view_following_button) })
        // A second tap asks before unfollowing (the state the card keeps is a number).
        follow.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { follow.text.toString() == activity.getString(R.string.follow_view_follow_button) })

        // Cy's account is private: the server does not confirm the follow, and her card says requested.
        val followCy = cards.getValue(cy.name).findViewById<Button>(R.id.explore_view_user_follow)
        followCy.performClick()
        // The answer is in when the screen has cached Cy's new state.
        val cached = { PreferenceManager.getDefaultSharedPreferences(activity).getString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE", "{}")!! }
        val cyState = { JSONObject(cached()).optJSONArray("suggested_people")?.let { a -> (0 until a.length()).map { a.getJSONObject(it) }.first { it.getString("id") == cy.id }.optInt("following_state") } }
        assertTrue(awaitTrue { cyState() == 2 })
        assertEquals(activity.getString(R.string.follow_view_follow_request_sent_button), followCy.text.toString())
        // Hide, tapped by its word under Follow (scrolled into view), takes Cy's card away.
        screen.scrollView.scrollTo(0, screen.suggestedPeopleSection.top)
        cards.getValue(cy.name).tapWord("Hide")
        assertEquals(View.GONE, cards.getValue(cy.name).visibility)

        // The app bar's search field shows its hint; a tap on it clears the last search.
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.edit().putString("com.zenvalio.app.SHARED_PREF_QUERY", "Lakes").commit()
        val field = screen.root.findViewById<EditText>(androidx.appcompat.R.id.search_src_text)
        assertTrue(field.isShown && field.hint.toString() == activity.getString(R.string.plc_metro_hint))
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))
        assertTrue(awaitTrue { prefs.getString("com.zenvalio.app.SHARED_PREF_QUERY", null) == null })
    }

    @Test
    fun aCachedListWithoutTripsLeavesTheNextListShownAndFilled() {
        val bo = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        val token = bo.getString("access_token")
        val trip = JSONObject(postForm("map/new", "name=Lakes", token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&text=Lake+day&lat=48.86&lng=2.35", token)
        signIn()
        // The cached answer holds a list without trips before an empty "recent"; the server's answer fills "recent".
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
            .putString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE",
                "{\"feature_lists\":[{\"name\":\"soon\"},{\"name\":\"recent\",\"trips\":[]}]}").commit()
        launchMain()
        val screen = ListScreenBinding.bind(shown().requireView())
        val recent = { screen.featureListsContainer.getChildAt(0)?.findViewById<RecyclerView>(R.id.explore_view_feature_list_list) }
        assertTrue(awaitTrue { recent()?.adapter?.itemCount == 1 })
        assertEquals(1, screen.featureListsContainer.childCount)
    }
}
