package com.zenvalio.testing

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.data.repository.DatabaseManager
import app.navigation.MainNavigator
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.stubserver.StubServer
import com.zenvalio.ui.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * Shared set-up of the app tests: the stand-in server on a free port of this machine (the app reads its
 * address from `api_base_url`), a signed-up user stored as the app stores a session, and MainActivity
 * started through the manifest as the program starts it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: StubServer
    lateinit var activity: MainActivity

    @Before
    fun startServer() {
        // Firebase Sessions binds its lifecycle service, which Robolectric connects without a binder; the
        // failure on Firebase's thread would reach Crashlytics' handler, which ends the JVM. It is printed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        server = StubServer.start(0)
        System.setProperty("api_base_url", server.baseUrl())
        System.setProperty("autocomplete_base_url", server.baseUrl())
    }

    @After
    fun stopServer() {
        stopKoin()
        server.stop()
        System.clearProperty("api_base_url")
        System.clearProperty("autocomplete_base_url")
    }

    /** Signs a user up on the server and stores the session as the login screen does; returns the user. */
    fun signIn(email: String = "ana@example.com", firstName: String = "Ana"): UserInfo {
        val session = JSONObject(postForm("signup", "email=$email&password=secret12&firstname=$firstName&lastname=Lind"))
        val user = UserInfo(session)
        DatabaseManager.getInstance().setLoggedInUser(user, session.getString("access_token"))
        return user
    }

    /** A form POST to the stand-in server, with the stored access token when [token] is given. */
    fun postForm(path: String, body: String, token: String? = null): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        val form = if (token == null) body else "$body&access_token=$token"
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }

    fun launchMain(): MainActivity {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    val navController: NavController
        get() = host().navController

    /** The fragment the nav host shows now. */
    fun shown(): Fragment = host().childFragmentManager.primaryNavigationFragment!!

    /** The navigator as the shown screen builds it. */
    fun navigator(): MainNavigator = MainNavigator(shown())

    /** Runs the main looper until [condition] holds (background calls to the server finish), up to 60 s: a busy shared machine meets it, a met wait ends at once. */
    fun awaitTrue(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    private fun host() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
}
