/*
 * Checks how ShareVideoSettingsArgs turns the options a user chose into video options whose
 * transform builds a URL on the test server's /video path. Args holding a trip put its id in a
 * trip parameter, and args holding a footprint put it in a footprint parameter. Each switch
 * appears as "1" or "0", the orientation as a word, and the token passed to transform as
 * access_token. The test also compares row visibility and duration between the two videos.
 */
package app.videooptions

import android.net.Uri
import app.sharevideo.ShareVideoSettingsArgs
import app.sharevideo.ShareVideoSettingsOptions
import app.video.VideoPageOrientation
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The share-video URL built from the options the user chose, for a trip or a footprint. */
class ShareVideoUrlRuleTest : AppTestBase() {
    /**
     * Each expected list below is matched to these keys by position, so reordering this list
     * without those lists breaks both comparisons.
     */
    private val keys = listOf("hide_footprints", "preload_map", "hide_intro", "hide_logo", "orientation", "access_token")

    @Test
    fun theVideoUrlCarriesTheChosenOptionsOnTheServersAddress() {
        val trip = Map(JSONObject().put("id", "T1").put("name", "Alps").put("privacy", "public"))
        val chosen = ShareVideoSettingsOptions(
            isHideFootprintsEnabled = true,
            isHideLogoEnabled = true,
            selectedVideoPageOrientation = VideoPageOrientation.LANDSCAPE,
        )
        // The first constructor argument is the footprint and the second the trip; only the trip
        // is given here.
        val tripVideo = ShareVideoSettingsArgs(null, trip).buildVideoOptions(chosen)
        val url = Uri.parse(tripVideo.transform("tok"))
        // Clearing the query leaves scheme, host and path, and trimEnd drops any trailing slash of
        // baseUrl, so the join has exactly one slash.
        assertEquals(server.baseUrl().trimEnd('/') + "/video", url.buildUpon().clearQuery().build().toString())
        assertEquals("T1", url.getQueryParameter("trip"))
        assertNull(url.getQueryParameter("footprint"))
        // hide_footprints and hide_logo were enabled and read "1"; preload_map and hide_intro were
        // left off and read "0".
        assertEquals(listOf("1", "0", "0", "1", "landscape", "tok"), keys.map { url.getQueryParameter(it) })
        assertTrue(tripVideo.isRowShown)

        // A footprint's video with the options left as they start: all off, portrait.
        val footprint = Footprint(JSONObject().put("id", "F1").put("name", "Lake"))
        val footprintVideo = ShareVideoSettingsArgs(footprint, null).buildVideoOptions(ShareVideoSettingsOptions())
        val url2 = Uri.parse(footprintVideo.transform("tok"))
        assertEquals("F1", url2.getQueryParameter("footprint"))
        assertNull(url2.getQueryParameter("trip"))
        assertEquals(listOf("0", "0", "0", "0", "portrait", "tok"), keys.map { url2.getQueryParameter(it) })
        assertFalse(footprintVideo.isRowShown)
        // The footprint's video is expected to be shorter than the trip's.
        assertTrue(footprintVideo.duration < tripVideo.duration)
    }
}
