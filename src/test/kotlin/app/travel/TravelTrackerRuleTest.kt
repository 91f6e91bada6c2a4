package app.travel

import android.location.Location
import app.data.repository.DatabaseManager
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test

/** The tracker keeps a fix only when it is accurate enough, at least 28.5 s newer and at least 170 m from the last kept one. */
class TravelTrackerRuleTest : AppTestBase() {
    private fun fix(lat: Double, seconds: Long, accuracy: Float = 20f) =
        Location("fused").apply { latitude = lat; longitude = -21.9; this.accuracy = accuracy; time = 1_750_000_000_000 + seconds * 1000 }

    private fun kept() = DatabaseManager.getInstance().unuploadedWaypointsJson?.length() ?: 0

    /**
     * The tracker is a process-wide singleton; a fresh one per test, as a new process has. WorkManager
     * is the one the app's start set up.
     */
    private fun freshTracker(app: android.app.Application) {
        TravelTracker::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TravelTracker.init(app)
    }

    @Test
    fun fixesAreKeptByTimeDistanceAndAccuracy() {
        signIn()
        freshTracker(androidx.test.core.app.ApplicationProvider.getApplicationContext())
        val tracker = TravelTracker.getInstance()
        tracker.setTrip("trip-1", "Iceland", false)
        tracker.setAccuracy(0)

        tracker.saveLocation(fix(64.0, 0), true)
        assertEquals(1, kept())
        tracker.saveLocation(fix(64.01, 20), true)     // 1.1 km away but only 20 s later
        tracker.saveLocation(fix(64.001, 60), true)    // a minute later but 111 m away
        tracker.saveLocation(fix(64.02, 90, 2500f), true) // too coarse
        assertEquals(1, kept())
        tracker.saveLocation(fix(64.002, 120), true)   // 222 m and two minutes on
        assertEquals(2, kept())

        // A fix without a trip stops the tracker instead of being kept.
        tracker.setTrip(null, null, false)
        tracker.saveLocation(fix(64.1, 600), true)
        assertEquals(2, kept())
    }
}
