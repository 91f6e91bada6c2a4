package com.zenvalio.features.footprintIntro

import android.view.View
import app.ui.binding.ButtonRowBinding
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import footprint.navigation.ExistingFootprintNavigator
import java.util.concurrent.TimeUnit
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/**
 * The footprint intro comes before the first footprint, at most once a day; the editor sends a
 * user without a trip to the no-trip intro, whose button leads on to the trip editor with the intro popped.
 */
class FirstUseIntroJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    private fun tapNewFootprint() {
        activity.findViewById<View>(R.id.tab_home).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun footprintIntroShowsOnceADayAndNoTripIntroLeadsOn() {
        signIn("intro@example.com")
        launchMain()
        tapNewFootprint()
        assertEquals(R.id.footprintIntro, navController.currentDestination?.id)

        assertFalse(FootprintIntroFragment.shouldShowIntro(activity))

        // A planned footprint opened in the editor by a user without a trip: the no-trip intro comes instead.
        navController.popBackStack()
        navigator().navigateWithHandler(ExistingFootprintNavigator(Footprint().apply { localId = "plan-1"; planned = true }) {})
        assertTrue(awaitTrue { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); navController.currentDestination?.id == R.id.fragment_stats })
        ButtonRowBinding.bind(shown().requireView()).actionButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.newEditTrip, navController.currentDestination?.id)
        assertFalse(navigator().canNavigateTo(R.id.fragment_stats))
    }
}
