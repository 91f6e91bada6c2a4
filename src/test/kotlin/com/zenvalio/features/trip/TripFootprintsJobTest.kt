/*
 * Tests that the trip screen lists a trip's footprints from the server, keeps the trip's title
 * whole, opens the calendar and shows its day bar only where it should, and that deleting a trip
 * with footprints asks for its name. Each test first calls openTripWithFootprint, which signs in,
 * creates the trip and one footprint over the server's form API, then opens the trip. Checks poll
 * with settleUntil because the screen fills in asynchronously. The swipe helper and the dialog
 * checks work in window coordinates, so each view position and drawn pixel is read in the same
 * frame.
 */
package com.zenvalio.features.trip

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.tripCalendar.view.TripCalendarFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.rows
import com.zenvalio.testing.tapWord
import com.zenvalio.testing.texts
import com.zenvalio.testing.settleUntil
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/** The trip screen lists the trip's footprints from the server, under its whole name, with its header's buttons; a trip with footprints is deleted after its name is typed. */
class TripFootprintsJobTest : AppTestBase() {
    /**
     * Set only by openTripWithFootprint, so every test must call it before reading these fields.
     */
    private lateinit var trip: Map
    private lateinit var user: UserInfo

    private fun openTripWithFootprint() {
        user = signIn()
        val token = DatabaseManager.getInstance().accessToken
        // The name is form-encoded, so '+' arrives as a space; the server's "map" object is
        // wrapped as the trip that the screen is opened with.
        trip = Map(JSONObject(postForm("map/new", "name=Hokkaido+in+winter&start_date=2026-01-10&privacy=public", token)).getJSONObject("map"))
        // One footprint dated the day after the trip's start date, which is why the day bar later
        // reads "Day 2".
        postForm("footprint/new", "map=${trip.id}&name=Lake+Geneva&lat=46.5&lng=6.6&date=2026-01-11", token)
        launchMain()
        navigator().openTripMain(user, trip)
    }

    /** Swipes the trip's list up twice, as a finger does on the screen, and tells whether its day bar then shows. */
    private fun swipeUpAndSeeDayBar(): Boolean {
        // The list's position in the window is the origin for the synthetic touches below.
        val list = shown().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        val at = IntArray(2).also { list.getLocationInWindow(it) }
        // Each gesture sends 11 events, 16 ms apart: DOWN at i=0, MOVE for 1–9, and UP at 10, with
        // y going from 0.9 to 0.4 of the list's height, so the finger moves upward; the looper
        // idles a second after each gesture so scrolling settles.
        repeat(2) { (0..10).forEach { i ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, i * 16L, action, at[0] + list.width / 2f, at[1] + list.height * (0.9f - i * 0.05f), 0))
        }; ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        val bar = shown().requireView().findViewById<View>(R.id.progress_view).findViewById<View>(R.id.first_view)
        // The bar counts as showing only if it is visible up its parent chain and was laid out
        // with a nonzero size.
        return bar.isShown && bar.width > 0 && bar.height > 0
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the day label measures its text as a device does
    fun tripScreenListsTheFootprintsOfTheTrip() {
        openTripWithFootprint()
        // runCatching returns an empty list while no fragment view exists yet, so polling does not
        // throw during navigation.
        val texts = { runCatching { shown().requireView().all<RecyclerView>().flatMap { list -> list.rows().flatMap { it.texts() } } }.getOrDefault(emptyList()) }
        assertTrue("shown: " + texts(), settleUntil { shown() is TripFragment && texts().any { "Lake Geneva" in it } })
        // The trip's name keeps its room beside the app bar's buttons and words: whole, on at most two lines.
        val title = shown().requireView().findViewById<TextView>(R.id.toolbar_title)
        // The title's layout stays null until it is measured, so line count and height can be read
        // only after this wait.
        assertTrue(settleUntil { title.layout != null })
        // A layout taller than the view would mean clipped text, so both the line count and the
        // height are checked.
        assertTrue("${title.layout.lineCount} lines", title.layout.lineCount <= 2 && title.layout.height <= title.height)
        // The header's calendar button says so, and its word opens the calendar.
        shown().requireView().tapWord(activity.getString(R.string.trip_calendar_title))
        assertTrue(settleUntil { shown() is TripCalendarFragment })
        // Scrolled to its end, a trip that counts days shows its day bar with the day, under the last row; an empty trip and one that does not count days show none.
        val token = DatabaseManager.getInstance().accessToken
        // An empty trip with no footprints, which should show no day bar.
        val empty = Map(JSONObject(postForm("map/new", "name=Empty&start_date=2026-01-10&privacy=public", token)).getJSONObject("map"))
        // count_days=0 makes a trip that does not count days; it gets a footprint so it has rows
        // but still no bar.
        val dayless = Map(JSONObject(postForm("map/new", "name=Dayless&count_days=0&start_date=2026-01-10&privacy=public", token)).getJSONObject("map"))
        postForm("footprint/new", "map=${dayless.id}&name=Vevey&lat=46.46&lng=6.84&date=2026-01-11", token)
        // A null row means there is no footprint text to wait for, so only the fragment and trip
        // id are awaited.
        for ((other, row) in listOf(trip to "Lake Geneva", empty to null, dayless to "Vevey")) {
            navigator().openTripMain(user, other)
            assertTrue(settleUntil { shown() is TripFragment && (shown() as TripFragment).trip.id == other.id && (row == null || texts().any { row in it }) })
            // Identity with the first trip is the only case where the bar is expected to show.
            assertTrue(other.name, swipeUpAndSeeDayBar() == (other === trip))
            if (other !== trip) continue
            val list = shown().requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // The bottom edge in window coordinates is the view's window y plus its height.
            val bottom = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height }
            val barTop = shown().requireView().findViewById<View>(R.id.progress_view).let { bottom(it) - it.height }
            val last = list.getChildAt(list.childCount - 1)
            // The last attached child must be the adapter's final item and end at or above the
            // bar's top, so the bar covers no row.
            assertTrue("${bottom(last)} > $barTop", list.getChildAdapterPosition(last) == list.adapter!!.itemCount - 1 && bottom(last) <= barTop)
            assertTrue(shown().requireView().findViewById<TextView>(R.id.overlay_text_view).let { it.isShown && it.text.toString() == "Day 2" })
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun deleteATripWithFootprints() {
        // Marks the active network as having internet and being validated, as a device reports
        // one, before the trip opens.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        openTripWithFootprint()
        // Waits until the fragment is resumed so the taps that follow reach a live screen.
        assertTrue(settleUntil { shown() is TripFragment && shown().isResumed })
        activity.window.decorView.tapWord(activity.getString(R.string.menu_options))
        // The options sheet is found by its fragment tag; its delete row opens the first
        // confirmation dialog.
        activity.supportFragmentManager.findFragmentByTag("trip_settings_dialog_fragment")!!.requireView().tapWord(activity.getString(R.string.map_option_delete_trip))
        assertTrue(settleUntil { (latestDialog() as? AlertDialog)?.isShowing == true })
        (latestDialog() as AlertDialog).window!!.decorView.tapWord(activity.getString(R.string.trip_delete_confirm_button))
        // A trip with footprints asks for its name; its Delete button reads on the background drawn under it.
        assertTrue(settleUntil { latestDialog()?.findViewById<EditText>(R.id.dialogWithInputInputSpace)?.isShown == true })
        val named = latestDialog() as AlertDialog
        // The name is typed in lower case; the final server check shows the deletion still goes
        // through.
        named.findViewById<EditText>(R.id.dialogWithInputInputSpace)!!.setText("hokkaido in winter")
        // Lets work queued by the typed text run before the button is read and drawn.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        val delete = named.getButton(DialogInterface.BUTTON_POSITIVE)
        // Draws the dialog's whole window, so the pixel sampled below is the background actually
        // under the button.
        val drawn = named.window!!.decorView.let { d -> Bitmap.createBitmap(d.width, d.height, Bitmap.Config.ARGB_8888).also { d.draw(Canvas(it)) } }
        val at = IntArray(2).also { delete.getLocationInWindow(it) }
        // The sample point is half the left padding inside the button and halfway down it, inside
        // the button but clear of its text; the text colour must contrast at least 3:1 with that
        // pixel.
        assertTrue(ColorUtils.calculateContrast(delete.currentTextColor, drawn.getPixel(at[0] + delete.paddingLeft / 2, at[1] + delete.height / 2)) >= 3)
        named.window!!.decorView.tapWord(activity.getString(R.string.trip_delete_confirm_button))
        // Polls the server until a footprint query for the deleted trip answers "Trip not found".
        assertTrue(settleUntil { "Trip not found" in postForm("footprints", "map=${trip.id}", DatabaseManager.getInstance().accessToken) })
    }
}
