package com.zenvalio.features.placeMap.view

import android.view.View
import android.view.ViewGroup
import com.mapbox.maps.MapView
import com.zenvalio.R
import com.zenvalio.features.placesTool.PlacesToolFragment
import com.zenvalio.features.placesToolMap.PlacesToolMapFragment
import com.zenvalio.testing.AppTestBase
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J57: a point picked on the places tool's map is handed to the places tool page. */
class PlacesJobTest : AppTestBase() {
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun mapView() = views(shown().requireView()).firstNotNullOfOrNull { it as? MapView }

    private fun idleTime() = ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)

    private fun openPlacesToolMap() {
        signIn()
        launchMain()
        navigator().openPlacesTool {}
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is PlacesToolFragment)
        shadowOf(activity).clickMenuItem(R.id.action_places_tool_add_location)
        ShadowLooper.idleMainLooper()
        assertTrue(shown() is PlacesToolMapFragment)
    }

    @Test
    fun placesToolGetsThePointPickedOnItsMap_J57() {
        openPlacesToolMap()
        mapView()!!.mapboxMap.setCamera(com.mapbox.maps.CameraOptions.Builder().center(com.mapbox.geojson.Point.fromLngLat(2.35, 48.85)).build())
        shadowOf(activity).clickMenuItem(R.id.place_picker_search)
        assertTrue(awaitTrue { idleTime(); shown() is PlacesToolFragment })
        val web = views(shown().requireView()).firstNotNullOf { it as? android.webkit.WebView }
        assertTrue(awaitTrue { idleTime(); shadowOf(web).lastEvaluatedJavascript == "addNewLocation(48.85,2.35,null);" })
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
