/*
 * Checks that the legacy store keeps a signed-in user with one trip, an offline draft and an
 * uploaded footprint changed by a server answer, then reads them back through content provider
 * URIs. DatabaseManager writes the data into the provider's tables, and the read helper turns each
 * cursor row into values for the assertions.
 */
package app.data.repository

import android.net.Uri
import androidx.preference.PreferenceManager
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The legacy database behind the content provider keeps the signed-in user, a trip and footprints
 * as DatabaseManager writes them, and gives them back through the URIs the screens load.
 */
class LegacyStorageTest : AppTestBase() {
    private val resolver get() = RuntimeEnvironment.getApplication().contentResolver

    /**
     * Runs a provider query and maps each row with row until moveToNext fails. use closes the
     * cursor even when a mapping or assertion throws, and the !! fails the test if the provider
     * returns no cursor.
     */
    private fun <T> read(uri: Uri, projection: Array<String>, where: String?, args: Array<String>?, row: (android.database.Cursor) -> T): List<T> =
        resolver.query(uri, projection, where, args, null)!!.use { c -> generateSequence { if (c.moveToNext()) row(c) else null }.toList() }

    /** The date, privacy and place kind the editor gives every footprint before it is saved. */
    private fun dated(fp: Footprint) = fp.apply {
        // The local times run two hours ahead of the UTC ones, so the two columns hold different
        // values.
        dateString = "2024-06-01 10:00"; dateUtc = "2024-06-01 08:00:00"; dateLocal = "2024-06-01 10:00:00"
        privacy = "public"; placemark = "waypoint"; syncStatus = 0
    }

    @Test
    fun userTripAndFootprintsComeBackThroughTheScreensUris() {
        val manager = DatabaseManager.getInstance()
        val user = signIn("store@example.com", "Stina")
        val trip = Map().apply { id = "trip-7"; name = "Lofoten"; userId = user.id; users = "[\"${user.id}\"]" }
        user.mapList = arrayListOf(trip.id)
        manager.updateUser(user, arrayOf(trip))

        // A footprint saved offline, as the editor saves it.
        val draft = Footprint.createOffline(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
        dated(draft)
        draft.name = "Harbour walk"
        draft.text = "Cod drying on racks"
        manager.insertFootprintNow(draft)

        // An uploaded footprint loaded with its trip, then changed by a server answer (FootprintSaveTask).
        val online = dated(Footprint().apply { localId = "fp-900"; name = "Reine"; mapId = trip.id; userId = user.id })
        manager.writeFootprints(arrayOf(online), null, trip.id, false, null, null)
        // The answer carries only text, yet the later asserts expect the name Reine kept and the
        // text Red cabins. So the task changes the stored fp-900 row field by field instead of
        // replacing it.
        FootprintSaveTask(manager, Footprint().apply { text = "Red cabins" }, "fp-900", true, null).run()

        val stored = manager.getUserInfo(user.id)
        assertEquals(listOf("Stina Lind", trip.id), listOf(stored.name, stored.mapList?.single()))
        // Each row is read as both a UserInfo and a Map, so this URI returns user and trip columns
        // together. One row is expected, with the email and the trip name.
        val profile = read(ZenvaLioContentProvider.SEEN_URI, UserInfo.USER_PROJECTION, "ui_user_id = ?", arrayOf(user.id)) {
            UserInfo(it).email to Map(it).name
        }
        assertEquals(listOf("store@example.com" to "Lofoten"), profile)

        val feedUri = Uri.parse("${ZenvaLioContentProvider.FOOTPRINTS_FEED_URI}/${user.id}")
        // Only rows with fp_offline 1 match, so the uploaded fp-900 is left out and the list holds
        // just the draft.
        val drafts = read(feedUri, Footprint.projection, "fp_offline = ?", arrayOf("1")) { Footprint(it) }
        assertEquals(listOf(draft.localId), drafts.map { it.localId })
        // mapId comes back as the trip id, although the test never set it on the draft.
        assertEquals(listOf("Harbour walk", "Cod drying on racks", trip.id), drafts[0].let { listOf(it.name, it.text, it.mapId) })
        assertTrue(manager.hasOfflineFootprints())

        val tripUri = Uri.parse("${ZenvaLioContentProvider.FOOTPRINTS_MAPS_URI}/${trip.id}")
        // The trip URI gives one row per footprint joined to its trip, and only fp-900 is expected
        // here.
        val tripRows = read(tripUri, Map.MAP_FOOTPRINT_PROJECTION, null, null) {
            Map(it).name to Footprint(it).let { fp -> "${fp.localId} ${fp.name} ${fp.text}" }
        }
        assertEquals(listOf("Lofoten" to "fp-900 Reine Red cabins"), tripRows)
        assertEquals("Reine", manager.getFootprint("fp-900").name)
    }
}
