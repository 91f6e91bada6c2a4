package com.zenvalio.core.events

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.zenvalio.core.tracker.TrackerForegroundService
import app.travel.TravelTracker
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** After an app update the receiver resets the refresh stamp, moves the old tracker settings and restarts the tracker. */
class AppUpdateJobTest : AppTestBase() {
    /**
     * The tracker is a process-wide singleton; a fresh one per test, as a new process has. WorkManager
     * is the one the app's start set up.
     */
    private fun freshTracker(app: android.app.Application) {
        TravelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TravelTracker.init(app)
    }

    @Test
    fun packageReplacedResetsStampAndRestartsTheTracker() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val user = signIn()
        freshTracker(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val stamp = "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + user.id
        // The older version kept a running tracker under its own keys.
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putLong(stamp, 12345L)
            .putBoolean("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_STATUS", true)
            .putString("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_MAP", "trip-1")
            .commit()

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        ShadowLooper.idleMainLooper()

        assertEquals(0L, prefs.getLong(stamp, -1))
        assertTrue(prefs.getBoolean("com.zenvalio.tracker.TRAVEL_TRACKER_STATUS", false))
        assertEquals("trip-1", prefs.getString("com.zenvalio.tracker.TRAVEL_TRACKER_TRIP_ID", null))
        assertTrue(generateSequence { shadowOf(app).nextStartedService }
            .any { it.component?.className == TrackerForegroundService::class.java.name })
    }
}
