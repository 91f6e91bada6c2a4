/*
 * Signs a user in by username and password, Facebook or Google. Each path checks connectivity,
 * disables the form through setFormEnabled and passes a credential or token to networkManager.
 * Outcomes are handled by the onRequestSuccess and onRequestError overrides, which branch on an
 * integer request type. A success that carries UserInfo is passed to networkManager.finishLogin,
 * and type 20 opens the home screen. Failures re-enable the form, and Facebook failures also clear
 * the current access token.
 */
package com.zenvalio.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.isUiAvailable
import com.zenvalio.util.setVisible
import com.zenvalio.util.textValue
import com.zenvalio.view.ListStateViewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.zenvalio.datamodel.UserInfo
import databinding.FragmentLoginBinding

class LoginFragment : BaseFragment(includeToolbar = true) {

    override fun getAnalyticsScreenID(): String = "login"

    override val viewModel: ListStateViewModel by viewModels()

    private lateinit var binding: FragmentLoginBinding

    /**
     * Built on first access, which in this class happens in loginWithFacebook, so the LoginManager
     * callback is registered then and not when the fragment is created.
     */
    private val callbackManager: CallbackManager by lazy { createCallbackManager() }

    private fun createCallbackManager(): CallbackManager {
        val cm = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(
            cm,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(result: LoginResult) = onLoginSuccess(result)
                // Cancelling needs no cleanup because the Facebook path disables the form only
                // inside onLoginSuccess.
                override fun onCancel() = Unit
                override fun onError(error: FacebookException) {
                    setFormEnabled(true)
                    messageDisplayer.showMessage(R.string.facebookLoginError)
                    // Clears the current Facebook access token so the failed sign-in leaves no
                    // token set.
                    AccessToken.setCurrentAccessToken(null)
                }

                private fun onLoginSuccess(result: LoginResult) {
                    // The connectivity check comes before the form is disabled, so an offline
                    // result leaves the form usable for a retry.
                    if (!networkManager.isOnline()) {
                        messageDisplayer.showNoConnection()
                        return
                    }
                    setFormEnabled(false)
                    // This catch covers only exceptions thrown by the call itself. It restores the
                    // form, clears the token and records the exception to Crashlytics, the same
                    // steps as onError plus the report.
                    try {
                        networkManager.loginWithFacebook(result.accessToken.token)
                    } catch (e: Exception) {
                        setFormEnabled(true)
                        messageDisplayer.showMessage(R.string.facebookLoginError)
                        AccessToken.setCurrentAccessToken(null)
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
        )
        return cm
    }

    /**
     * Lazy because getString and requireActivity need an attached fragment, and a plain property
     * initializer would run at construction, before the fragment is attached.
     */
    private val googleSignInClient: GoogleSignInClient by lazy { createGoogleSignInClient() }
    private fun createGoogleSignInClient(): GoogleSignInClient {
        // Requests an ID token for the web client ID held in resources, plus the email. That ID
        // token is what is sent to networkManager.loginWithGoogle.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_web_client_id))
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(requireActivity(), gso)
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { res -> handleSignInResult(res) }

    private fun handleSignInResult(result: ActivityResult) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        handleGoogleSignInTask(task)
    }

    private fun handleGoogleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. The catch then
            // re-enables the form and shows the Google error.
            val account = completedTask.getResult(ApiException::class.java)
            if (!ConnectivityUtils.isConnected(requireContext())) {
                messageDisplayer.showNoConnection()
                return
            }
            setFormEnabled(false)
            networkManager.loginWithGoogle(account.idToken)
        } catch (e: ApiException) {
            setFormEnabled(true)
            messageDisplayer.showMessage(R.string.googleLoginError)
        }
    }

    /**
     * Checks run in order: connectivity, then a non-empty username, then a non-empty password.
     * Only the first failure is shown, so with both fields empty the user sees only
     * missing_username.
     */
    private fun attemptLogin() {
        if (!networkManager.isOnline()) {
            messageDisplayer.showNoConnection(); return
        }
        if (binding.loginUser.textValue().isEmpty()) {
            messageDisplayer.showMessage(R.string.missing_username); return
        }
        if (binding.loginPassword.textValue().isEmpty()) {
            messageDisplayer.showMessage(R.string.missing_password); return
        }
        setFormEnabled(false)
        try {
            // This catch covers only exceptions thrown synchronously by the call. The request's
            // outcome reaches onRequestSuccess or onRequestError.
            networkManager.login(binding.loginUser.textValue(), binding.loginPassword.textValue())
        } catch (e: Exception) {
            messageDisplayer.showText("Something went wrong (${e::class.java})")
            setFormEnabled(true)
        }
    }

    private fun loginWithFacebook() {
        LoginManager.getInstance()
            .logInWithReadPermissions(this, callbackManager, SignupActivity.FACEBOOK_PERMISSIONS_READ)
    }

    private fun loginWithGoogle() {
        signInLauncher.launch(googleSignInClient.signInIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginBinding.inflate(inflater, container, false)

        val appBarConfigurator = AppBarConfigurator(mainActivity, binding.appBar.appBarLayout)
        // The title is read through context, so it is null if the fragment has no context at this
        // point.
        appBarConfigurator.configure(
            title = context?.resources?.getString(R.string.login_label),
            isHome = false
        )
        viewModel.bindAppBar(appBarConfigurator)

        binding.apply {
            loginButton.setOnClickListener { onLoginClicked(it) }
            facebookButton.setOnClickListener { onFacebookClicked(it) }
            googleButton.setOnClickListener { onGoogleClicked(it) }
            forgotPasswordLink.setOnClickListener { onForgotPasswordClicked(it) }
            // The keyboard's Done action on the password field clicks the login button, so it runs
            // the same validation as a tap.
            loginPassword.setOnEditorActionListener { v, actionId, _ ->
                handleEditorAction(this, v, actionId)
            }
            loginUser.requestFocus()
        }

        return binding.root
    }

    /**
     * thisApply is the binding from the apply block. Both branches return false, so the editor
     * still applies its own handling of the action.
     */
    private fun handleEditorAction(thisApply: FragmentLoginBinding, v: TextView?, actionId: Int): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            thisApply.loginButton.performClick()
            false
        } else {
            false
        }
    }

    private fun onLoginClicked(v: View) = attemptLogin()
    private fun onFacebookClicked(v: View) = loginWithFacebook()
    private fun onGoogleClicked(v: View) = loginWithGoogle()
    private fun onForgotPasswordClicked(v: View) {
        navigationService.openUrl("https://www.app.example/password")
    }

    /**
     * Every request type re-enables the form before the server message is shown as received.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        setFormEnabled(true)
        // 11 is the Facebook login request
        if (requestType == 11) AccessToken.setCurrentAccessToken(
            null
        )
        messageDisplayer.showText(message)
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Branch order matters. The signup-required checks for types 11 and 12 come before the
        // shared 10/11/12 branch. So type 12 with EXTRA_SIGNUP_REQUIRED true shows
        // googleRegistrationError, and with the flag false it falls through to the UserInfo
        // branch.
        when {
            requestType == 11 && metaData.getBoolean("com.zenvalio.app.EXTRA_SIGNUP_REQUIRED", false) ->
                messageDisplayer.showMessage(R.string.facebookRegistrationError)

            requestType == 12 && metaData.getBoolean("com.zenvalio.app.EXTRA_SIGNUP_REQUIRED", false) ->
                messageDisplayer.showMessage(R.string.googleRegistrationError)

            requestType == 20 -> navigationService.openHome()

            requestType == 10 || requestType == 11 || requestType == 12 -> {
                val userInfo = metaData.getParcelable<UserInfo>("com.zenvalio.app.EXTRA_USER_INFO")
                // A missing UserInfo is treated as bad input: the form is re-enabled and
                // inputError is shown instead of finishing login.
                if (userInfo != null) {
                    networkManager.finishLogin(userInfo)
                } else {
                    setFormEnabled(true)
                    messageDisplayer.showMessage(R.string.inputError)
                }
            }

            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    private fun setFormEnabled(enabled: Boolean) {
        // Skips every view change when isUiAvailable() is false, so a callback that arrives while
        // that is false touches no views.
        if (!isUiAvailable()) return
        binding.apply {
            facebookButton.isEnabled = enabled
            googleButton.isEnabled = enabled
            loginUser.isEnabled = enabled
            loginPassword.isEnabled = enabled
            loginButton.isEnabled = enabled
            // The progress bar and login icon toggle opposite to the controls: while the form is
            // disabled, the spinner shows in place of the icon.
            loginButtonLoginProgressbar.setVisible(!enabled)
            loginButtonLoginIcon.setVisible(enabled)
            forgotPasswordLink.isEnabled = enabled
        }
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen_view event with screen name "login" on every resume.
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, "login")
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LoginActivity")
        }
        FirebaseAnalytics.getInstance(requireContext())
            .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
