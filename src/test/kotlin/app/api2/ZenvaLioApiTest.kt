/*
 * Runs one ZenvaLioApi session against a StubServer and checks, in order, what the PremiumCallback
 * listener receives for sign-up, the feed, a wrong password and a rejected token. The server's
 * base URL reaches the client through the api_base_url system property, which is set before each
 * test and cleared after it. Each listener call appends a string to results, and await waits for
 * one to arrive, so each assertion reads the answer to the request just made.
 */
package app.api2

import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import app.data.repository.DatabaseManager
import com.zenvalio.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Sign-up, login and feed through the app's form client against the stand-in server; the
 * envelope's status and message reach the listener as the screens read them.
 */
@RunWith(RobolectricTestRunner::class)
class ZenvaLioApiTest {
    private lateinit var server: StubServer
    /**
     * Entries are taken from the front, so a late or extra callback would shift every later
     * assertion by one.
     */
    private val results = mutableListOf<String>()

    private val listener = object : PremiumCallback {
        override fun onNotification(requestType: Int, metaData: Bundle) { results.add("ok $requestType") }
        override fun onEvent(requestType: Int, metaData: Bundle, message: String) { results.add("error $requestType $message") }
        override fun onRefresh() { results.add("logout") }
    }

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("api_base_url", server.baseUrl())
    }

    @After
    fun tearDown() {
        // stopKoin runs first, so each test begins without a Koin graph left over from the
        // previous one.
        stopKoin()
        server.stop()
        System.clearProperty("api_base_url")
    }

    /**
     * Idles the Robolectric main looper every 20 ms so posted callbacks can run, for at most 60
     * seconds; if nothing arrives, removeAt(0) throws on the empty list.
     */
    private fun await(): String {
        val end = System.currentTimeMillis() + 60_000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return results.removeAt(0)
    }

    @Test
    fun signUpFeedWrongPasswordAndExpiredToken() {
        val api = ZenvaLioApi(ApplicationProvider.getApplicationContext(), listener)
        api.signUp("Ana", "Lind", "ana@example.com", "secret12", null, null, null, null)
        assertEquals("ok 100", await())
        assertNotNull(DatabaseManager.getInstance().getAccessToken())

        api.requestFeed(null)
        assertEquals("ok 320", await())

        api.loginWithPassword("ana@example.com", "wrong-pass")
        assertEquals("error 10 Wrong e-mail address or password", await())

        // The current user is kept but the token is replaced, and the next feed request is then
        // expected to end in onRefresh ("logout") rather than an error entry.
        val manager = DatabaseManager.getInstance()
        manager.setLoggedInUser(manager.getCurrentUser(), "expired-token")
        api.requestFeed(null)
        assertEquals("logout", await())
    }
}
