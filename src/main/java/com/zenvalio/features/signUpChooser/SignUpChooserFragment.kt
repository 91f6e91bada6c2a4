/*
 * Offers three ways to start sign-up from a three-button bar: Google sign-in, Facebook login, or
 * continuing with no account details. onCreate must register the Facebook callback and build the
 * Google client before any button can launch them, and onCreateView then inflates the binding that
 * the toolbar, snackbars and click listeners rely on. Each social login result goes to a handler
 * that is given this fragment twice, with the current network state. submitSignUp wraps whatever
 * names, email and tokens it receives into SignUpFragmentArgs and opens the sign-up screen.
 */
package com.zenvalio.features.signUpChooser

import app.common.AnalyticsTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import appbar.NavIconConfig
import app.login.social.FacebookLoginCallback
import app.login.social.GoogleSignInHandler
import auth.SignUpChooserView
import app.ui.fragments.BaseFragment
import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.features.signUp.SignUpFragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import app.data.repository.DatabaseManager
import app.ui.binding.ThreeButtonBarBinding
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.signup.SignUpFragmentArgs
import app.ui.actionbar.ActionBarHelper
import sociallogin.SocialLoginViewModel

class SignUpChooserFragment : BaseFragment(true), SignUpChooserView, AppBarProviderOwner {

    private lateinit var binding: ThreeButtonBarBinding

    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * This manager is shared by the Facebook result contract below and the callback registered in
     * onCreate, so launcher results reach FacebookLoginCallback.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()
    private val viewModel: SocialLoginViewModel by viewModel()

    private var loadingDialog: DialogFragment? = null

    /**
     * Activity result launchers are registered as property initializers because registration has
     * to happen before the fragment is created.
     */
    private val facebookLoginLauncher: ActivityResultLauncher<Collection<String>> =
        registerForActivityResult(
            LoginManager.getInstance().createLogInActivityResultContract(callbackManager)
        ) { result ->
            "Received result: $result"
        }

    private val googleSignInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing result intent ends handling silently, and any code other than
                // RESULT_OK is ignored as well.
                val data = result.data ?: return@registerForActivityResult
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                // Network availability is read when the result arrives, not when sign-in was
                // launched.
                GoogleSignInHandler(requireContext(), storage.isNetworkAvailable(), this, this)
                    .handleSignInTask(task)
            }
        }

    /**
     * The order matters: the Google client must exist before launchGoogleSignIn dereferences it
     * with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerFacebookCallback()
        configureGoogleSignIn()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = ThreeButtonBarBinding.inflate(inflater)

        setupToolbar()
        setupClickListeners()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, including after an external sign-in screen.
        // A stored current user sends the app home, and the screen view is not logged.
        if (DatabaseManager.getInstance().getCurrentUser() != null) {
            navigator.navigateHome()
        } else {
            trackScreenView()
        }
    }

    override fun showError(message: String?) {
        try {
            // The dialog has a single OK button, and that button only dismisses it.
            AlertDialog.Builder(requireContext()).create().apply {
                setMessage(message)
                setButton(AlertDialog.BUTTON_POSITIVE, "OK") { dialog, _ -> dialog.dismiss() }
                show()
            }
        } catch (e: Exception) {
            // Silently ignore
        }
    }

    fun showSnackbar(message: String, length: Int) {
        // This is anchored on binding.contentLayout, so it can only be called after onCreateView
        // has assigned the binding.
        SnackbarFactory.makeSnackbar(requireContext(), 0, binding.contentLayout, message, length).show()
    }

    override val appBarProvider: SocialLoginViewModel get() = viewModel

    override fun submitSignUp(
        firstname: String?,
        lastname: String?,
        email: String?,
        facebookToken: String?,
        googleToken: String?,
    ) {
        // Every field may be null. For example, continueWithoutAccount passes five nulls, and the
        // args carry no prefilled data.
        val args = SignUpFragmentArgs(
            facebookToken = facebookToken,
            googleToken = googleToken,
            firstName = firstname,
            lastName = lastname,
            email = email
        )
        navigator.openSignUp(args)
    }

    override fun showSnackbarResource(stringResource: Int, length: Int) {
        showSnackbar(getString(stringResource), length)
    }

    override fun hideLoading() {
        // Returning early skips dismissal when the fragment is no longer active.
        if (!isFragmentActive()) {
            return
        }
        try {
            if (loadingDialog != null) {
                loadingDialog!!.dismiss()
                // Clearing the reference makes repeated hideLoading calls no-ops.
                loadingDialog = null
            }
        } catch (e: IllegalStateException) {
            // Dialog may already be gone with its host
        }
    }

    private fun setupClickListeners() {
        // The mapping is: third button starts Google sign-in, second button starts Facebook login,
        // and first button submits with no data.
        binding.thirdButton.setOnClickListener { launchGoogleSignIn() }
        binding.secondButton.setOnClickListener { navigateToSignUp() }
        binding.firstButton.setOnClickListener { continueWithoutAccount() }
    }

    private fun continueWithoutAccount() {
        submitSignUp(
            firstname = null,
            lastname = null,
            email = null,
            facebookToken = null,
            googleToken = null,
        )
    }

    private fun navigateToSignUp() {
        facebookLoginLauncher.launch(SignUpFragment.facebookPermissions)
    }

    private fun launchGoogleSignIn() {
        // googleSignInClient is only assigned in configureGoogleSignIn, which onCreate calls.
        val signInIntent = googleSignInClient!!.signInIntent
        googleSignInLauncher.launch(signInIntent)
    }

    private fun setupToolbar() {
        // This needs mainActivity and an inflated binding, which is why onCreateView calls it only
        // after inflation.
        val actionBarHelper = ActionBarHelper(mainActivity, binding.appBar.appBar)
        actionBarHelper.applyConfigDefaults(
            config = NavIconConfig(colorRes = 2131099685),
            title = resources.getString(2132017431)
        )
        // The view model receives the configured helper as part of its app bar configuration.
        appBarProvider.mergeAppBarConfigurator(actionBarHelper)
    }

    private fun trackScreenView() {
        // The tracker is resolved from Koin on each call rather than held in a field.
        get<AnalyticsTracker>()
            .logEvent(
                "screen_view",
                mapOf("screen_name" to "signup_chooser", "screen_class" to "SignupChooserActivity")
            )
    }

    private fun registerFacebookCallback() {
        // requireContext is valid here because onCreate runs while the fragment is attached.
        LoginManager.getInstance().registerCallback(
            callbackManager,
            FacebookLoginCallback(requireContext(), storage.isNetworkAvailable(), this, this)
        )
    }

    private fun configureGoogleSignIn() {
        // Requests an ID token for the client ID stored in a string resource, plus the account
        // email.
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(2132017731))
            .requestEmail()
            .build()

        googleSignInClient = GoogleSignIn.getClient(requireActivity(), googleSignInOptions)
    }
}
