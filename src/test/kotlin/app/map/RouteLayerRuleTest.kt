/*
 * Checks RouteLayerManager and CameraFitter against a Mapbox style loaded in a Robolectric
 * MapView. Server segments arrive as JSON with encoded polylines. They are loaded and then
 * rendered into numbered line layers and sources, plus shared transport and cap sources. Recorded
 * GPS fixes go through DatabaseManager and addTrip and become polylines split by transport.
 * CameraFitter gathers points into bounds and turns those bounds into a camera.
 */
package app.map

import android.location.Location
import app.data.repository.DatabaseManager
import com.mapbox.bindgen.Value
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.geojson.utils.PolylineUtils
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.zenvalio.core.datamodel.Map
import com.zenvalio.testing.AppTestBase
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import kotlin.math.abs

/** A route's segments as the maps draw them, and the camera that fits a set of points. */
class RouteLayerRuleTest : AppTestBase() {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Idling the main looper lets the map finish loading its style, so getStyle returns one.
     */
    private fun loadedStyle(): Style {
        val map = MapView(context).mapboxMap
        ShadowLooper.idleMainLooper()
        return map.getStyle()!!
    }

    private fun Style.source(id: String) = getSourceAs<GeoJsonSource>(id)!!.features

    /**
     * Reads a layer's line-dasharray, which comes back as a list of Value, and unwraps each entry
     * to its number.
     */
    private fun Style.dashes(layerId: String): List<Any?> =
        (getStyleLayerProperty(layerId, "line-dasharray").value.contents as List<*>).map { (it as Value).contents }

    /**
     * lngLat is read in pairs, longitude first, and encoded at precision 5, so 13.0, 52.0, 14.0,
     * 52.5 becomes two points.
     */
    private fun segment(transport: String, planned: Boolean, vararg lngLat: Double) = JSONObject()
        .put("polyline", PolylineUtils.encode(lngLat.toList().chunked(2).map { Point.fromLngLat(it[0], it[1]) }, 5))
        .put("transport", transport).put("planned", planned)

    @Test
    fun serverSegmentsAreDrawnOneLayerEachByPlannedStateAndTransport() {
        // The third entry has an empty polyline and no planned flag. The asserts below expect it
        // to be dropped, which leaves two segments.
        val route = JSONArray()
            .put(segment("car", true, 13.0, 52.0, 14.0, 52.5))
            .put(segment("flight", false, 14.0, 52.5, 2.0, 48.0))
            .put(JSONObject().put("polyline", "").put("transport", "bus"))
        val manager = RouteLayerManager(context, false).apply { setFlags(transport = true, caps = true) }
        manager.loadPolylines(route)
        val style = loadedStyle()
        val fitter = CameraFitter()
        assertTrue(manager.renderIfChanged(style, fitter = fitter))

        assertEquals(listOf("car", "flight"), manager.polylines.map { it.getTransportType() })
        // The planned car segment gets dashes 1.0, 1.5 and the unplanned flight gets 2.0, 2.0.
        assertEquals(listOf(1.0, 1.5), style.dashes("polylineLayer0"))
        assertEquals(listOf(2.0, 2.0), style.dashes("polylineLayer1"))
        // A flight is bent along the great circle; the camera fits the points as sent.
        assertTrue((style.source("polylineSource1").single().geometry() as LineString).coordinates().size > 2)
        assertEquals(2.0, fitter.bounds()!!.west(), 1e-5)
        assertEquals(listOf("car", "flight"), style.source("polylineTransportSource").map { it.getStringProperty("transport") })
        // Each segment gets two caps, one at its start and one at its end. The planned car segment
        // uses the planned icon and the flight uses the plain one.
        assertEquals(
            listOf("waypointMarkerPlanned", "waypointMarkerPlanned", "waypointMarker", "waypointMarker"),
            style.source("polylineCapsSource").map { it.getStringProperty("icon-id") },
        )

        // Unchanged segments are not drawn again; a shorter route drops the layers left over.
        assertFalse(manager.renderIfChanged(style))
        manager.clearPolylines()
        manager.loadPolylines(JSONArray().put(route.get(0)))
        // After clearPolylines and a reload with one segment the route differs, so it renders
        // again and layer and source 1 are removed.
        assertTrue(manager.renderIfChanged(style))
        assertTrue(style.styleLayerExists("polylineLayer0"))
        assertFalse(style.styleLayerExists("polylineLayer1"))
        assertFalse(style.styleSourceExists("polylineSource1"))
    }

    @Test
    fun recordedWaypointsSplitWhereTheTransportChangesAndImplausibleJumpsAreDropped() {
        val user = signIn()
        fun record(trip: String, lat: Double, lng: Double, second: Long, transport: String?) {
            val fix = Location("gps").apply { latitude = lat; longitude = lng; time = second * 1000 }
            DatabaseManager.getInstance().insertLocation(user.id, trip, fix, transport)
        }
        record("t1", 52.0, 13.0, 1000, "car")
        record("t1", 52.1, 13.1, 1100, "car")
        record("t1", 52.2, 13.2, 1200, "train")
        record("t1", 52.3, 13.3, 1300, "train")
        val recorded = RouteLayerManager(context, false).apply { addTrip(Map().apply { id = "t1" }) }.polylines
        assertEquals(listOf("car", "train"), recorded.map { it.getTransportType() })
        // The car segment keeps its two fixes plus the first train fix, so consecutive segments
        // share the point where the transport changes.
        assertEquals(3, recorded[0].getDecodedPoints().size)
        assertEquals(recorded[0].getDecodedPoints().last(), recorded[1].getDecodedPoints().first())
        assertTrue(recorded.all { it.isOutlined && !it.isPathFlag })

        // Without a transport, a fix 1,100 km away after 10 s is left out of the line.
        record("t2", 52.0, 13.0, 1000, null)
        record("t2", 60.0, 25.0, 1010, null)
        // This fix comes 590 s after the jump, back near the start, and is kept as the line's
        // second point.
        record("t2", 52.01, 13.01, 1600, null)
        val untyped = RouteLayerManager(context, false).apply { addTrip(Map().apply { id = "t2" }) }.polylines
        assertEquals(listOf(52.0, 52.01), untyped.single().getDecodedPoints().map { it.latitude() })
    }

    @Test
    fun cameraFitsThePointsTheShortWayRoundTheGlobe() {
        val fitter = CameraFitter()
        assertNull(fitter.bounds())
        // Longitudes 170 and -170 are 20 degrees apart across the antimeridian, so the box runs
        // from 170 to 190 instead of spanning 340 degrees. The null include is ignored.
        fitter.includePoints(listOf(Point.fromLngLat(170.0, -10.0), Point.fromLngLat(-170.0, 10.0)))
        fitter.include(null)
        val box = fitter.bounds()!!
        assertEquals(listOf(170.0, 190.0, -10.0, 10.0), listOf(box.west(), box.east(), box.south(), box.north()))

        val map = MapView(context).mapboxMap
        val camera = fitter.cameraFor(context, map, null)
        // The centre of that box is longitude 180, which may come back as 180 or -180, so abs is
        // compared.
        assertEquals(180.0, abs(camera.center!!.longitude()), 1e-3)
        assertEquals(0.0, camera.bearing!!, 0.0)
        val single = CameraFitter().apply { include(Point.fromLngLat(13.4, 52.5)) }.cameraFor(context, map, null)
        // A single point gives no span to fit, so the camera uses DEFAULT_MAX_ZOOM.
        assertEquals(CameraFitter.DEFAULT_MAX_ZOOM, single.zoom!!, 1e-9)
    }
}
