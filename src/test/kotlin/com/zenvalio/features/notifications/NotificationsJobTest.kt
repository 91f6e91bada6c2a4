package com.zenvalio.features.notifications

import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.first
import com.zenvalio.testing.newScreen
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.texts
import com.zenvalio.testing.traveller
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J51: in-app news come from the server; a tap opens the screen the news links to. */
class NotificationsJobTest : AppTestBase() {
    private fun openNews(): RecyclerView =
        newScreen { navController.navigate(R.id.notifications) }.first<RecyclerView>()!!

    /** Taps the news whose text holds [text] and returns the destination then shown. */
    private fun tap(list: RecyclerView, text: String): Int? {
        val ok = settleUntil { list.rows().any { row -> row.texts().any { text in it } } }
        assertTrue("rows: " + list.rows().map { it.texts() }, ok)
        list.rows().first { row -> row.texts().any { text in it } }.performClick()
        settleUntil { navController.currentDestination?.id != R.id.notifications }
        return navController.currentDestination?.id
    }

    @Test
    fun newsFromTheServerAreListedAndATripNewsOpensTheTrip() {
        signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${bob.id}", DatabaseManager.getInstance().accessToken)
        val braga = JSONObject(postForm("map/new", "name=Braga", bob.token)).getJSONObject("map").getString("id")
        val cellar = JSONObject(postForm("footprint/new", "map=$braga&name=Cellar&lat=41.55&lng=-8.42", bob.token)).getJSONObject("footprint").getString("id")
        // A private footprint's news links to its trip instead.
        postForm("footprint/edit", "footprint=$cellar&private=1", bob.token)
        launchMain()
        assertEquals(R.id.trip, tap(openNews(), "Braga"))
    }

    @Test
    fun aFootprintNewsOpensTheFootprint() {
        signIn()
        val bob = traveller("bob@example.com", "Bob")
        postForm("user/follow", "user=${bob.id}", DatabaseManager.getInstance().accessToken)
        val porto = JSONObject(postForm("map/new", "name=Porto", bob.token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$porto&name=Bridge&lat=41.14&lng=-8.61", bob.token)
        launchMain()
        assertEquals(R.id.singleFootprint, tap(openNews(), "to Porto"))
    }
}
