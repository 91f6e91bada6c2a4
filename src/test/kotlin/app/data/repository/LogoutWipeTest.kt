package app.data.repository

import androidx.preference.PreferenceManager
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.testing.AppTestBase
import app.common.StartupRunner
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import trip.dao.TripDao
import trip.entity.TripEntity

/** What logging out does to storage: it keeps the footprints saved offline and wipes the rest, Room's tables too. */
class LogoutWipeTest : AppTestBase() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = DatabaseManager.getInstance()

    /** Stores a session with a trip, one offline and one online footprint; returns the offline id. */
    private fun seed(email: String): String {
        val user = signIn(email)
        val trip = Map().apply { id = "trip-$email"; name = "Lofoten"; userId = user.id }
        user.mapList = arrayListOf(trip.id)
        manager.updateUser(user, arrayOf(trip))
        val draft = Footprint.createOffline(PreferenceManager.getDefaultSharedPreferences(app)).also(::dated)
        manager.insertFootprintNow(draft)
        val online = dated(Footprint().apply { localId = "fp-$email"; mapId = trip.id; userId = user.id })
        manager.writeFootprints(arrayOf(online), null, trip.id, false, null, null)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.zenvalio.tracker.TRIP", trip.id).commit()
        return draft.localId
    }

    private fun dated(fp: Footprint) = fp.apply {
        dateString = "2024-06-01"; dateUtc = "2024-06-01 08:00:00"; dateLocal = "2024-06-01 10:00:00"
        privacy = "public"; placemark = "waypoint"; syncStatus = 0
    }

    private fun footprintIds(): List<String> =
        app.contentResolver.query(ZenvaLioContentProvider.FOOTPRINTS_URI, arrayOf("fp_id_api"), null, null, "fp_id_api")!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    private fun count(uri: android.net.Uri): Int = app.contentResolver.query(uri, null, null, null, null)!!.use { it.count }

    @Test
    fun logoutKeepsOfflineFootprintsAndClearsTheRest() {
        // Android creates the manifest's providers (the Facebook SDK's start-up one too) when the process starts.
        app.contentResolver.acquireContentProviderClient("com.zenvalio.FacebookInitProvider")!!.close()
        val first = seed("first@example.com")
        val tripDao = GlobalContext.get().get<TripDao>()
        runBlocking { tripDao.insertTrip(TripEntity(id = "room-trip")) }
        // The menu's logout: the older store's wipe, then Room's (in one transaction), then the session's release.
        runBlocking { withTimeout(60_000) { StartupRunner().runStartupTasks() } }
        assertNull(runBlocking { tripDao.getTripById("room-trip") })
        assertEquals(listOf(first), footprintIds())
        assertEquals(listOf(0, 0), listOf(count(ZenvaLioContentProvider.MAPS_URI), count(ZenvaLioContentProvider.SESSION_URI)))
        assertTrue(manager.isLoggedOut)
        assertNull(manager.accessToken)
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("com.zenvalio.tracker.TRIP", null))

        // The older path (DatabaseManager.logout, run when a stored session is broken) keeps them too.
        val second = seed("second@example.com")
        manager.logout()
        assertEquals(listOf(first, second).sorted(), footprintIds())
        assertEquals(0, count(ZenvaLioContentProvider.MAPS_URI))
        assertTrue(manager.isLoggedOut)
    }
}
