/*
 * Presents a sign-in form offering password, Facebook and Google login, and passes each credential
 * to storage, which sends the request. The outcome comes back later through onNotification and
 * onEvent, keyed by an integer request type. Types 10, 11 and 12 carry a parcelled UserInfo that
 * is handed to storage.updateUser, type 20 opens the feed tab, and error events unlock the form
 * and show the message. While a request is pending, setFormEnabled(false) locks every input and
 * swaps the login icon for a progress bar; the failure paths call it with true again. Google
 * results arrive through an activity result launcher, and Facebook results through a callback
 * registered on the LoginManager.
 */
package com.zenvalio.features.login

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.view.KeyEvent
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
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.getTextString
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.setVisible
import com.zenvalio.features.signUp.SignUpFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.ui.binding.ScrollFormBinding
import app.ui.fragments.BaseFragment
import app.liststate.ListStateViewModel

class LoginFragment : BaseFragment(true) {

    private lateinit var binding: ScrollFormBinding

    private val loginViewModel: ListStateViewModel by viewModels()

    /**
     * Built lazily on the first Facebook login, so the LoginManager callback is registered once
     * per fragment instance, and the same manager is reused by later attempts.
     */
    private val callbackManager by lazy { createCallbackManager() }

    private fun createCallbackManager(): CallbackManager {
        val callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().apply {
            // The callback is registered on the process-wide LoginManager instance, and it routes
            // results delivered through this callbackManager to this fragment's handlers.
            registerCallback(
                callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        handleLoginResult(loginResult)
                    }

                    override fun onCancel() {
                    }

                    // Clearing the current access token drops the failed Facebook session, so the
                    // next attempt does not reuse it.
                    override fun onError(exception: FacebookException) {
                        setFormEnabled(true)
                        coreUtil.showMessageRes(R.string.login_facebook_and_google_failure)
                        AccessToken.setCurrentAccessToken(null) //logout from facebook
                    }
                })
        }

        return callbackManager
    }

    /**
     * Network is checked before locking the form, so an offline user keeps a usable form. Only
     * exceptions thrown synchronously by loginWithFacebook are caught here; they unlock the form,
     * clear the token and are recorded to Crashlytics.
     */
    private fun handleLoginResult(loginResult: LoginResult) {

        if (!storage.isNetworkAvailable()) {
            coreUtil.showGenericError()
            return
        }

        setFormEnabled(false)

        try {
            storage.loginWithFacebook(loginResult.accessToken.token)
        } catch (e: Exception) {
            setFormEnabled(true)
            coreUtil.showMessageRes(R.string.login_facebook_and_google_failure)
            AccessToken.setCurrentAccessToken(null) //logout from facebook
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private val googleSignInClient by lazy { createGoogleSignInClient() }

    /**
     * The idToken produced by this configuration is what handleSignInTask forwards to
     * storage.loginWithGoogle.
     */
    private fun createGoogleSignInClient(): GoogleSignInClient {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_server_client_id))
            .requestEmail()
            .build()

        return GoogleSignIn.getClient(requireActivity(), gso)
    }

    /**
     * Activity result launchers must be registered before the fragment is created, which is why
     * this is a property initializer and not set up in onCreateView.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            handleSignInResult(activityResult)
        }

    private fun handleSignInResult(activityResult: ActivityResult) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(activityResult.data)
        handleSignInTask(task)
    }

    /**
     * getResult throws ApiException when the Google sign-in failed or was cancelled. The form was
     * never locked before launching, so the catch only re-enables it and shows the Google failure
     * message. Connectivity is checked only once an account exists.
     */
    private fun handleSignInTask(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            if (!NetworkUtils.isConnected(requireContext())) {
                coreUtil.showGenericError()
                return
            }

            setFormEnabled(false)

            storage.loginWithGoogle(account.idToken)

        } catch (e: ApiException) {
            setFormEnabled(true)
            coreUtil.showMessageRes(R.string.login_google_failure)
        }
    }

    /**
     * Checks run in order: network, then empty email, then empty password. Each failing check
     * returns with the form still enabled, and the form is locked only after all three pass.
     */
    private fun submitLogin() {
        if (!storage.isNetworkAvailable()) {
            coreUtil.showGenericError()
            return
        }

        if (binding.loginUser.getTextString().isEmpty()) {
            coreUtil.showMessageRes(R.string.login_email_required)
            return
        }

        if (binding.loginPassword.getTextString().isEmpty()) {
            coreUtil.showMessageRes(R.string.login_password_required)
            return
        }

        setFormEnabled(false)

        try {
            storage.loginWithPassword(binding.loginUser.getTextString(), binding.loginPassword.getTextString())
        } catch (e: Exception) {
            binding.javaClass.toString()
            "${e.javaClass}: ${e.message}"
            // The snackbar names only the exception class. Unlocking afterwards lets the user
            // retry at once.
            coreUtil.showSnackbar("Something went wrong (${e.javaClass})")
            setFormEnabled(true)
        }
    }

    private fun loginWithFacebook() {
        LoginManager.getInstance().logInWithReadPermissions(this, callbackManager, SignUpFragment.facebookPermissions)
    }

    private fun loginWithGoogle() {
        signInLauncher.launch(googleSignInClient.signInIntent)
    }

    private fun openPasswordReset(view: View) {
        navigator.openUrl("https://www.app.example/password")
    }

    /**
     * Done on the password field clicks button8, which runs the same path as onLoginClick and
     * submitLogin. Returning false leaves the action unconsumed, so the default editor handling
     * still runs.
     */
    private fun onPasswordEditorAction(
        binding: ScrollFormBinding,
        view: TextView,
        actionId: Int,
        keyEvent: KeyEvent?
    ): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> {
                binding.button8.performClick()
            }
        }

        return false
    }

    private fun onLoginClick(view: View) {
        submitLogin()
    }

    private fun onFacebookClick(view: View) {
        loginWithFacebook()
    }

    private fun onGoogleClick(view: View) {
        loginWithGoogle()
    }

    private fun setFormEnabled(enabled: Boolean) {
        // Callbacks and events can arrive when the fragment is no longer active, so this returns
        // early then instead of touching the views.
        if (!isFragmentActive()) {
            return
        }

        binding.button6.isEnabled = enabled
        binding.button7.isEnabled = enabled
        binding.loginUser.isEnabled = enabled
        binding.loginPassword.isEnabled = enabled
        binding.button8.isEnabled = enabled
        // The progress bar and login icon are always toggled opposite each other, so exactly one
        // of them shows.
        binding.loginButtonLoginProgressbar.setVisible(!enabled)
        binding.loginButtonLoginIcon.setVisible(enabled)
        binding.button9.isEnabled = enabled
    }

    override fun getAppBarProvider() = loginViewModel

    override val screenName = "login"

    /**
     * Any error event unlocks the form and shows the message in a snackbar. For type 11 it also
     * clears the Facebook token, matching the Facebook error paths above.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        setFormEnabled(true)

        if (requestType == 11) {
            AccessToken.setCurrentAccessToken(null) //logout from facebook
        }

        coreUtil.showSnackbar(message)
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // Branch order matters. The sign-up-required checks for 11 and 12 must come before the
        // generic 10/11/12 branch. For example, type 12 with EXTRA_SIGNUP_REQUIRED true shows the
        // Google sign-up message, while type 12 with the flag false falls through to the UserInfo
        // branch.
        when {
            requestType == 11 && metaData.getBoolean(
                "com.zenvalio.app.EXTRA_SIGNUP_REQUIRED",
                false
            ) -> {
                setFormEnabled(true)
                coreUtil.showMessageRes(R.string.login_facebook_signup_required)
            }
            requestType == 12 && metaData.getBoolean(
                "com.zenvalio.app.EXTRA_SIGNUP_REQUIRED",
                false
            ) -> {
                setFormEnabled(true)
                coreUtil.showMessageRes(R.string.login_google_signup_required)
            }
            requestType == 20 -> navigator.openFeedTab()
            requestType == 10 || requestType == 11 || requestType == 12 -> {
                val userInfo =
                    metaData.getParcelable<UserInfo>("com.zenvalio.app.EXTRA_USER_INFO")
                // On success the form stays locked. Only a missing UserInfo unlocks it and shows
                // the generic error.
                if (userInfo != null) {
                    storage.updateUser(userInfo)
                } else {
                    setFormEnabled(true)
                    coreUtil.showMessageRes(R.string.global_unknown_error)
                }
            }
            else -> super.onNotification(requestType, metaData)
        }
    }

    /**
     * The binding is assigned here, so setFormEnabled and the click handlers depend on the view
     * having been created. The action bar gets the login heading as its title and no navigation
     * button.
     */
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, data: Bundle?): View {
        binding = ScrollFormBinding.inflate(inflater, parent, false)

        getAppBarProvider().mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.include.appBar)
        ).applyActionBarConfig(
            title = context?.resources?.getString(R.string.login_heading),
            navigationHidden = true
        )

        binding.run {

            button8.setOnClickListener { onLoginClick(it) }

            button6.setOnClickListener { onFacebookClick(it) }

            button7.setOnClickListener { onGoogleClick(it) }

            button9.setOnClickListener { openPasswordReset(it) }

            // The binding is passed explicitly so the handler uses this view's binding when it
            // presses button8.
            loginPassword.setOnEditorActionListener { v, actionId, event ->
                onPasswordEditorAction(binding, v, actionId, event)
            }

            // Focus starts on the user field, the first field submitLogin validates.
            loginUser.requestFocus()

            return binding.root
        }
    }

    override fun onResume() {
        super.onResume()

        // Logs a screen view on every resume, not only on first creation. It uses screenName and a
        // fixed class label.
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "LoginActivity")
        val firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)

    }
}
