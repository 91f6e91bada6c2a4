package com.zenvalio.features.explore

import android.view.View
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

/** J14: the explore tab loads its sections (trips, people travelling now) from the server. */
class ExploreJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun exploreShowsTripsFromTheServer() {
        val bo = JSONObject(postForm("signup", "email=bo@example.com&password=secret12&firstname=Bo&lastname=Berg"))
        val token = bo.getString("access_token")
        val trip = JSONObject(postForm("map/new", "name=Lakes", token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&text=Lake+day", token)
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
    }
}
