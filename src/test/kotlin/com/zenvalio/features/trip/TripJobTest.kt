package com.zenvalio.features.trip

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.MapOptionsSheet
import com.mapbox.maps.MapView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.tripCalendar.view.TripCalendarFragment
import com.zenvalio.features.editRoute.EditRouteFragment
import com.zenvalio.features.newEditTrip.NewEditTripFragment
import com.zenvalio.features.placesSearch.PlaceSearchFragment
import com.zenvalio.features.tripMap.TripMapFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.tapWord
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** A trip with footprints on the server, edited from its screen, seen as a calendar and on its map, its route edited. */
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
    fun seeATripAsACalendar() {
        tripWithFootprint()
        val later = JSONObject(postForm("footprint/new", "map=${trip.id}&name=Montreux&lat=46.4&lng=6.9&date=2026-03-03", token()))
            .getJSONObject("footprint").getString("id")
        postForm("footprint/new", "map=${trip.id}&name=Vevey&lat=46.46&lng=6.84&date=2026-03-03", token())
        launchMain()
        // Opened from a footprint two months on, the calendar scrolls down to that footprint's month.
        navigator().openTripInfo(trip, later)
        assertTrue(awaitTrue { idleTime(); shown() is TripCalendarFragment && shownTexts().containsAll(listOf("Montreux", "Vevey")) })
        // Two footprints of one day lie one below the other, neither covering the other.
        val (montreux, vevey) = listOf("Montreux", "Vevey").map { name ->
            views(shown().requireView()).first { (it as? TextView)?.text?.toString() == name }.let { IntArray(2).also { at -> it.getLocationInWindow(at) }[1] to it.height }
        }
        assertTrue("$montreux $vevey", abs(montreux.first - vevey.first) >= minOf(montreux.second, vevey.second))
        assertEquals(activity.getString(R.string.trip_calendar_title), shown().requireView().findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun theCalendarMarksTheTripsFirstDay() {
        tripWithFootprint()
        launchMain()
        navigator().openTripInfo(trip, null)
        // The trip starts on 10 January: that day is drawn as the trip's edge, the day before as a plain day.
        fun day(day: String) = views(shown().requireView()).filter { it.id == R.id.label && it.isShown && (it as TextView).text.toString() == day }
        assertTrue(awaitTrue { idleTime(); shown() is TripCalendarFragment && day("10").size == 1 })
        fun dayColour(day: String) = (day(day).single() as TextView).currentTextColor
        assertEquals(activity.getColor(R.color.contrast_color), dayColour("10"))
        assertEquals(activity.getColor(R.color.color_on_surface), dayColour("9"))
    }

    private fun openTrip(): TripFragment {
        navigator().openTripMain(user, trip)
        assertTrue(awaitTrue { shown() is TripFragment && shown().isResumed })
        return shown() as TripFragment
    }

    /** Taps the app bar's Options, then the row of the trip's options sheet that is labelled [label]. */
    private fun tapOption(id: Int, label: String) {
        views(activity.window.decorView).first { it.isShown && (it as? TextView)?.text?.toString() == activity.getString(R.string.menu_options) }.performClick()
        ShadowLooper.idleMainLooper()
        val sheet = activity.supportFragmentManager.findFragmentByTag("trip_settings_dialog_fragment") as MapOptionsSheet
        val row = sheet.requireView().findViewById<TextView>(id)
        assertEquals(label, row.text.toString())
        row.performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun tap(view: View, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun editATripFromItsScreen() {
        tripWithFootprint()
        launchMain()
        openTrip()
        tapOption(R.id.map_option_delete, "Edit trip")
        assertTrue(awaitTrue { shown() is NewEditTripFragment })
        shown().requireView().findViewById<EditText>(R.id.first_input_view).setText("Swiss Alps")
        shown().requireView().findViewById<View>(R.id.submit_button).performClick()
        assertTrue(awaitTrue { shown() is TripFragment })
        assertEquals("Swiss Alps", (shown() as TripFragment).trip.name)
        assertEquals("Swiss Alps", shown().requireView().findViewById<TextView>(R.id.toolbar_title).text.toString())
    }

    @Test
    fun exploreATripOnItsMap() {
        tripWithFootprint()
        postForm("footprint/new", "map=${trip.id}&name=Montreux&lat=46.4&lng=6.9&date=2026-01-10", token())
        postForm("footprint/new", "map=${trip.id}&name=Zermatt&lat=46.0&lng=7.7&date=2026-01-12", token())
        // The map loads from the server only on a validated network, as a device reports one.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
        launchMain()
        val screen = openTrip()
        assertTrue(awaitTrue { idleTime(); screen.requireView().findViewById<View>(R.id.row_layout).isShown })
        tap(screen.requireView().findViewById<ViewGroup>(R.id.frame_one).getChildAt(0))
        assertTrue(awaitTrue { shown() is TripMapFragment })
        val slider = { views(shown().requireView()).filterIsInstance<RecyclerView>().sumOf { it.adapter?.itemCount ?: 0 } }
        assertTrue("slider: " + slider(), awaitTrue { idleTime(); slider() >= 2 })
        val list = shown().requireView().findViewById<RecyclerView>(R.id.trip_slider_recycler_view)
        val map = views(shown().requireView()).filterIsInstance<MapView>().first()
        // The footprint in the middle of the slider, and whether the map is centred on [lng], [lat].
        val centred = { (0 until list.childCount).map { list.getChildAt(it) }.minBy { abs((it.left + it.right) / 2 - list.width / 2) }.findViewById<TextView>(R.id.count)?.text?.toString() }
        val mapAt = { lng: Double, lat: Double -> map.mapboxMap.cameraState.center.let { abs(it.longitude() - lng) < 1e-6 && abs(it.latitude() - lat) < 1e-6 } }
        // The trip's day the slider's label shows, on screen.
        val day = { views(shown().requireView()).filter { it.isShown && it is TextView }.map { (it as TextView).text.toString() }.firstOrNull { it.startsWith("Day ") } }
        // Opened, the slider and the map show the same footprint, on the trip's third day.
        assertTrue("slider: " + centred(), awaitTrue { idleTime(); centred() == "Zermatt" && mapAt(7.7, 46.0) && day() == "Day 3" })
        // Swiped back to the footprint before it, in the same country, the slider stays there, the map and the day follow.
        val moves = listOf(0.1f, 0.1f) + (1..20).map { 0.1f + it * 0.04f } + List(8) { 0.9f }
        val swipeBack = { moves.forEachIndexed { i, x ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; moves.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 16L, action, list.width * x, list.height / 2f, 0))
        } }
        swipeBack()
        assertTrue("slider: " + centred() + " " + day(), awaitTrue { idleTime(); centred() == "Lake Geneva" && mapAt(6.6, 46.5) && day() == "Day 2" })
        swipeBack()
        assertTrue("slider: " + centred() + " " + day(), awaitTrue { idleTime(); centred() == "Montreux" && day() == "Day 1" })
        shown().requireView().findViewById<View>(R.id.main_bar_action_button).performClick()
        assertTrue(awaitTrue { shown() is EditRouteFragment })
    }

    /** A trip with six tracked waypoints, its route opened in the route editor from the trip map's options. */
    private fun openRouteOfTrackedTrip(): EditRouteFragment {
        tripWithFootprint()
        val points = JSONArray((0 until 6).map { JSONObject("{trip:'${trip.id}',time:${1767000000000 + it * 60_000},lat:${46.5 + it * 0.01},lng:6.6}") })
        postForm("tracker/upload", "waypoints=" + URLEncoder.encode(points.toString(), "UTF-8"), token())
        launchMain()
        openTrip()
        tapOption(R.id.map_option_edit, "Edit route")
        assertTrue(awaitTrue { idleTime(); (shown() as? EditRouteFragment)?.viewModel?.state?.waypoints?.size == 6 })
        return shown() as EditRouteFragment
    }

    /** Taps the route's first waypoint on the editor's map, which makes it the active one. */
    private fun tapFirstWaypoint(editor: EditRouteFragment) {
        val map = views(editor.requireView()).filterIsInstance<MapView>().first()
        val at = map.mapboxMap.pixelForCoordinate(editor.viewModel.state.waypoints[0].point)
        tap(map, at.x.toFloat(), at.y.toFloat())
        assertTrue(awaitTrue { idleTime(); editor.viewModel.state.activeWaypoint != null })
    }

    @Test
    fun editATrackedRoute() {
        val editor = openRouteOfTrackedTrip()
        // The route tools' sheet starts hidden; the button with its word brings it up.
        val sheet = BottomSheetBehavior.from(editor.requireView().findViewById<View>(R.id.edit_route_bottom_sheet))
        assertTrue(awaitTrue { idleTime(); shownTexts().contains(activity.getString(R.string.edit_route_open_sheet)) })
        editor.requireView().tapWord(activity.getString(R.string.edit_route_open_sheet))
        assertTrue(awaitTrue { idleTime(); sheet.state == BottomSheetBehavior.STATE_EXPANDED })
        // A waypoint tapped on the map is the start of the part whose transport changes; Next, the word below its arrow, takes the following one.
        tapFirstWaypoint(editor)
        repeat(3) { idleTime() }
        editor.requireView().tapWord(activity.getString(R.string.edit_route_next))
        assertEquals(1, editor.viewModel.state.waypoints.indexOf(editor.viewModel.state.activeWaypoint))
        shown().requireView().findViewById<View>(R.id.edit_route_transport_button).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shownTexts().contains("Skiing"))
    }

    @Test
    fun searchAPlaceWhileMovingAWaypoint() {
        val editor = openRouteOfTrackedTrip()
        tapFirstWaypoint(editor)
        // Move, then the app bar's Search, opens the place search.
        editor.requireView().findViewById<View>(R.id.edit_route_move_button).performClick()
        assertTrue(editor.viewModel.state.isMoveMode)
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.search_view))
        assertTrue(awaitTrue { shown() is PlaceSearchFragment })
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
