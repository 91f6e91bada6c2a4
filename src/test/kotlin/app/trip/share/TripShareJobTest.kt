package app.trip.share

import android.content.Intent
import android.view.View
import app.data.repository.DatabaseManager
import app.sharevideo.ShareVideoDialogFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.testing.AppTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J34, J35: a trip shared from its screen as a link and as a video made from the chosen options. */
class TripShareJobTest : AppTestBase() {
    private lateinit var user: UserInfo
    private lateinit var trip: Map

    private fun openShareSheet(): TripShareDialogFragment {
        user = signIn()
        val created = postForm("map/new", "name=Alps&start_date=2026-01-10&privacy=public", DatabaseManager.getInstance().accessToken)
        trip = Map(JSONObject(created).getJSONObject("map"))
        launchMain()
        navigator().openTripMain(user, trip)
        assertTrue(awaitTrue { shown() is TripFragment && shown().isResumed })
        shadowOf(activity).clickMenuItem(R.id.menu_map_share)
        ShadowLooper.idleMainLooper()
        return shown().childFragmentManager.findFragmentByTag("share_trip_dialog_fragment") as TripShareDialogFragment
    }

    @Test
    fun shareATripLink_J34() {
        val sheet = openShareSheet()
        sheet.requireView().findViewById<View>(R.id.reviews).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://tripshare.example/${user.id}/trip/${trip.id}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun makeATripVideo_J35() {
        val sheet = openShareSheet()
        sheet.requireView().findViewById<View>(R.id.footer).performClick()
        ShadowLooper.idleMainLooper()
        val videoSheet = shown().childFragmentManager.findFragmentByTag("create_video_dialog") as ShareVideoDialogFragment
        videoSheet.requireView().findViewById<View>(R.id.profile_row).performClick()
        videoSheet.requireView().findViewById<View>(R.id.dark_switch).performClick()
        videoSheet.requireView().findViewById<View>(R.id.save_button).performClick()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.shareVideoPreview })
        val video = activity.cacheDir.listFiles()!!.single { it.name.startsWith("share_video_") }.readText()
        assertTrue(video, video.startsWith("video landscape") && "trip=${trip.id}" in video && "hide_logo=1" in video)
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
