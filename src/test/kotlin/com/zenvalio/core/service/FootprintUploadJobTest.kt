/*
 * Stores an offline footprint draft with a photo file in the database, starts its upload as the
 * app does, then runs the service start that Robolectric captured. Results are checked against the
 * server through postForm and against the stored draft. The first test expects the footprint saved
 * on the server with one image. The second seeds a resume state the server never saw and expects
 * sync status 4, an "interrupted" error and chunks reset to 0. It also expects nothing on the
 * server and a notification with id 600 on the upload channel carrying the same error text.
 */
package com.zenvalio.core.service

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.testing.AppTestBase
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** An offline footprint with a photo is uploaded in chunks by the background service and saved. */
class FootprintUploadJobTest : AppTestBase() {
    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    /** An offline draft with one prepared photo of [size] bytes, stored as the editor stores it. */
    private fun draft(tripId: String, userId: String, size: Int, name: String = "Harbour"): Footprint {
        // Byte values cycle through it % 251, so byte 250 is 250 and byte 251 is 0 again.
        val photo = File(app.cacheDir, "$name.jpg").apply { writeBytes(ByteArray(size) { (it % 251).toByte() }) }
        val footprint = Footprint().apply {
            // The local id is built from the current time; later lookups find the draft by this
            // id.
            localId = "OFF" + System.currentTimeMillis() + "-0"
            offline = true
            syncStatus = 0
            mapId = tripId
            this.userId = userId
            this.name = name
            privacy = "public"
            dateString = "2026-07-01 10:00:00"
            dateLocal = dateString
            dateUtc = dateString
            images = arrayListOf(ImageMetaData().apply {
                type = "photo"
                filename = photo.name
                online = false
                filePathPrepared = photo.path
            })
        }
        // The draft must be stored before the upload starts, because the result is read back with
        // getFootprint by localId.
        DatabaseManager.getInstance().insertFootprintNow(footprint)
        return footprint
    }

    /** Starts the upload as the feed's upload button does and runs the service Android would start. */
    private fun upload(footprint: Footprint) {
        FootprintUploadService.startUploadOne(app, footprint)
        // Robolectric only records the start, so the recorded starts are drained until the upload
        // service's intent appears; first throws if none does.
        val started: Intent = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == FootprintUploadService::class.java.name }
        // create followed by startCommand(0, 1) runs the service's onStartCommand with the
        // captured intent.
        Robolectric.buildService(FootprintUploadService::class.java, started).create().startCommand(0, 1)
    }

    /**
     * Asks the server for the trip's footprints and returns its footprints array.
     */
    private fun tripFootprints(tripId: String, token: String) =
        JSONObject(postForm("footprints", "map=$tripId", token)).getJSONArray("footprints")

    @Test
    fun offlineFootprintWithPhotoReachesTheServer() {
        val user = signIn()
        val token = DatabaseManager.getInstance().accessToken
        // Creates the trip on the server and reads its id from the returned map object.
        val tripId = JSONObject(postForm("map/new", "name=Iceland", token)).getJSONObject("map").getString("id")
        // 600,000 bytes go up as three chunks of at most 256 KiB.
        upload(draft(tripId, user.id, 600_000))

        // Polls the server until exactly one footprint is listed for the trip.
        assertTrue(awaitTrue { tripFootprints(tripId, token).length() == 1 })
        val saved = tripFootprints(tripId, token).getJSONObject(0)
        assertEquals("Harbour", saved.getString("name"))
        assertEquals(1, saved.getJSONArray("images").length())
    }

    @Test
    fun resumedChunkTheServerNeverStartedFailsAndRestartsTheAttachment() {
        val user = signIn()
        val token = DatabaseManager.getInstance().accessToken
        val tripId = JSONObject(postForm("map/new", "name=Iceland", token)).getJSONObject("map").getString("id")
        val footprint = draft(tripId, user.id, 600_000)
        // A recent partial upload resumes after chunk 1, which this server never received.
        footprint.images[0].uploadedChunks = 1
        // A fresh first-chunk timestamp makes the partial upload count as recent, so it resumes at
        // chunk 2 of 3.
        footprint.images[0].firstChunkTimestamp = System.currentTimeMillis()
        // The app is in the background, where a failed upload is told by a notification.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // An empty process list makes the app appear to be in the background, the case in which
        // the failure is reported by a notification.
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(emptyList())
        upload(footprint)

        // Waits until the stored draft shows sync status 4.
        assertTrue(awaitTrue { DatabaseManager.getInstance().getFootprint(footprint.localId)?.syncStatus == 4 })
        val stored = DatabaseManager.getInstance().getFootprint(footprint.localId)!!
        assertTrue(stored.uploadError, stored.uploadError.contains("interrupted"))
        // The chunk count is reset to 0, so a later try starts the attachment from the first
        // chunk.
        assertEquals(0, stored.images[0].uploadedChunks)
        // The failed resume leaves no footprint on the server.
        assertEquals(0, tripFootprints(tripId, token).length())
        val notices = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(awaitTrue { notices.getNotification(600) != null })
        val notice = notices.getNotification(600)
        assertEquals("upload", notice.channelId)
        // The notification's text is the same as the error stored on the draft.
        assertEquals(stored.uploadError, notice.extras.getCharSequence("android.text").toString())
    }
}
