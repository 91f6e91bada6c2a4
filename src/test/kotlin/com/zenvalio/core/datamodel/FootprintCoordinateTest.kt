/*
 * Reads a FootprintCoordinate from server JSON plus user, map and place arguments, then checks the
 * fields it took and the map point it yields. A Parcel round trip must keep its key, flag and map
 * id.
 */
package com.zenvalio.core.datamodel

import android.os.Parcel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A trip's coordinate as the server sends it, read into the model and handed on through a Parcel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FootprintCoordinateTest {

    @Test
    fun readsServerJsonAndSurvivesParcel() {
        val json = JSONObject(
            """{"id":"abcdefghijklmnopqrstuv","lat":48.2082,"lng":16.3738,"name":"Vienna",
               "planned":true,"date_utc":"2026-05-01 10:00:00","day":"3","country_flag":"at"}""",
        )
        // The fourth argument is not kept: placeId stays null below.
        val coordinate = FootprintCoordinate(json, "user-1", "map-1", "place-ignored")

        assertEquals("abcdefghijklmnopqrstuv", coordinate.footprintId)
        assertEquals("Vienna", coordinate.name)
        assertTrue(coordinate.planned)
        assertNull(coordinate.icon)
        assertNull(coordinate.placeId)
        // With no progress in the JSON, progress is NaN, so it has to be tested with isNaN rather
        // than equality.
        assertTrue(coordinate.progress.isNaN())
        val point = coordinate.toPoint()
        // The point exposes longitude and latitude separately; both are compared within 1e-4
        // degrees.
        assertEquals(16.3738, point.longitude(), 1e-4)
        assertEquals(48.2082, point.latitude(), 1e-4)

        val parcel = Parcel.obtain()
        coordinate.writeToParcel(parcel, 0)
        // Rewinding to position 0 is needed so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0)
        val copy = FootprintCoordinate.CREATOR.createFromParcel(parcel)
        assertEquals(coordinate.buildKey(), copy.buildKey())
        assertEquals("at", copy.countryFlag)
        assertEquals("map-1", copy.mapId)
    }
}
