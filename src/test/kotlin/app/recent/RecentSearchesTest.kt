/*
 * Opens the discover screen, selects the SearchFragment's trips tab and feeds it trips through
 * addRecentTrip. After each step it runs a null query and reads back the ids the list shows. The
 * expected orders check that re-adding a trip moves it to the front without a duplicate, that only
 * five are kept, that removal drops one entry and that another logged-in user sees none.
 */
package app.recent

import app.data.repository.DatabaseManager
import app.ui.binding.ListTabsBinding
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.features.search.SearchFragment
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** Recent trip searches: five newest distinct trips per user, newest first, removable one by one. */
class RecentSearchesTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    /**
     * Only the id matters to the checks; the name just fills the row.
     */
    private fun trip(id: String) = Map().apply { this.id = id; name = "Trip $id" }

    private fun shownRecents(search: SearchFragment): List<String?> {
        // A null query has the screen show its recent trips rather than search results.
        search.triggerQuery(null)
        val list = ListTabsBinding.bind(search.requireView()).list
        // Items that are not Map are dropped by the as? cast and mapNotNull.
        return (0 until list.adapter.count).mapNotNull { (list.adapter.getItem(it) as? Map)?.id }
    }

    @Test
    fun recentTripsKeepFiveNewestPerUser() {
        signIn()
        launchMain()
        navigator().openDiscover()
        ShadowLooper.idleMainLooper()
        val search = shown() as SearchFragment
        search.selectTripsTab()

        for (id in listOf("a", "b", "c", "d", "e", "c", "f")) search.addRecentTrip(trip(id))
        // Trace: a to e gives e,d,c,b,a. Adding c again moves it to the front, giving c,e,d,b,a.
        // Adding f gives six entries, f,c,e,d,b,a, so the oldest, a, is dropped.
        assertEquals(listOf("f", "c", "e", "d", "b"), shownRecents(search))

        search.removeRecentTrips("e")
        assertEquals(listOf("f", "c", "d", "b"), shownRecents(search))

        val manager = DatabaseManager.getInstance()
        // The token stays the same and only the user id changes, which is enough to show the
        // recents are kept per user.
        manager.setLoggedInUser(UserInfo().apply { id = "other-user" }, manager.accessToken)
        assertEquals(emptyList<String>(), shownRecents(search))
    }
}
