/*
 * Checks that a photo uploaded to a trip's footprint appears in the trip photos grid after the
 * trip is opened.
 */
package com.zenvalio.features.tripPhotos

import android.widget.GridView
import app.data.repository.DatabaseManager
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.settleUntil
import com.zenvalio.testing.uploadPhoto
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test

/** The trip photos grid shows the photos of the trip's footprints from the server. */
class TripPhotosJobTest : AppTestBase() {
    @Test
    fun tripPhotosGridShowsTheTripsPhotos() {
        val user = signIn()
        val token = DatabaseManager.getInstance().accessToken
        val trip = JSONObject(postForm("map/new", "name=Alps", token)).getJSONObject("map").getString("id")
        val photo = uploadPhoto(token)
        // images[0] attaches the uploaded photo's id to the new footprint.
        postForm("footprint/new", "map=$trip&name=Hut&lat=47.1&lng=11.2&images[0]=$photo", token)
        launchMain()
        navigator().openTripNaming(user.id, trip, "Alps")
        // Adds up the item counts of every GridView on screen, giving 0 while no view exists yet.
        val photos = { runCatching { shown().requireView().all<GridView>().sumOf { it.adapter?.count ?: 0 } }.getOrDefault(0) }
        assertTrue("photos: " + photos(), settleUntil { shown() is TripPhotosFragment && photos() > 0 })
    }
}
