package com.zenvalio.features.explore

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.core.view.children
import app.ui.binding.ListScreenBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** J14: the explore tab loads its sections (trips, people travelling now, places nearby, suggested people) from the server. */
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
        signIn()
        launchMain()
        assertTrue(shown() is ExploreFragment)

        val screen = ListScreenBinding.bind(shown().requireView())
        assertTrue(awaitTrue { screen.featureListsContainer.childCount > 0 })
        val names = screen.featureListsContainer.children
            .map { it.findViewById<TextView>(R.id.explore_view_feature_list_name).text.toString() }.toList()
        assertEquals(listOf("recent"), names)
        assertEquals(View.VISIBLE, screen.currentlyTravelingSection.visibility)
        assertEquals(1, screen.currentlyTravelingList.adapter!!.itemCount)

        // Places nearby: the cities of the footprints.
        val places = listOf(R.id.explore_place1, R.id.explore_place2).map { screen.root.findViewById<ViewGroup>(it) }
        assertTrue(places.all { it.visibility == View.VISIBLE })
        assertEquals(setOf("Paris", "Lyon"), places.map { (it.getChildAt(0) as TextView).text.toString() }.toSet())

        // Suggested people: Bo, followed from his card; the server confirms the follow.
        assertEquals(View.VISIBLE, screen.suggestedPeopleSection.visibility)
        val card = screen.suggestedPeopleContainer.children.single()
        assertEquals("Bo Berg", card.findViewById<TextView>(R.id.explore_view_user_name).text.toString())
        val follow = card.findViewById<Button>(R.id.explore_view_user_follow)
        follow.performClick()
        assertTrue(awaitTrue { follow.text.toString() == activity.getString(R.string.follow_view_following_button) })
        // A second tap asks before unfollowing (the state the card keeps is a number).
        follow.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(awaitTrue { follow.text.toString() == activity.getString(R.string.follow_view_follow_button) })
    }
}
