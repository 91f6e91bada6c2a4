package com.zenvalio.features.tracker

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.data.repository.DatabaseManager
import app.travel.TravelTracker
import com.zenvalio.R
import com.zenvalio.core.datamodel.Waypoint
import com.zenvalio.core.tracker.TrackerForegroundService
import com.zenvalio.features.webView.WebViewFragment
import com.zenvalio.features.webView.WebViewFragmentArgs
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.tapShown
import com.zenvalio.testing.texts
import com.zenvalio.ui.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tracker.TrackerViewModelFactory

/**
 * On the tracker screen the accuracy sheet's rows name what each mode does, the picked mode is
 * kept and named on the screen and in the tracker's notification, the car is picked as transport, the
 * publish delay picked in its sheet reaches the server, and the help page opens from its word.
 */
class TrackerSettingsJobTest : AppTestBase() {
    /**
     * The tracker is a process-wide singleton; a fresh one per test, as a new process has. WorkManager
     * is the one the app's start set up.
     */
    private fun freshTracker() {
        TravelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TravelTracker.init(androidx.test.core.app.ApplicationProvider.getApplicationContext())
    }

    @Test
    fun accuracyModeAndDelayAreSaved() {
        // The screen logs to analytics, whose session service is not bound here; its background
        // failure is printed instead of ending the JVM.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        val user = signIn()
        freshTracker()
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Iceland", token)).getJSONObject("map").getString("id")
        launchMain()
        // The app learns of the trip, so the tracker lists it.
        activity.sessionManager.updateUser(user)
        assertTrue(awaitTrue { DatabaseManager.getInstance().getMap(tripId) != null })
        // As the trip screen's tracker button opens it.
        navigator().deleteTripWithCallback(TrackerViewModelFactory.SharedArgs(tripId)) {}
        assertTrue(awaitTrue { shown() is TrackerFragment })
        val screen = shown() as TrackerFragment
        // Under the trip, the time of the last upload of tracked places, said as such (none yet).
        assertTrue(settleUntil { screen.requireView().texts().contains("Last upload: -") })

        // The accuracy row opens the settings sheet; its rows name the modes 1, 2 and 0.
        screen.requireView().findViewById<View>(R.id.detail_form_footer_layout).tapShown()
        val sheet = { screen.childFragmentManager.findFragmentByTag("tracker_settings_dialog_fragment")?.view }
        assertTrue(settleUntil { sheet() != null })
        assertEquals(listOf("Normal", "High accuracy", "Battery saving"), sheet()!!.texts().take(3))
        sheet()!!.findViewById<View>(R.id.panel_row_one).tapShown()
        assertTrue(settleUntil { screen.requireView().findViewById<TextView>(R.id.value_view).text == "High accuracy" })
        val notification = Robolectric.buildService(TrackerForegroundService::class.java).create().get().buildNotification()
        assertEquals("The travel tracker is on", notification.extras.getCharSequence("android.title").toString())
        assertTrue("high accuracy" in notification.extras.getCharSequence("android.subText").toString())

        val transport = screen.requireView().findViewById<Spinner>(R.id.detail_form_spinner)
        transport.setSelection(Waypoint.transportNames(true).indexOf("car"))
        assertTrue(settleUntil { transport.isShown && transport.height > 0 && TravelTracker.getInstance().transport == "car" })

        // The delay row, named by its caption, opens the titled delay sheet; 3 days, then the close-friends
        // switch, each tapped by its word.
        val row = screen.requireView().findViewById<ViewGroup>(R.id.constraint_layout)
        assertEquals(listOf("Publishing delay", "No delay"), row.texts())
        row.tapShown()
        val delaySheet = { screen.childFragmentManager.findFragmentByTag("tracker_delay_dialog_fragment")?.view as ViewGroup? }
        assertTrue(settleUntil { delaySheet() != null })
        assertEquals("Publishing delay", delaySheet()!!.texts().first())
        // Offline, 3 days sends nothing, and says so in a snackbar lying above the sheet.
        val trip = { JSONObject(postForm("footprints", "map=$tripId", token)).getJSONObject("map") }
        val network = activity.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        connectivity.setActiveNetworkInfo(null)
        delaySheet()!!.shownRow("3 days")!!.tapShown()
        val message = { latestDialog()!!.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) }
        assertTrue(settleUntil { message()?.isShown == true })
        assertEquals("No internet connection.", message()!!.text.toString())
        val sheetView = delaySheet()!!.parent as View
        val snack = generateSequence<View>(message()) { it.parent as? View }.first { it.parent === sheetView.parent }
        assertTrue("snackbar z ${snack.z}, sheet z ${sheetView.z}", snack.z > sheetView.z)
        assertEquals(0, trip().getInt("tracker_delay_days"))
        connectivity.setActiveNetworkInfo(network)
        delaySheet()!!.shownRow("3 days")!!.tapShown()
        assertTrue(settleUntil { screen.getViewModel().state.selectedMap?.trackerDelayDays == 3 })
        delaySheet()!!.all<SwitchCompat>().single { it.text.toString() == "No delay for close friends" }.tapShown()

        freshTracker()
        assertEquals(2, TravelTracker.getInstance().accuracy)
        assertTrue(awaitTrue { trip().getInt("tracker_delay_days") == 3 })
        assertTrue(awaitTrue { trip().getBoolean("tracker_no_delay_cf") })

        // With the sheet closed (a tap beside it), the help icon's word opens the tracker's help page.
        latestDialog()!!.cancel()
        screen.requireView().all<TextView>().single { it.text.toString() == "Help" }.tapShown()
        assertTrue(settleUntil { shown() is WebViewFragment })
        assertTrue(WebViewFragmentArgs.fromBundle(shown().requireArguments()).url.contains("help/travel-tracker"))
    }

    @Test
    fun sheetsStayInUseWhenTheAppIsRecreated() {
        val user = signIn()
        freshTracker()
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Iceland", token)).getJSONObject("map").getString("id")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        activity.sessionManager.updateUser(user)
        assertTrue(awaitTrue { DatabaseManager.getInstance().getMap(tripId) != null })
        navigator().deleteTripWithCallback(TrackerViewModelFactory.SharedArgs(tripId)) {}
        assertTrue(awaitTrue { shown() is TrackerFragment })
        val sheet = { tag: String -> (shown() as TrackerFragment).childFragmentManager.findFragmentByTag(tag)?.view as ViewGroup? }
        // The system recreates the app (a rotation) while each sheet is open; the restored sheet still does its job.
        shown().requireView().findViewById<View>(R.id.detail_form_footer_layout).tapShown()
        assertTrue(settleUntil { sheet("tracker_settings_dialog_fragment") != null })
        controller.recreate()
        activity = controller.get()
        assertTrue(settleUntil { sheet("tracker_settings_dialog_fragment") != null })
        sheet("tracker_settings_dialog_fragment")!!.findViewById<View>(R.id.panel_row_one).tapShown()
        assertTrue(settleUntil { sheet("tracker_settings_dialog_fragment") == null })
        assertEquals(2, TravelTracker.getInstance().accuracy)

        shown().requireView().findViewById<View>(R.id.constraint_layout).tapShown()
        assertTrue(settleUntil { sheet("tracker_delay_dialog_fragment") != null })
        controller.recreate()
        activity = controller.get()
        assertTrue(settleUntil { sheet("tracker_delay_dialog_fragment") != null })
        sheet("tracker_delay_dialog_fragment")!!.shownRow("3 days")!!.tapShown()
        assertTrue(awaitTrue { JSONObject(postForm("footprints", "map=$tripId", token)).getJSONObject("map").getInt("tracker_delay_days") == 3 })
        // The screen re-created with it takes the server's answer and stores the trip.
        assertTrue(awaitTrue { DatabaseManager.getInstance().getMap(tripId)?.trackerDelayDays == 3 })
    }
}
