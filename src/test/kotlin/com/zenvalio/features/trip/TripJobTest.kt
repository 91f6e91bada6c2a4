package com.zenvalio.features.trip

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.calnoRen.view.CalnoRenFragment
import com.zenvalio.testing.AppTestBase
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** J30: a trip with a footprint on the server, seen as a calendar. */
class TripJobTest : AppTestBase() {
    private lateinit var user: UserInfo
    private lateinit var trip: Map

    private fun token() = DatabaseManager.getInstance().accessToken

    private fun tripWithFootprint() {
        user = signIn()
        trip = Map(JSONObject(postForm("map/new", "name=Alps&start_date=2026-01-10&privacy=public", token())).getJSONObject("map"))
        postForm("footprint/new", "map=${trip.id}&name=Lake+Geneva&lat=46.5&lng=6.6&date=2026-01-11", token())
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun shownTexts() = views(shown().requireView()).mapNotNull { (it as? TextView)?.text?.toString() }

    private fun idleTime() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    @Test
    fun seeATripAsACalendar_J30() {
        tripWithFootprint()
        launchMain()
        navigator().openTripMenu(trip)
        assertTrue(awaitTrue { idleTime(); shown() is CalnoRenFragment && shownTexts().any { it.contains("Lake Geneva") } })
    }

    companion object {
        /** Crashlytics hands an uncaught exception to the JVM's default handler, or ends the JVM when there is none. */
        @JvmStatic
        @BeforeClass
        fun printUncaughtExceptions() {
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}: ${e.stackTraceToString()}") }
        }
    }
}
