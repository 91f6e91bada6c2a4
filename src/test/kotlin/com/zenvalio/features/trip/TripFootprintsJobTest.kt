package com.zenvalio.features.trip

import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.Map
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.rows
import com.zenvalio.testing.texts
import com.zenvalio.testing.settleUntil
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test

/** J26: the trip screen lists the trip's footprints from the server. */
class TripFootprintsJobTest : AppTestBase() {
    @Test
    fun tripScreenListsTheFootprintsOfTheTrip() {
        val user = signIn()
        val token = DatabaseManager.getInstance().accessToken
        val trip = Map(JSONObject(postForm("map/new", "name=Alps&start_date=2026-01-10&privacy=public", token)).getJSONObject("map"))
        postForm("footprint/new", "map=${trip.id}&name=Lake+Geneva&lat=46.5&lng=6.6&date=2026-01-11", token)
        launchMain()
        navigator().openTripMain(user, trip)
        val texts = { runCatching { shown().requireView().all<RecyclerView>().flatMap { list -> list.rows().flatMap { it.texts() } } }.getOrDefault(emptyList()) }
        assertTrue("shown: " + texts(), settleUntil { shown() is TripFragment && texts().any { "Lake Geneva" in it } })
    }
}
