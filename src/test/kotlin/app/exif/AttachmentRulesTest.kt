/*
 * Drives the footprint editor through onActivityResult with picked files, as a picker would return
 * them, and checks what ends up in its footprint state. A photo gets an EXIF date and position
 * written first. Each video gets a width, height and duration registered with Robolectric's media
 * retriever shadow before it is picked.
 */
package app.exif

import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.features.newEditFootprint.NewEditFootprintFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.openFootprintEditor
import java.awt.image.BufferedImage
import java.io.File
import java.text.SimpleDateFormat
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** What the editor takes from a picked photo's EXIF, and the video limits of a non-premium user. */
class AttachmentRulesTest : AppTestBase() {
    private fun openEditor(): NewEditFootprintFragment = openFootprintEditor("media@example.com", "Dunes").editor

    /**
     * Delivers a URI as a successful activity result with the given request code, then drains the
     * main looper so the editor's posted work finishes before the asserts.
     */
    private fun pick(editor: NewEditFootprintFragment, requestCode: Int, uri: Uri) {
        editor.onActivityResult(requestCode, Activity.RESULT_OK, Intent().setData(uri))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun photoDateAndPositionAreOfferedForTheNewFootprint() {
        val editor = openEditor()
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "beach.jpg")
        // ExifInterface can only save attributes into a real image file, so an 8 by 8 JPEG is
        // written first.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        ExifInterface(photo.path).apply {
            setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:03 14:20:00")
            setLatLong(46.5, 8.1)
            saveAttributes()
        }
        pick(editor, 101, Uri.fromFile(photo))

        // Parsed in the default time zone, the same EXIF string should give the timestamp that the
        // editor sets on the image and offers as the auto-save date.
        val taken = SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2024:05:03 14:20:00")!!.time
        val image = editor.appBarProvider.footprintState.footprint.images!!.single()
        assertEquals(46.5, image.lat!!, 1e-4)
        assertEquals(8.1, image.lng!!, 1e-4)
        assertEquals(taken, image.timestamp)
        val state = editor.appBarProvider.footprintState
        assertEquals(taken, state.autoSaveDateTimestamp)
        assertEquals(46.5, state.autoSavedLocation!!.latitude, 1e-4)
    }

    @Test
    fun nonPremiumUserGetsOneVideoOfAtMostOneMinute() {
        val editor = openEditor()
        fun video(name: String, millis: Int): Uri {
            val uri = Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(ByteArray(16)) })
            // The metadata is keyed by this data source, so the editor's retriever gets these
            // values when it reads the same URI.
            val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480")
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, millis.toString())
            return uri
        }
        // A 90,000 ms video is refused and nothing is added. A 61,000 ms video is then accepted as
        // the first video, and a 20,000 ms one is refused because a video is already attached.
        pick(editor, 105, video("long.mp4", 90_000))
        assertEquals(0, countVideoImages(editor.appBarProvider.footprintState.footprint))
        pick(editor, 105, video("short.mp4", 61_000))
        assertEquals(1, countVideoImages(editor.appBarProvider.footprintState.footprint))
        pick(editor, 105, video("second.mp4", 20_000))
        assertEquals(1, countVideoImages(editor.appBarProvider.footprintState.footprint))
    }

    @After
    fun resetSpinnerSelection() {
        // Clears the real-spinner-selection switch so that a value set during this test does not
        // carry into the next one.
        System.clearProperty("robolectric.useRealSpinnerSelection")
    }
}
