package com.zenvalio.features.lanreNix

import android.widget.GridView
import app.data.repository.DatabaseManager
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.all
import com.zenvalio.testing.settleUntil
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test

/** J31: the trip photos grid shows the photos of the trip's footprints from the server. */
class TripPhotosJobTest : AppTestBase() {
    @Test
    fun tripPhotosGridShowsTheTripsPhotos() {
        val user = signIn()
        val token = DatabaseManager.getInstance().accessToken
        val trip = JSONObject(postForm("map/new", "name=Alps", token)).getJSONObject("map").getString("id")
        val photo = upload(token)
        postForm("footprint/new", "map=$trip&name=Hut&lat=47.1&lng=11.2&images[0]=$photo", token)
        launchMain()
        navigator().openTripNaming(user.id, trip, "Alps")
        val photos = { runCatching { shown().requireView().all<GridView>().sumOf { it.adapter?.count ?: 0 } }.getOrDefault(0) }
        assertTrue("photos: " + photos(), settleUntil { shown() is LanreNixFragment && photos() > 0 })
    }

    /** Sends a small picture as one chunk, as the upload service does; returns its server name. */
    private fun upload(token: String): String {
        val image = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888)
        val png = ByteArrayOutputStream().also { image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val boundary = "photos-test-boundary"
        val body = ByteArrayOutputStream()
        fun field(key: String, value: String) =
            body.write("--$boundary\r\nContent-Disposition: form-data; name=\"$key\"\r\n\r\n$value\r\n".toByteArray())
        field("type", "photo"); field("chunk", "1"); field("EOF", "1"); field("access_token", token)
        body.write("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"hut.png\"\r\nContent-Type: image/png\r\n\r\n".toByteArray())
        body.write(png)
        body.write("\r\n--$boundary--\r\n".toByteArray())
        val connection = URL(server.baseUrl() + "footprint/image/upload/chunked").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        connection.outputStream.use { it.write(body.toByteArray()) }
        return JSONObject(connection.inputStream.bufferedReader().readText()).getString("temp_filename")
    }
}
