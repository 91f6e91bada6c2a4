/*
 * Checks the app's own content provider and its FileProvider, both as the manifest declares them
 * and as the screens use them. The first test looks each provider up by authority, checks its
 * class and that it is not exported, then runs every query a screen makes and expects a cursor
 * back. The second stores two users, one whose id starts with the other's, and checks that the
 * first user's session rows carry no trip. The third drives the footprint editor's camera request
 * and the share-video preview's send. It checks that both hand out URIs of the FileProvider
 * authority, and that the shared URI reports the file's name and size.
 */
package com.zenvalio.core.contentprovider

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.features.shareAppData.shareVideoPreview.ShareVideoPreviewFragment
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.openFootprintEditor
import com.zenvalio.testing.tapShown
import java.io.File
import org.junit.After
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import share.preview.ShareVideoPreviewInitialArgs
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider as P
import com.zenvalio.core.datamodel.Comment
import com.zenvalio.core.datamodel.DirectMessage
import com.zenvalio.core.datamodel.FollowUser
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.FootprintCoordinate
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.Notification
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The provider the manifest registers (not exported) answers another component's
 * ContentResolver for each URI the screens load, with the projections and selections they use; the
 * files the app hands to other apps (the editor's camera picture, a shared trip video) go through its
 * FileProvider.
 */
class ContentProviderJobTest : AppTestBase() {
    /**
     * Appends id as the last path segment, so a base ending in /photos with "t1" gives a URI
     * ending in /photos/t1.
     */
    private fun uri(base: Uri, id: String) = Uri.parse("$base/$id")

    @Test
    fun providerAnswersEveryUriTheScreensLoad() {
        val app = RuntimeEnvironment.getApplication()
        // resolveContentProvider finds the declaration by authority; a null result fails the
        // assertEquals before the !! on the next line is reached.
        val info = app.packageManager.resolveContentProvider("com.zenvalio.contentprovider", 0)
        assertEquals(P::class.java.name, info?.name)
        assertFalse(info!!.exported)

        // Each Triple holds a URI, a projection and a selection; a null selection also means null
        // selection arguments (see the loop).
        val queries = listOf(
            Triple(P.SEEN_URI, UserInfo.USER_PROJECTION, "ui_user_id = ?"),
            Triple(P.SESSION_URI, UserInfo.PROJECTION, "ui_user_id=?"),
            Triple(P.MAPS_URI, Map.MAP_PROJECTION, "um_id_api = ?"),
            Triple(uri(P.FOOTPRINTS_MAPS_URI, "t1"), Map.MAP_FOOTPRINT_PROJECTION, null),
            Triple(uri(P.FOOTPRINTS_FEED_URI, "u1"), Footprint.projection, "fp_offline = ?"),
            Triple(uri(P.FOOTPRINTS_PROFILE_URI, "u1"), Footprint.PROJECTION, null),
            Triple(P.FOOTPRINTS_URI, Footprint.PROJECTION, "fp_id_api = ?"),
            Triple(P.COMMENTS_URI, Comment.PROJECTION, "c.c_fp_id = ?"),
            Triple(P.NEWS_URI, Notification.PROJECTION, null),
            Triple(P.FOLLOWING_URI, FollowUser.PROJECTION, "type=?"),
            Triple(P.FOLLOWERS_URI, FollowUser.PROJECTION, "type=?"),
            Triple(P.CONTACTS_URI, FollowUser.PROJECTION, "type=?"),
            Triple(uri(P.PHOTOS_URI, "t1"), ImageMetaData.COLUMNS, null),
            Triple(P.FOOTPRINT_COORDINATES_URI, FootprintCoordinate.PROJECTION, "map_id = ?"),
            Triple(P.DIRECT_MESSAGES_INBOX_URI, DirectMessage.PROJECTION_WITH_USER, null),
            Triple(uri(P.DIRECT_MESSAGES_CHAT_URI, "u1"), DirectMessage.PROJECTION, null),
            Triple(P.LIKES_URI, null, null),
            Triple(P.SUGGESTED_USERS_URI, null, null),
            Triple(P.TRACKER_URI, null, null),
        )
        // One client serves all nineteen queries and is closed after the loop.
        val client = app.contentResolver.acquireContentProviderClient("com.zenvalio.contentprovider")!!
        for ((target, projection, where) in queries) {
            // Every non-null selection here has exactly one "?", so the single argument "x" fills
            // it; only the cursor's existence is checked, not its rows.
            val args = if (where == null) null else arrayOf("x")
            // use closes each cursor, and the message names the URI whose query returned null.
            client.query(target, projection, where, args, null).use { assertNotNull("$target", it) }
        }
        client.close()
    }

    @Test
    fun aTravellersRowsCarryOnlyTheTripsThatListHim() {
        val ana = signIn()
        DatabaseManager.getInstance().updateUser(ana, null)
        // Another traveller, whose id begins with Ana's, and his trip.
        val bo = UserInfo().apply { id = ana.id + "7"; name = "Bo" }
        val trip = Map().apply { id = "trip-9"; name = "Bergen"; userId = bo.id; users = "[{\"id\":\"${bo.id}\"}]" }
        DatabaseManager.getInstance().updateUser(bo, arrayOf(trip))
        val trips = RuntimeEnvironment.getApplication().contentResolver
            .query(P.SESSION_URI, UserInfo.USER_PROJECTION, "ui_user_id = ?", arrayOf(ana.id), null)!!
            .use { c -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndexOrThrow("um_id_api")) } }
        // Exactly one row is expected for Ana, with no trip id, because no trip lists her in its
        // users.
        assertEquals(listOf<String?>(null), trips)
    }

    @Test
    fun filesHandedToOtherAppsGoThroughTheFileProvider() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.resolveContentProvider("com.zenvalio.fileprovider", 0)
        assertEquals(FileProvider::class.java.name, info?.name)
        assertFalse(info!!.exported)

        // The editor's camera: the camera app writes the picture where the editor's request says.
        val scene = openFootprintEditor("camera@example.com", "Coast")
        // The camera and media-location permissions and a camera feature are set so the editor
        // goes on to the capture request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        scene.editor.requireView().findViewById<View>(R.id.buttonAddPhotoVideo).performClick()
        // Clicking the dialog's R.id.sAvataSix view is the step that produces the capture intent
        // checked next.
        latestDialog()!!.findViewById<View>(R.id.sAvataSix).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // EXTRA_OUTPUT is the URI the camera app is asked to write the picture to.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.zenvalio.fileprovider", output.authority)
        // (Robolectric opens no file descriptors of a provider; the file the URI names is written directly.)
        File(activity.cacheDir, output.path!!.removePrefix("/cache/")).writeBytes(ByteArray(64) { 7 })
        // The result goes straight to the editor with request code 102 and no data intent, since
        // the picture already sits at the output URI.
        scene.editor.onActivityResult(102, Activity.RESULT_OK, null)
        // awaitTrue polls until the editor's footprint state holds exactly one image.
        assertTrue(awaitTrue { scene.editor.appBarProvider.footprintState.footprint.images?.size == 1 })

        // A trip video shared to another app: the app finds the video through the URI it is handed.
        val video = File(activity.cacheDir, "share_video_coast.mp4").apply { writeText("video of the coast") }
        val trip = DatabaseManager.getInstance().getMap(scene.tripId)!!
        navigator().openFollow(ShareVideoPreviewInitialArgs(null, trip, video.path))
        assertTrue(awaitTrue { shown() is ShareVideoPreviewFragment })
        val send = Intent(Intent.ACTION_SEND).setType("video/mp4")
        // Registers an activity for a video/mp4 send so the package manager finds a target for the
        // share.
        shadowOf(app.packageManager).addResolveInfoForIntent(send, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.messenger"; name = "Share" }
        })
        (shown() as ShareVideoPreviewFragment).requireView().findViewById<View>(R.id.share_play_button).performClick()
        assertTrue(awaitTrue { shadowOf(activity).peekNextStartedActivity() != null })
        // The started activity carries the send intent in EXTRA_INTENT, and that intent carries
        // the shared file's URI in EXTRA_STREAM.
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            .getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.zenvalio.fileprovider", shared.authority)
        // A FileProvider query with a null projection returns the display name and size columns,
        // which are compared with the video file.
        app.contentResolver.query(shared, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(video.name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(video.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        // The preview's up button carries its word, which leads back.
        val back = shown().requireView().findViewById<TextView>(R.id.nav_label)
        // The label's text is checked before tapping it, so a changed word fails here rather than
        // at the navigation.
        assertEquals("Back", back.text.toString())
        back.tapShown()
        assertTrue(awaitTrue { shown() !is ShareVideoPreviewFragment })
    }

    @After
    fun resetSpinnerSelection() {
        // Clears this Robolectric system property after every test, so a value set during one test
        // does not carry into the next.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
