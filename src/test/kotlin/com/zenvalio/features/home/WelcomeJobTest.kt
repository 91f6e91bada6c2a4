package com.zenvalio.features.home

import app.ui.binding.OnboardingBinding2
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The welcome screen's next button opens the sign-up chooser, its skip button the login form; back there leaves the app. */
class WelcomeJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun nextOpensSignUpChooserAndSkipOpensLogin() {
        launchMain()
        OnboardingBinding2.bind(shown().requireView()).nextButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.signUpChooser, navController.currentDestination?.id)

        navController.popBackStack()
        ShadowLooper.idleMainLooper()
        OnboardingBinding2.bind(shown().requireView()).skipButton.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.login, navController.currentDestination?.id)

        // Back returns to the welcome screen, and there leaves the app.
        activity.onBackPressedDispatcher.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.fragment_anonymous, navController.currentDestination?.id)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
    }
}
