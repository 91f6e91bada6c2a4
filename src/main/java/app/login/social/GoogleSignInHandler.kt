package app.login.social

import android.content.Context
import android.os.Handler
import com.google.android.gms.auth.api.signin.GoogleSignInAccount

class GoogleSignInHandler(
    private val context: Context,
    private val requireEmail: Boolean,
    private val openSignUpInterface: Downloader,
    private val dialogInterface: DescriptionDialog,
) {
    fun handleSignInTask(completedTask: D8.l_2<GoogleSignInAccount>) {
        try {
            // A failed task throws the exception type passed here, which the catch turns into the
            // Google error.
            val account = completedTask.getResult(V7.b_2::class.java)
            if (!requireEmail) dialogInterface.showMessage(R.string.signin_success, 0)
            else Handler().postDelayed({ completeGoogleSignUp(this, account) }, 250)
        } catch (e: V7.b_2) {
            dialogInterface.hideLoading()
            dialogInterface.showError(context.getString(R.string.error_google))
        }
    }

    private fun completeGoogleSignUp(handler: GoogleSignInHandler, account: GoogleSignInAccount) {
        // There is no Facebook token here, so that slot is null and the last slot comes from the
        // account.
        handler.openSignUpInterface.openSignUp(
            account.T0(),
            account.L0(),
            account.A0(),
            null,
            account.b1()
        )
    }
}
