package com.zenvalio.features.footprintIntro

import android.view.View
import app.ui.binding.ButtonRowBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/**
 * J11: the footprint intro comes before the first footprint, at most once a day; the no-trip
 * intro's button leads on to the trip editor with the intro popped.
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

        navController.navigate(R.id.fragment_stats)
        ShadowLooper.idleMainLooper()
        ButtonRowBinding.bind(shown().requireView()).actionButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.newEditTrip, navController.currentDestination?.id)
        assertFalse(navigator().canNavigateTo(R.id.fragment_stats))
    }
}
