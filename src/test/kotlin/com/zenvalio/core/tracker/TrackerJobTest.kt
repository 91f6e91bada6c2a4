package com.zenvalio.core.tracker

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.api2.ZenvaLioApi
import app.data.repository.DatabaseManager
import app.travel.TravelTracker
import app.ui.binding.DetailFormBinding
import com.google.android.gms.location.Geofence
import com.zenvalio.R
import com.zenvalio.features.menu.MenuFragment
import com.zenvalio.features.tracker.TrackerFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.tapShown
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A location fix reaching the tracker in the background is stored as a waypoint and uploaded to the trip;
 * with the tracker on, its screen opens from Explore's tracker button and its switch turns it off; its Back
 * opens the menu in its place, whose Back returns to Explore.
 */
class TrackerJobTest : AppTestBase() {
    /**
     * The tracker is a process-wide singleton; a fresh one per test, as a new process has. WorkManager
     * is the one the app's start set up.
     */
    private fun freshTracker(app: android.app.Application) {
        TravelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TravelTracker.init(app)
    }

    private fun parcelled(fence: Geofence): ByteArray {
        val parcel = Parcel.obtain()
        (fence as Parcelable).writeToParcel(parcel, 0)
        return parcel.marshall().also { parcel.recycle() }
    }

    @Test
    fun geofenceFixIsStoredAndUploaded() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        signIn()
        freshTracker(app)
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Iceland", token)).getJSONObject("map").getString("id")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The tracker runs for the trip in the battery-saving mode (geofences only).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.zenvalio.tracker.TRAVEL_TRACKER_STATUS", true).commit()
        TravelTracker.getInstance().setTrip(tripId, "Iceland", false)
        TravelTracker.getInstance().setAccuracy(0)

        val fence = Geofence.Builder().setRequestId("FP_TRACKER_GEOFENCE").setCircularRegion(64.14, -21.94, 450f)
            .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build()
        val fix = Location("fused").apply { latitude = 64.1466; longitude = -21.9426; accuracy = 15f; time = 1_750_000_000_000 }
        // What Play services sends to the manifest's receiver when the device leaves the geofence.
        TrackerGeofenceReceiver().onReceive(app, Intent(app, TrackerGeofenceReceiver::class.java).setAction("GEOFENCE_ACTION")
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_EXIT)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcelled(fence)))
            .putExtra("com.google.android.location.intent.extra.triggering_location", fix))
        ShadowLooper.idleMainLooper()
        assertEquals(1, DatabaseManager.getInstance().unuploadedWaypointsJson?.length())

        // What the upload worker does on its schedule.
        ZenvaLioApi(app, null).uploadTracker(true, 5)
        val route = { JSONObject(postForm("coordinates/raw", "map=$tripId&planned=0", token)).getJSONArray("waypoints") }
        assertTrue(awaitTrue { route().length() == 1 })
        assertEquals(64.1466, route().getJSONObject(0).getDouble("lat"), 1e-6)

        // With the tracker on, Explore's tracker button, named by its word, opens the tracker screen, whose
        // switch turns it off (cancelling its work through WorkManager, started with the app).
        launchMain()
        val tab = navController.currentDestination?.id
        val word = activity.findViewById<TextView>(R.id.menu_button_label)
        assertEquals("Tracker", word.text.toString())
        // The word ends 16dp before the screen's edge.
        assertTrue(awaitTrue { word.width > 0 })
        val at = IntArray(2).also { word.getLocationOnScreen(it) }
        assertTrue(activity.window.decorView.width - at[0] - word.width >= 16 * app.resources.displayMetrics.density)
        val button = activity.findViewById<View>(R.id.menu_button)
        assertTrue(button.isShown)
        button.performClick()
        assertTrue(awaitTrue { shown() is TrackerFragment })
        val switch = DetailFormBinding.bind(shown().requireView()).trackerSwitch
        assertTrue(awaitTrue { switch.isChecked && switch.isShown && switch.width > 0 })
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            switch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, switch.width / 2f, switch.height / 2f, 0))
        assertTrue(awaitTrue { !TravelTracker.getInstance().isTrackerActive })

        // Back opens the menu in the tracker's place: the menu's Back, by its word, returns to Explore
        // with its bottom bar (before, to the tracker, whose Back opened the menu again).
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() is MenuFragment })
        shown().requireView().all<Button>().single { it.text.toString() == "Back" }.tapShown()
        assertTrue(awaitTrue { navController.currentDestination?.id == tab })
        assertTrue(activity.findViewById<View>(R.id.bottom_navigation_bar).isShown)
    }

    @Test
    fun turningLocationOffWhileTrackingStopsTheTracker() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        signIn()
        freshTracker(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.zenvalio.tracker.TRAVEL_TRACKER_STATUS", true).commit()
        TravelTracker.getInstance().setTrip("trip-1", "Iceland", false)
        Robolectric.buildService(TrackerForegroundService::class.java, Intent(app, TrackerForegroundService::class.java))
            .create().startCommand(0, 1)
        ShadowLooper.idleMainLooper()
        assertTrue(TravelTracker.getInstance().isTrackerActive)

        // The user turns location off; the system announces it to the running service, which stops the tracker.
        locations.setLocationEnabled(false)
        app.sendBroadcast(Intent(LocationManager.PROVIDERS_CHANGED_ACTION))
        assertTrue(awaitTrue { !TravelTracker.getInstance().isTrackerActive })
    }

    @Test
    fun leavingTheTrackerRightAfterTurningItOnKeepsTheAppRunning() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val user = signIn()
        freshTracker(app)
        val trip = JSONObject(postForm("map/new", "name=Iceland&start_date=2024-05-01", DatabaseManager.getInstance().accessToken))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setLocationEnabled(true)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        launchMain()
        activity.sessionManager.updateUser(user)
        assertTrue(awaitTrue { DatabaseManager.getInstance().getMap(trip.getJSONObject("map").getString("id")) != null })
        activity.findViewById<View>(R.id.menu_button).tapShown()
        assertTrue(awaitTrue { shown() is TrackerFragment })
        val screen = shown() as TrackerFragment
        assertTrue(settleUntil { screen.getViewModel().state.selectedMap != null })

        // The switch turns the tracker on; the user closes the "started" dialog and goes Back at once.
        val switch = DetailFormBinding.bind(screen.requireView()).trackerSwitch
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            switch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, switch.width / 2f, switch.height / 2f, 0))
        assertTrue(awaitTrue { TravelTracker.getInstance().isTrackerActive })
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(awaitTrue { shown() is MenuFragment })
        // Half a second later the tracker screen, gone now, refreshes nothing; the menu stays.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(shown() is MenuFragment && TravelTracker.getInstance().isTrackerActive)
    }
}
