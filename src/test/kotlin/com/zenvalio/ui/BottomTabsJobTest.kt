package com.zenvalio.ui

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenvalio.R
import com.zenvalio.features.explore.ExploreFragment
import com.zenvalio.features.feed.FeedFragment
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * A bottom item shows its tab's root screen; the tab_home item starts a new footprint (its intro first, once a
 * day); back walks the tabs the user chose and leaves the app at the first tab's root.
 */
class BottomTabsJobTest : AppTestBase() {

    @Test
    fun bottomItemsShowTheirTabRoots() {
        signIn("tabs-j2@example.com")
        launchMain()
        assertEquals(R.id.community, navController.currentDestination?.id)
        assertTrue("${shown()}", shown() is ExploreFragment)
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_bar)

        bar.selectedItemId = R.id.tab_feed
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.feed, navController.currentDestination?.id)
        assertTrue("${shown()}", shown() is FeedFragment)

        bar.selectedItemId = R.id.tab_home
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.footprintIntro, navController.currentDestination?.id)

        // Back: from the intro to the feed; from the profile tab's root to the feed, then to the first tab, then out.
        val back = { activity.onBackPressedDispatcher.onBackPressed(); ShadowLooper.idleMainLooper() }
        back()
        assertEquals(R.id.feed, navController.currentDestination?.id)
        bar.selectedItemId = R.id.footprint_popup
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.footprints, navController.currentDestination?.id)
        back()
        assertEquals(R.id.feed, navController.currentDestination?.id)
        back()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.community })
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        back()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }
}
