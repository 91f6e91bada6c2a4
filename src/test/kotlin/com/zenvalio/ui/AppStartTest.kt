package com.zenvalio.ui

import androidx.navigation.fragment.NavHostFragment
import app.data.repository.DatabaseManager
import com.zenvalio.core.datamodel.UserInfo
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import com.zenvalio.R
import com.zenvalio.ZenvaLioApplication
import com.zenvalio.features.home.HomeFragment
import com.zenvalio.stubserver.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** J1, J2, J6: the app starts through its manifest and a logged-out user sees the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = StubServer.start(0)
        System.setProperty("api_base_url", server.baseUrl())
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty("api_base_url")
    }

    @Test
    fun loggedOutUserSeesWelcomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is ZenvaLioApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val shown = host.childFragmentManager.primaryNavigationFragment
        assertTrue("shown: $shown", shown is HomeFragment)
    }

    @Test
    fun storedSessionOpensTheMainTabs() {
        val session = JSONObject(postForm("signup", "email=tabs@example.com&password=secret12&firstname=Ana"))
        DatabaseManager.getInstance().setLoggedInUser(UserInfo(session), session.getString("access_token"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val tab = host.navController.currentDestination?.parent?.id
        assertEquals(R.id.tab_places_map, tab)
    }

    /** Test setup: a form POST to the stand-in server. */
    private fun postForm(path: String, body: String): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.bufferedReader().readText()
    }
}
