package com.zenvalio.features.signUpChooser

import app.ui.binding.EditFormBinding
import app.ui.binding.ThreeButtonBarBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** J7: the chooser's e-mail button opens an empty sign-up form (the social buttons hand off to their SDKs). */
class SignUpChooserJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun emailButtonOpensEmptySignUpForm() {
        launchMain()
        navigator().navigateToStart()
        ShadowLooper.idleMainLooper()
        ThreeButtonBarBinding.bind(shown().requireView()).firstButton.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.signUp, navController.currentDestination?.id)
        val form = EditFormBinding.bind(shown().requireView())
        assertTrue(form.nameInput.isEnabled)
        assertEquals("", form.nameInput.text.toString())
    }
}
