package app.notify

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import app.travel.TravelTracker
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * Starting the tracker while the app may not use location all the time posts the travel alert on the
 * tracker's channel instead, worded for that case as for location off;
 * opening the app takes the alert away. The upload summary counts footprints.
 */
class LocalNotificationJobTest : AppTestBase() {
    @Test
    fun trackerWithoutLocationPostsTravelAlert() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        signIn()
        TravelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TravelTracker.init(app)
        // Location is on and the app may use it, but not all the time.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply {
            setLocationEnabled(true)
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        }

        TravelTracker.getInstance().start()

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val alert = notifications.getNotification(601)
        assertEquals("travel_tracker", alert.channelId)
        assertEquals("The tracker cannot use your location", alert.extras.getCharSequence("android.title").toString())
        assertEquals("Location is off or the app may not use it, so the tracker is not recording your route.",
            alert.extras.getCharSequence("android.text").toString())
        assertFalse(TravelTracker.getInstance().isTrackerActive)

        launchMain()
        assertNull(notifications.getNotification(601))

        NotificationHelper.getInstance().showQuantityNotification(2)
        assertEquals("2 footprints uploaded", notifications.getNotification(600).extras.getCharSequence("android.text").toString())
    }

    @Test
    fun uploadSummaryAndTravelAlertShownTogetherEachOpenTheApp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.getInstance().showQuantityNotification(1)
        NotificationHelper.getInstance().showTravelAlert()

        // The user taps the upload summary, then the travel alert: each opens the app.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        notifications.getNotification(600).contentIntent.send()
        assertNotNull(shadowOf(app).nextStartedActivity)
        notifications.getNotification(601).contentIntent.send()
        assertNotNull(shadowOf(app).nextStartedActivity)
    }
}
