package com.zenvalio.features.tracker

import app.data.repository.DatabaseManager
import app.travel.TravelTracker
import com.zenvalio.core.datamodel.Map as Trip
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tracker.TrackerViewModelFactory

/** J55: on the tracker screen the accuracy mode is kept and the publish delay reaches the server. */
class TrackerSettingsJobTest : AppTestBase() {
    /**
     * The tracker is a process-wide singleton; a fresh one per test, as a new process has. WorkManager,
     * which the manifest's start-up provider sets up on a device, is set up here.
     */
    private fun freshTracker() {
        TravelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TravelTracker.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        if (!androidx.work.WorkManager.isInitialized()) androidx.work.WorkManager.initialize(androidx.test.core.app.ApplicationProvider.getApplicationContext(), androidx.work.Configuration.Builder().build())
    }

    @Test
    fun accuracyModeAndDelayAreSaved() {
        // The screen logs to analytics, whose session service is not bound here; its background
        // failure is printed instead of ending the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        signIn()
        freshTracker()
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Iceland", token)).getJSONObject("map").getString("id")
        launchMain()
        // As the trip screen's tracker button opens it.
        navigator().deleteTripWithCallback(TrackerViewModelFactory.SharedArgs(tripId)) {}
        assertTrue(awaitTrue { shown() is TrackerFragment })
        val screen = shown() as TrackerFragment

        // The settings sheet hands the chosen mode to the screen; the delay sheet its delay.
        screen.updateTrackerModus(2)
        screen.setTrackerDelay(Trip().apply { id = tripId }, 3, true)

        freshTracker()
        assertEquals(2, TravelTracker.getInstance().accuracy)
        val trip = { JSONObject(postForm("footprints", "map=$tripId", token)).getJSONObject("map") }
        assertTrue(awaitTrue { trip().getInt("tracker_delay_days") == 3 })
        assertTrue(trip().getBoolean("tracker_no_delay_cf"))
    }
}
