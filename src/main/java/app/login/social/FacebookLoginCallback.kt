/*
 * Handles the outcome of a Facebook login. onError shows an error and clears the current access
 * token, and onCancel does nothing. A success first checks that the email permission was granted.
 * It then either reports sign-in or asks the Graph API for the user's email and names. The Graph
 * reply is posted to a Handler with a 250 ms delay and then passed with the token to submitSignUp.
 * dialogInterface takes loading, error and snackbar calls, and openSignUpInterface takes the
 * sign-up.
 */
package app.login.social

import android.content.Context
import android.os.Bundle
import android.os.Handler
import auth.SignUpChooserView
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginResult
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject

class FacebookLoginCallback(
    private val context: Context,
    private val requireEmail: Boolean,
    private val dialogInterface: SignUpChooserView,
    private val openSignUpInterface: SignUpChooserView,
) : FacebookCallback<LoginResult> {
    override fun onCancel() {
        // IGNORED
    }

    override fun onError(error: FacebookException) {
        dialogInterface.hideLoading()
        dialogInterface.showError(context.getString(R.string.error_social))
        // Clears the SDK's current access token so none stays set after the failure.
        AccessToken.setCurrentAccessToken(null)
    }

    override fun onSuccess(result: LoginResult) {
        handleLoginResult(result)
    }

    fun handleLoginResult(result: LoginResult) {
        try {
            val accessToken = result.accessToken
            // Without a fresh email grant, the flow ends here with an error, whatever requireEmail
            // is.
            if (!result.recentlyGrantedPermissions.contains("email")) {
                dialogInterface.showError(context.getString(R.string.error_email))
            } else if (!requireEmail) {
                dialogInterface.showSnackbarResource(R.string.signin_success, 0)
            } else {
                val token = accessToken.token
                // Captures the callback object, since inside the apply block below this refers to
                // the GraphRequest.
                val tempThis = this
                GraphRequest.newMeRequest(accessToken) { me: JSONObject?, response: GraphResponse? ->
                    onGraphResponse(
                        tempThis,
                        token,
                        me,
                        response
                    )
                }.apply {
                    // Limits the me request to email, first_name and last_name, the keys
                    // completeFacebookSignUp reads.
                    val parameters = Bundle()
                    // Add parameters to the bundle
                    parameters.putString("fields", "email,first_name,last_name")
                    // Set the bundle of parameters to the request
                    this.parameters = parameters
                }.executeAsync()
            }
        } catch (e: Exception) {
            // Any exception raised while reading the result or starting the request hides loading
            // and shows the social error. It also clears the token and records the exception to
            // Crashlytics.
            dialogInterface.hideLoading()
            val s: String = context.getString(R.string.error_social)
            dialogInterface.showError(s)
            AccessToken.setCurrentAccessToken(null)
            val logError = FirebaseCrashlytics.getInstance()
            logError.recordException(e)
        }
    }

    private fun onGraphResponse(
        loginCallback: FacebookLoginCallback,
        facebookToken: String,
        json: JSONObject?,
        response: GraphResponse?
    ) {
        try {
            // A null JSON reply is turned into an exception so it takes the same hide-loading and
            // error path.
            json ?: throw Exception()
            Handler().postDelayed(
                { completeFacebookSignUp(json, loginCallback, facebookToken) },
                250
            )
        } catch (e: Exception) {
            loginCallback.dialogInterface.hideLoading()
            loginCallback.dialogInterface.showError(loginCallback.context.getString(R.string.error_social))
        }
    }

    private fun completeFacebookSignUp(
        json: JSONObject,
        loginCallback: FacebookLoginCallback,
        facebookToken: String,
    ) {
        // optString does not throw on a missing key, so absent fields still reach submitSignUp.
        val email = json.optString("email")
        val firstName = json.optString("first_name")
        val lastName = json.optString("last_name")
        // The Facebook token goes in the fourth argument and null in the fifth.
        // GoogleSignInHandler fills these two slots the other way round.
        loginCallback.openSignUpInterface.submitSignUp(firstName, lastName, email, facebookToken, null)
    }
}
