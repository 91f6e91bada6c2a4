/*
 * Saves two entries under one key through SharedSavedDataRepositoryImpl, closes the database and
 * opens a new one on the same context. Only the later data must be read back, and deleteAll must
 * then empty it. runBlocking lets the repository's suspending calls run in a plain JUnit test.
 */
package app.sharedsaved

import androidx.test.core.app.ApplicationProvider
import app.data.repository.createDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A screen's saved arguments are still there when the app's database is opened anew. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SavedScreenArgsTest {

    @Test
    fun savedArgumentsSurviveReopenUntilCleared() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val first = createDatabase(context)
        SharedSavedDataRepositoryImpl(first.getSharedSavedDao()).apply {
            save(SharedSavedDataEntity(key = "trip-args-1", data = """{"mapId":"m1"}"""))
            // A second save under the same key replaces the first rather than failing or adding a
            // row, so the read after reopening expects m2.
            save(SharedSavedDataEntity(key = "trip-args-1", data = """{"mapId":"m2"}"""))
        }
        // Closing before createDatabase runs again makes the read come from storage rather than an
        // open connection.
        first.close()

        val reopened = createDatabase(context)
        val repository = SharedSavedDataRepositoryImpl(reopened.getSharedSavedDao())
        assertEquals("""{"mapId":"m2"}""", repository.get("trip-args-1")?.data)
        repository.deleteAll()
        assertNull(repository.get("trip-args-1"))
        reopened.close()
    }
}
