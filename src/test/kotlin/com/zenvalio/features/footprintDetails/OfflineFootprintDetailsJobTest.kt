/*
 * Builds one footprint that exists only on the device, stores it, and opens its details three
 * times through the navigator. The first visit checks that back returns to the screen underneath.
 * The second presses the OK button, which must start FootprintUploadService and leave the details.
 * Robolectric only records that start request and does not run the service, so the footprint is
 * still stored for the third visit. There, the cancel button with its confirmation deletes it:
 * afterwards the user's offline footprints are empty and the details have closed.
 */
package com.zenvalio.features.footprintDetails

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import app.exif.CalendarFormatter
import com.facebook.internal.FacebookInitProvider
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.testing.AppTestBase
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The details of a footprint not yet uploaded offer "upload now" and delete. */
class OfflineFootprintDetailsJobTest : AppTestBase() {
    @Test
    fun offlineFootprintIsUploadedOrDeletedFromItsDetails() {
        // Installed first, before sign-in and launch start any background work, so that a failure
        // on another thread is already caught.
        keepJvmOnBackgroundFailures()
        // Android starts the Facebook SDK's provider with the process, as the manifest declares it.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.zenvalio.FacebookInitProvider")
        val user = signIn("offline@example.com")
        launchMain()
        val footprint = Footprint.createOffline(PreferenceManager.getDefaultSharedPreferences(activity))
        footprint.name = "Draft by the river"
        footprint.mapId = "trip1"
        // One timestamp fills all three date fields, so the string, UTC and local dates of the
        // draft agree.
        val date = CalendarFormatter(Calendar.getInstance()).formatTimestamp()
        footprint.dateString = date
        footprint.dateUtc = date
        footprint.dateLocal = date
        DatabaseManager.getInstance().insertFootprintNow(footprint)

        // Back on the details returns to the screen it was opened from.
        val start = shown().javaClass
        // Opened on top of whatever screen launchMain left showing, whose class was recorded just
        // above.
        navigator().showFootprintDetail(footprint)
        assertTrue(awaitTrue { shown() is FootprintDetailsOfflineFragment })
        activity.onBackPressedDispatcher.onBackPressed()
        // Compares classes rather than instances, since going back may show a new fragment object
        // of the same screen.
        assertTrue("shown: ${shown()}", awaitTrue { shown().javaClass == start })

        navigator().showFootprintDetail(footprint)
        assertTrue(awaitTrue { shown() is FootprintDetailsOfflineFragment })
        shown().requireView().findViewById<View>(R.id.button_bar_ok_button).performClick()
        // generateSequence stops at the first null, when the recorded service starts run out;
        // any() then takes them one by one until the upload service is found.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
        assertTrue(started.any { it.component?.className == FootprintUploadService::class.java.name })
        assertTrue(awaitTrue { shown() !is FootprintDetailsOfflineFragment })

        navigator().showFootprintDetail(footprint)
        assertTrue(awaitTrue { shown() is FootprintDetailsOfflineFragment })
        // Cancel on this screen deletes the draft, and only after the dialog's positive button is
        // pressed.
        shown().requireView().findViewById<View>(R.id.button_bar_cancel_button).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Polled, because the delete reaches the store asynchronously and not within the click.
        assertTrue(awaitTrue { DatabaseManager.getInstance().getOfflineFootprints(user.id).isEmpty() })
        assertTrue(awaitTrue { shown() !is FootprintDetailsOfflineFragment })
    }

    /** A background failure of the analytics session service, which is not bound here, is printed instead of ending the JVM. */
    private fun keepJvmOnBackgroundFailures() {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
    }
}
