package com.zenvalio.ui

import androidx.work.WorkManager
import com.facebook.FacebookSdk
import com.zenvalio.R
import com.zenvalio.ZenvaLioApplication
import com.zenvalio.features.home.HomeFragment
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The app starts through its manifest (WorkManager and the Facebook SDK with it) and a logged-out user sees the welcome screen. */
class AppStartTest : AppTestBase() {
    @Test
    fun loggedOutUserSeesWelcomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is ZenvaLioApplication)
        launchMain()
        assertTrue("shown: ${shown()}", shown() is HomeFragment)
        // WorkManager (the tracker's scheduler) runs as the manifest's start-up provider starts it on a device,
        // and the Facebook SDK is fully started, as its Graph requests need (they reach no server here).
        assertTrue(WorkManager.isInitialized())
        assertTrue(FacebookSdk.isFullyInitialized())
    }

    @Test
    fun storedSessionOpensTheMainTabs() {
        signIn("tabs@example.com")
        launchMain()
        assertEquals(R.id.tab_places_map, navController.currentDestination?.parent?.id)
    }
}
