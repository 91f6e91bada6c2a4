package com.zenvalio.features.login

import app.data.repository.DatabaseManager
import app.ui.binding.ScrollFormBinding
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowLooper

/** J9: logging in through the login form stores the session and opens the feed tab. */
class LoginJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun passwordLoginStoresSessionAndOpensFeed() {
        postForm("signup", "email=lou@example.com&password=secret12&firstname=Lou&lastname=Lind")
        launchMain()
        navigator().navigateToSkip()
        ShadowLooper.idleMainLooper()

        val form = ScrollFormBinding.bind(shown().requireView())
        form.loginUser.setText("lou@example.com")
        form.loginPassword.setText("secret12")
        form.button8.performClick()

        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.feed })
        assertNotNull(DatabaseManager.getInstance().getAccessToken())
        assertEquals("lou@example.com", DatabaseManager.getInstance().currentUser?.email)
    }
}
