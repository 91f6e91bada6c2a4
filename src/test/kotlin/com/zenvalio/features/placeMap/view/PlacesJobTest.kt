package com.zenvalio.features.placeMap.view

import android.Manifest
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.zenvalio.features.footprintDetails.FootprintDetailsOnlineFragment
import com.mapbox.maps.MapView
import com.zenvalio.R
import com.zenvalio.features.placesTool.PlacesToolFragment
import com.zenvalio.features.placesToolMap.PlacesToolMapFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.rows
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.shownRow
import com.zenvalio.testing.texts
import app.data.repository.DatabaseManager
import app.ui.binding.DrawerScreenBinding
import app.ui.binding.FramedListBinding
import app.ui.binding.SearchScreenBinding
import androidx.appcompat.widget.SearchView
import com.zenvalio.features.placesSearch.PlaceSearchFragment
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.mapbox.maps.Style
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.GraphicsMode

/** The places map finds a place by name and lists its footprints, whose details open; a place found by name on the places tool's map is handed to the places tool page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlacesJobTest : AppTestBase() {
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun mapView() = views(shown().requireView()).firstNotNullOfOrNull { it as? MapView }

    private fun idleTime() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    /** The shown control that says [text], on screen or in the app bar. */
    private fun word(text: String) = views(activity.window.decorView).filterIsInstance<TextView>().first { it.isShown && it.text.toString() == text }

    private fun openPlacesToolMap(onBack: () -> Unit) {
        signIn()
        launchMain()
        navigator().openPlacesTool(onBack)
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is PlacesToolFragment)
        // Its title and Add place read clearly on the bar's blue.
        val blue = activity.getColor(R.color.primary)
        assertTrue(listOf("More places", "Add place").all { ColorUtils.calculateContrast(word(it).currentTextColor, blue) >= 4.5 })
        word("Add place").performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is PlacesToolMapFragment)
    }

    /** Types [query] into the places map's search bar and picks the first place the autocomplete offers. */
    private fun searchPlace(binding: SearchScreenBinding, query: String, place: String) {
        binding.contentLayout.performClick()
        binding.searchField.setText(query)
        assertTrue(settleUntil { binding.historyList.isShown && binding.historyList.rows().any { place in it.texts() } })
        binding.historyList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    @Test
    fun placesMapListsTheFootprintsOfAPlaceFoundByName() {
        signIn()
        val token = DatabaseManager.getInstance().accessToken
        val trip = JSONObject(postForm("map/new", "name=Portugal", token)).getJSONObject("map").getString("id")
        postForm("footprint/new", "map=$trip&name=Tram+28&lat=38.71&lng=-9.14&privacy=public", token)
        launchMain()
        navigator().openPlaces(isFollowing = false, zoomToCurrentLocation = false)
        assertTrue(settleUntil { (shown() as? PlacesMapFragment)?.view != null && mapView() != null })
        val binding = SearchScreenBinding.bind(shown().requireView())

        assertTrue(word("Where I am").isShown)
        // The magnifier, touched where it is drawn, opens the search; the field's hint then says what it finds.
        assertEquals("Search", binding.searchField.hint.toString())
        val at = IntArray(2).also { binding.searchIcon.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + binding.searchIcon.width / 2f, at[1] + binding.searchIcon.height / 2f, 0))
        assertTrue(settleUntil { binding.searchField.hint?.toString() == "Search places" })
        searchPlace(binding, "Lis", "Lisbon")
        assertTrue(settleUntil { binding.resultList.rows().any { "Tram 28" in it.texts() } })
        // The first footprint lies whole above the bottom bar; tapped, its details stay open with its places.
        val bottom = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] + v.height }
        val bar = activity.findViewById<View>(R.id.bottom_navigation_bar)
        assertTrue(settleUntil { binding.resultList.shownRow("Tram 28")?.let { bottom(it) <= bottom(bar) - bar.height } == true })
        word("Tram 28").performClick()
        assertTrue(settleUntil { (shown() as? FootprintDetailsOnlineFragment)?.view != null })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(shown() is FootprintDetailsOnlineFragment)
        val places = shown().requireView().findViewById<ViewGroup>(R.id.layout_place_tree).texts()
        assertEquals(listOf("Lisbon", "Portugal"), places.filter { it in listOf("Lisbon", "Portugal", "Spain") })
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(settleUntil { (shown() as? PlacesMapFragment)?.view != null })

        // The search's Clear empties the field and Close leaves the search.
        val search = SearchScreenBinding.bind(shown().requireView())
        search.contentLayout.performClick()
        search.searchField.setText("Ber")
        assertTrue(settleUntil { search.historyList.isShown })
        word("Clear").performClick()
        assertEquals("", search.searchField.text.toString())
        word("Close").performClick()
        assertTrue(settleUntil { !search.historyList.isShown })

        // A place without footprints: the map says so and stays usable.
        searchPlace(search, "Reyk", "Reykjavik")
        assertTrue(settleUntil { search.resultList.rows().none { "Tram 28" in it.texts() } })
        assertTrue(settleUntil { ShadowToast.shownToastCount() > 0 || views(activity.window.decorView).any { it is Snackbar.SnackbarLayout } })
    }

    @Test
    fun placesMapAroundMeAsksForFineAndCoarseLocation() {
        signIn()
        launchMain()
        navigator().openPlaces(isFollowing = false, zoomToCurrentLocation = true)
        assertTrue(settleUntil { (shown() as? PlacesMapFragment)?.view != null && mapView() != null })
        // Android 12 and later ignore a request for fine location made without coarse.
        assertTrue(settleUntil { shadowOf(activity).lastRequestedPermission != null })
        assertEquals(setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toSet())
    }

    @Test
    fun placesToolMapLocateAsksForFineAndCoarseLocation() {
        openPlacesToolMap {}
        DrawerScreenBinding.bind(shown().requireView()).userLocationButton.performClick()
        assertTrue(settleUntil { shadowOf(activity).lastRequestedPermission != null })
        assertEquals(setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toSet())
    }

    @Test
    fun placesToolGetsThePointPickedOnItsMap() {
        var returned = false
        openPlacesToolMap { returned = true }
        // The map's style switch says what it turns on: the road map, shown while it is on.
        val style = DrawerScreenBinding.bind(shown().requireView()).toggleSwitch
        assertEquals(activity.getString(R.string.map_road), style.text.toString())
        assertTrue(style.isChecked)
        assertTrue(settleUntil { mapView()!!.mapboxMap.getStyle()?.getStyleURI() == Style.OUTDOORS })
        style.performClick()
        assertTrue(settleUntil { mapView()!!.mapboxMap.getStyle()?.getStyleURI() == Style.SATELLITE_STREETS })
        // The map's search row opens the place search, which finds the place by its name.
        DrawerScreenBinding.bind(shown().requireView()).listRow.performClick()
        assertTrue(settleUntil { shown() is PlaceSearchFragment && shown().view != null })
        val page = FramedListBinding.bind(shown().requireView())
        val search = page.root.findViewById<SearchView>(R.id.search_view)
        // The field is open at once, with its hint beside the magnifier.
        assertTrue(!search.isIconified && search.queryHint == activity.getString(R.string.map_search_place))
        // Its hint and typed words read on the field's light backing in the blue bar.
        val field = search.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
        val backing = (search.background as ColorDrawable).color
        assertTrue(listOf(field.currentHintTextColor, field.currentTextColor).all { ColorUtils.calculateContrast(it, backing) >= 4.5 })
        search.setQuery("Pa", false)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertFalse(page.listView.isShown)
        search.setQuery("Pari", true)
        assertTrue(settleUntil { page.listView.isShown && page.listView.childCount > 0 && "Paris" in page.listView.getChildAt(0).texts() })
        page.listView.performItemClick(page.listView.getChildAt(0), 0, 0)
        assertTrue(settleUntil { shown() is PlacesToolMapFragment && mapView()?.mapboxMap?.cameraState?.center?.latitude()?.let { abs(it - 48.8566) < 0.01 } == true })

        word("Use map centre").performClick()
        assertTrue(awaitTrue { idleTime(); shown() is PlacesToolFragment })
        val web = views(shown().requireView()).firstNotNullOf { it as? android.webkit.WebView }
        assertTrue(awaitTrue { idleTime(); shadowOf(web).lastEvaluatedJavascript?.startsWith("addNewLocation(48.85") == true })
        // The page's Back tells the screen that opened it.
        word("Back").performClick()
        assertTrue(settleUntil { returned && shown() !is PlacesToolFragment })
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
