/*
 * Starts a StubServer, points the api_base_url system property at it, signs up an account there
 * over raw HTTP and stores its access token in the default shared preferences. Koin is then
 * started with the core and feature modules, and CoordinateLookup is resolved from the global
 * context. A lookup with the valid token must succeed with no coordinates. After the stored token
 * is overwritten, the same lookup must throw an ApiError asking to log in again. tearDown stops
 * Koin and the server and clears the property, so the next test starts from nothing.
 */
package app.network2

import android.app.Application
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import app.api.ApiFailure
import app.api.StringResources
import app.di2.KoinBootstrap
import app.geo.search.CoordinateLookup
import app.maps.model.MapCoordinatesInputModel
import com.zenvalio.stubserver.StubServer
import di.CoreModule
import di.FeatureModule
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The shared Ktor client, as Koin builds it from the app's modules, posts its forms under the
 * api_base_url setting with the common parameters and the stored access token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KtorClientTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        // The property is set before Koin starts, so the client built from the modules sees the
        // running server's address.
        System.setProperty("api_base_url", server.baseUrl())
    }

    @After
    fun tearDown() {
        // stopKoin clears the global context, so the next KoinBootstrap.start does not find one
        // still running.
        stopKoin()
        server.stop()
        System.clearProperty("api_base_url")
    }

    @Test
    fun formCallReachesServerWithTokenAndIsRefusedWithAnUnknownOne() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val session = signUp("ktor@example.com")
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // commit() writes synchronously, so the token is stored before Koin builds the client.
        prefs.edit().putString(TOKEN_KEY, session.getString("access_token")).commit()
        StringResources.init(app)
        KoinBootstrap.start(app, CoreModule.module(), FeatureModule.module())
        val lookup = GlobalContext.get().get<CoordinateLookup>()

        val own = lookup.lookupCoordinates(MapCoordinatesInputModel(userId = session.getString("id")))
        // The failure message joins the exception and its cause, so a transport error shows its
        // root.
        assertTrue(own.exceptionOrNull()?.let { it.toString() + " / " + it.cause }, own.isSuccess)
        // A freshly signed-up account has no coordinates, so the successful result holds an empty
        // list.
        assertEquals(emptyList<Any>(), own.getOrThrow().coordinates)

        // Only the stored token changes and the same lookup object is called again, so a refusal
        // shows the client picks up the new token.
        prefs.edit().putString(TOKEN_KEY, "not-a-token").commit()
        // runCatching catches only a thrown exception. A failed Result returned normally would
        // leave exceptionOrNull null and fail the cast below, so the refusal must be thrown as an
        // ApiError.
        val refused = runCatching { lookup.lookupCoordinates(MapCoordinatesInputModel(userId = session.getString("id"))) }
        val error = refused.exceptionOrNull() as ApiFailure.ApiError
        assertEquals("Please log in again", error.throwable.message)
    }

    /** Test setup: an account made on the stand-in server by a plain form POST. */
    private fun signUp(email: String): JSONObject {
        // Values are URL-encoded as UTF-8 but keys are not, and these keys need no encoding.
        val body = listOf("email" to email, "password" to "secret12", "firstname" to "Kim")
            .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }
        // baseUrl() is joined directly to "signup", so it has to end in a slash.
        val connection = URL(server.baseUrl() + "signup").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Writing the body before reading inputStream sends the request, and use closes the output
        // stream.
        connection.outputStream.use { it.write(body.toByteArray()) }
        // The reply is read above for its access_token and id fields.
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }

    private companion object {
        /**
         * The preference key the token is written under, which must match the key the client reads
         * for the lookup to authenticate.
         */
        const val TOKEN_KEY = "com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN"
    }
}
