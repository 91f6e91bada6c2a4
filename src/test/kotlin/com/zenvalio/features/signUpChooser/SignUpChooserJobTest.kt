/*
 * Drives the sign-up chooser's three buttons from the start screen. The first button leads to an
 * empty, editable sign-up form. The second and third buttons only record activity starts for
 * result. The test reads those intents back and hands crafted answers to the activity with
 * receiveResult, so neither library's screen ever runs. A Facebook token without the e-mail
 * permission must raise a dialog, which is dismissed before the Google button is tapped. A Google
 * account answer must then open the sign-up form filled from the account.
 */
package com.zenvalio.features.signUpChooser

import android.app.Activity
import android.content.Intent
import app.ui.binding.EditFormBinding
import app.ui.binding.ThreeButtonBarBinding
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import com.zenvalio.testing.latestDialog
import com.zenvalio.testing.latestDialogMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The chooser's e-mail button opens an empty sign-up form; the social buttons start their libraries' sign-in
 * screens, and Google's answer opens the sign-up form filled with the account.
 */
class SignUpChooserJobTest : AppTestBase() {
    /** Crashlytics ends the JVM on a library thread's exception when no runtime handler stands behind it. */
    @Before
    fun keepJvmOnLibraryThreadErrors() = Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }

    @Test
    fun emailButtonOpensEmptySignUpForm() {
        launchMain()
        navigator().navigateToStart()
        ShadowLooper.idleMainLooper()
        // firstButton is the e-mail button; the bar binding is bound to the start screen's root
        // view.
        ThreeButtonBarBinding.bind(shown().requireView()).firstButton.performClick()
        ShadowLooper.idleMainLooper()

        assertEquals(R.id.signUp, navController.currentDestination?.id)
        val form = EditFormBinding.bind(shown().requireView())
        // An editable, empty address field is what separates this form from one opened with a
        // handed-over address.
        assertTrue(form.nameInput.isEnabled)
        assertEquals("", form.nameInput.text.toString())
    }

    @Test
    fun socialButtonsStartTheirLibrariesAndGoogleAnswerFillsTheForm() {
        launchMain()
        navigator().navigateToStart()
        ShadowLooper.idleMainLooper()
        val bar = ThreeButtonBarBinding.bind(shown().requireView())

        bar.secondButton.performClick()
        // nextStartedActivityForResult takes the recorded start from the shadow's queue, and its
        // intent is later used to address the result.
        val facebook = shadowOf(activity).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, facebook.intent.component?.className)
        // Facebook's answer as its screen hands it back, the e-mail permission refused: the chooser says so.
        val request = facebook.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The granted permissions hold only public_profile with no e-mail, which is the case that
        // must produce the refusal message below.
        val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1", listOf("public_profile"), null, null, null, null, null, null)
        // The crafted result reaches the activity's result handling as if the Facebook screen had
        // returned it.
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)))
        // awaitTrue polls, since the dialog may come after further queued work.
        assertTrue(awaitTrue { latestDialogMessage() == "Facebook did not share your e-mail address. Allow it to continue with Facebook." })
        // The dialog is closed before the Google button is tapped, so that tap lands on the
        // chooser.
        latestDialog()!!.dismiss()
        bar.thirdButton.performClick()
        val google = shadowOf(activity).nextStartedActivityForResult
        assertEquals(SignInHubActivity::class.java.name, google.intent.component?.className)

        // Google's answer as its sign-in screen hands it back: the account, its names and id token.
        val account = GoogleSignInAccount.zab("g-1", "google-token-1", "mia@example.com", "Mia Holm", "Mia", "Holm", null, 4_102_444_800L, "g-1", emptySet<Scope>())
        // The account and a success status go into the extras under which the Google sign-in
        // result is read.
        val answer = Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK, answer)
        // Each poll advances the main looper by 100 ms, so posted or delayed navigation to the
        // form can run.
        assertTrue(awaitTrue { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); navController.currentDestination?.id == R.id.signUp })
        val form = EditFormBinding.bind(shown().requireView())
        // The binding's names do not match what the fields hold: emailInput gets the first name,
        // phoneInput the last name and nameInput the address.
        assertEquals(listOf("Mia", "Holm", "mia@example.com"), listOf(form.emailInput, form.phoneInput, form.nameInput).map { it.text.toString() })
    }
}
