package com.zenvalio.features.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.data.repository.DatabaseManager
import app.ui.binding.ScrollFormBinding
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Logging in through the login form stores the session and opens the feed tab; the Facebook and Google
 * buttons start their libraries' sign-in screens, and a Google account the server does not know is asked to sign up
 * with the form handed back.
 */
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

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun socialButtonsStartTheirLibrariesAndAnUnknownGoogleAccountIsAskedToSignUp() {
        postForm("signup", "email=lou@example.com&password=secret12&firstname=Lou&lastname=Lind")
        launchMain()
        navigator().navigateToSkip()
        ShadowLooper.idleMainLooper()
        val form = ScrollFormBinding.bind(shown().requireView())

        form.button6.performClick()
        assertEquals(FacebookActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
        form.button7.performClick()
        val google = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, google.intent.component?.className)

        // Google's answer as its sign-in screen hands it back: an account the server does not know.
        val account = GoogleSignInAccount.zab("g-2", "google-token-2", "noa@example.com", "Noa Berg", "Noa", "Berg", null, 4_102_444_800L, "g-2", emptySet<Scope>())
        val answer = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, answer)
        val prompt = activity.getString(R.string.login_google_signup_required)
        assertTrue(awaitTrue { prompt in texts(activity.window.decorView) })

        // The form is handed back: a password login on the same screen goes through.
        assertTrue(form.button8.isEnabled)
        form.loginUser.setText("lou@example.com")
        form.loginPassword.setText("secret12")
        form.button8.performClick()
        assertTrue(awaitTrue { navController.currentDestination?.id == R.id.feed })
    }
}
