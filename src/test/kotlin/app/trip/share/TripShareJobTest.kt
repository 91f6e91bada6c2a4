/*
 * Signs in, creates a trip on the server with postForm, opens its TripFragment and taps the share
 * menu item. The TripShareDialogFragment is then found by tag among the trip screen's child
 * fragments. The link test clicks one option that starts Facebook's activity, then reopens the
 * sheet and clicks another that starts a chooser wrapping an ACTION_SEND with the trip's link. The
 * video test makes a video through ShareVideoDialogFragment, checks the file written to the cache
 * directory and then the preview's two share targets.
 */
package app.trip.share

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import app.data.repository.DatabaseManager
import app.sharevideo.ShareVideoDialogFragment
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.trip.TripFragment
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.texts
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A trip shared from its screen as a link and as a video made from the chosen options, handed to other apps. */
class TripShareJobTest : AppTestBase() {
    /**
     * Both are set by openShareSheet, so each test must call it before reading them.
     */
    private lateinit var user: UserInfo
    private lateinit var trip: Map

    /**
     * Signs in and creates the trip the later checks compare against, so it runs first in each
     * test.
     */
    private fun openShareSheet(): TripShareDialogFragment {
        user = signIn()
        val created = postForm("map/new", "name=Alps&start_date=2026-01-10&privacy=public", DatabaseManager.getInstance().accessToken)
        trip = Map(JSONObject(created).getJSONObject("map"))
        launchMain()
        navigator().openTripMain(user, trip)
        // Waits for the trip screen to be resumed, not just shown, before its menu item is
        // clicked.
        assertTrue(awaitTrue { shown() is TripFragment && shown().isResumed })
        shadowOf(activity).clickMenuItem(R.id.menu_map_share)
        ShadowLooper.idleMainLooper()
        // The dialog is a child of the trip screen, so it is looked up in that screen's
        // childFragmentManager rather than the activity's.
        return shown().childFragmentManager.findFragmentByTag("share_trip_dialog_fragment") as TripShareDialogFragment
    }

    @Test
    fun shareATripLink() {
        // INTERNET is granted at install on a device; Robolectric grants only what a test names.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        // The view with id rating is the option that leads to Facebook's share, as the started
        // activity below shows.
        openShareSheet().requireView().findViewById<View>(R.id.rating).performClick()
        ShadowLooper.idleMainLooper()
        // Without the Facebook app, Facebook's ShareDialog hands the link on to its own web share screen.
        val facebook = shadowOf(activity).nextStartedActivity
        assertEquals("com.facebook.FacebookActivity", facebook.component!!.className)
        assertEquals("FacebookDialogFragment", facebook.action)
        shadowOf(activity).clickMenuItem(R.id.menu_map_share)
        ShadowLooper.idleMainLooper()
        // The sheet is opened again from the menu and looked up anew before the second option is
        // clicked.
        val sheet = shown().childFragmentManager.findFragmentByTag("share_trip_dialog_fragment") as TripShareDialogFragment
        sheet.requireView().findViewById<View>(R.id.reviews).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent in EXTRA_INTENT, and that intent's text is
        // the link.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("https://tripshare.example/${user.id}/trip/${trip.id}", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun makeATripVideo() {
        val sheet = openShareSheet()
        // The footer view opens the video options sheet, found under the tag create_video_dialog.
        sheet.requireView().findViewById<View>(R.id.footer).performClick()
        ShadowLooper.idleMainLooper()
        val videoSheet = shown().childFragmentManager.findFragmentByTag("create_video_dialog") as ShareVideoDialogFragment
        // Two options are toggled before saving, and the written file must then show hide_logo=1
        // among its settings.
        videoSheet.requireView().findViewById<View>(R.id.profile_row).performClick()
        videoSheet.requireView().findViewById<View>(R.id.dark_switch).performClick()
        videoSheet.requireView().findViewById<View>(R.id.save_button).performClick()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.shareVideoPreview })
        // single requires exactly one share_video_ file in the cache, so a second one would fail
        // here.
        val video = activity.cacheDir.listFiles()!!.single { it.name.startsWith("share_video_") }.readText()
        // The file's text is the failure message, so a mismatch shows what was written.
        assertTrue(video, video.startsWith("video landscape") && "trip=${trip.id}" in video && "hide_logo=1" in video)
        // The preview's share targets hand the video on through the app's FileProvider.
        val preview = shown().requireView()
        // No app is registered for this target, so the screen must show the not-installed message.
        preview.findViewById<View>(R.id.share_forward_button).performClick()
        assertTrue(awaitTrue { "Instagram is not installed." in activity.window.decorView.texts() })
        // Registering a receiver for ACTION_SEND of type video/mp4 gives the play button's share a
        // target to resolve.
        val send = Intent(Intent.ACTION_SEND).setType("video/mp4")
        shadowOf(activity.packageManager).addResolveInfoForIntent(send, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.videos"; name = "Receiver" }
        })
        preview.findViewById<View>(R.id.share_play_button).performClick()
        assertTrue(awaitTrue { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER })
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared stream must be a content Uri under the app's FileProvider authority.
        assertEquals("com.zenvalio.fileprovider", shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }

    companion object {
        /** Crashlytics hands an uncaught exception to the JVM's default handler, or ends the JVM when there is none. */
        @JvmStatic
        @BeforeClass
        fun printUncaughtExceptions() {
            // Printing with the thread name keeps a background failure visible in the test output.
            Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("Uncaught in ${thread.name}: ${e.stackTraceToString()}") }
        }
    }
}
