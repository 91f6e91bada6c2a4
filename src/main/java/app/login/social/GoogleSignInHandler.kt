/*
 * Turns a finished Google sign-in task into a success snackbar, or into a delayed sign-up. After
 * 250 ms on a Handler, the sign-up passes the account's names, email and ID token to submitSignUp.
 * An ApiException hides loading and shows the Google error.
 */
package app.login.social

import android.content.Context
import android.os.Handler
import auth.SignUpChooserView
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task

class GoogleSignInHandler(
    private val context: Context,
    private val requireEmail: Boolean,
    private val openSignUpInterface: SignUpChooserView,
    private val dialogInterface: SignUpChooserView,
) {
    fun handleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws the task's ApiException instead of returning an account, and the
            // catch below handles it.
            val account = completedTask.getResult(ApiException::class.java)
            if (!requireEmail) dialogInterface.showSnackbarResource(R.string.signin_success, 0)
            else Handler().postDelayed({ completeGoogleSignUp(this, account) }, 250)
        } catch (e: ApiException) {
            dialogInterface.hideLoading()
            dialogInterface.showError(context.getString(R.string.error_google))
        }
    }

    private fun completeGoogleSignUp(handler: GoogleSignInHandler, account: GoogleSignInAccount) {
        // The fourth argument, the Facebook token slot, is null here, and the Google ID token goes
        // last.
        handler.openSignUpInterface.submitSignUp(
            account.givenName,
            account.familyName,
            account.email,
            null,
            account.idToken
        )
    }
}
