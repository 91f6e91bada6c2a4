package com.zenvalio.ui

import com.zenvalio.R
import com.zenvalio.ZenvaLioApplication
import com.zenvalio.features.home.HomeFragment
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** J1, J2, J6: the app starts through its manifest and a logged-out user sees the welcome screen. */
class AppStartTest : AppTestBase() {
    @Test
    fun loggedOutUserSeesWelcomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is ZenvaLioApplication)
        launchMain()
        assertTrue("shown: ${shown()}", shown() is HomeFragment)
    }

    @Test
    fun storedSessionOpensTheMainTabs() {
        signIn("tabs@example.com")
        launchMain()
        assertEquals(R.id.tab_places_map, navController.currentDestination?.parent?.id)
    }
}
