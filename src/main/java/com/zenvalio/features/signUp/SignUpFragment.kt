/*
 * Runs the account-creation form. onCreateView fills the inputs from the view model's state,
 * restores the field lock and focus, wires the listeners and sets the app bar title. On submit,
 * attemptSignUp trims and validates the four inputs, shows a progress dialog, writes the values
 * into the view model and calls submit on its state with storage and whatever install referrer
 * onCreate's connection has delivered. Results arrive through onEvent and onNotification, which
 * either dismiss the dialog and report an error or, once a current user exists, open the main
 * screens. A back-press action registered in onCreate runs the startup tasks until onDestroy
 * removes it.
 */
package com.zenvalio.features.signUp

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.RemoteException
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.ui.actionbar.ActionBarHelper
import appbar.ActionBarConfig
import app.ui.fragments.BaseFragment
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.zenvalio.R
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.takeWrapperTaps
import com.zenvalio.features.webView.WebViewLauncher
import com.google.android.material.snackbar.Snackbar
import app.data.repository.DatabaseManager
import app.ui.binding.EditFormBinding
import app.dialog.CancelableProgressDialogFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.common.AnalyticsTracker
import app.common.StartupRunner
import app.signup.SignUpFragmentArgs
import app.signup.SignUpViewModel

internal class SignUpFragment : BaseFragment(true) {
    /**
     * Koin builds this view model with the navigation arguments as its parameter; despite the name
     * it holds the form state and receives the app bar configurator.
     */
    override val appBarProvider: SignUpViewModel by viewModel { parametersOf(navArgs) }

    val navArgs by navArgs<SignUpFragmentArgs>()

    private lateinit var binding: EditFormBinding

    /**
     * Tracks whether noteInput, which holds the password, shows plain text; only the avatarImage
     * listener changes it, and it is not saved across recreation.
     */
    private var passwordVisible = false


    /**
     * Kept so onEvent, onNotification and dismissLoadingDialog can close the dialog opened by
     * attemptSignUp; null when none is showing.
     */
    private var loadingDialog: DialogFragment? = null


    private lateinit var referrerClient: InstallReferrerClient
    /**
     * Filled asynchronously by the referrer callback; it stays null if the connection fails or if
     * attemptSignUp runs before the callback, and it is passed to submit as it is.
     */
    private var installReferrer: String? = null

    /**
     * Must run after populateFields, because it may disable the email field that populateFields
     * has just filled.
     */
    private fun restoreViewState(savedInstanceState: Bundle?) {
        // Prefill locking and focus apply only on first creation; the lock itself is reapplied from
        // view model state every time, since views do not restore enabled state or visibility.
        if (savedInstanceState == null) {
            // A prefilled email starts the email field (nameInput) locked; the flag is stored in
            // state so that it outlives recreation.
            if (appBarProvider.state.value?.email != null) {
                appBarProvider.updateState(areElementsDisabled = true)
            }

            // A social sign-up already supplies name and email, so focus goes to the password
            // field (noteInput); otherwise it goes to nameInput, the email field.
            val focusView = if (appBarProvider.state.value?.isSocialSignUp == true) binding.noteInput else binding.nameInput
            focusView.requestFocus()
        }
        if (appBarProvider.state.value?.areElementsDisabled == true) {
            // The parent of imageView is the unlock control shown beside the locked field; tapping
            // imageView hides it again.
            binding.nameInput.isEnabled = false
            (binding.imageView.parent as View).visibility = View.VISIBLE
        }
    }


    private fun setupListeners() {
        // Unlock flow: hides the control, clears the lock flag in state so a later recreation does
        // not relock, re-enables the email field and raises the keyboard on it.
        binding.imageView.setOnClickListener {
            (binding.imageView.parent as View).visibility = View.GONE
            appBarProvider.updateState(areElementsDisabled = false)
            binding.nameInput.isEnabled = true
            binding.nameInput.requestFocus()

            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.nameInput, InputMethodManager.SHOW_IMPLICIT)
        }

        // A null transformation shows the password as plain text, while a new
        // PasswordTransformationMethod masks it; the label and the icon tint (full or half alpha
        // colour) follow the same state.
        binding.avatarImage.setOnClickListener {
            if (!passwordVisible) {
                binding.noteInput.transformationMethod = null
                passwordVisible = true
                binding.root.findViewById<TextView>(R.id.edit_form_password_word).setText(R.string.sign_up_hide_password)
                binding.avatarImage.setColorFilter(
                    ContextCompat.getColor(requireActivity(), R.color.alpha),
                    PorterDuff.Mode.SRC_IN
                )
            } else {
                binding.noteInput.transformationMethod = PasswordTransformationMethod()
                passwordVisible = false
                binding.root.findViewById<TextView>(R.id.edit_form_password_word).setText(R.string.sign_up_show_password)
                binding.avatarImage.setColorFilter(
                    ContextCompat.getColor(requireActivity(), R.color.alpha_half),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        binding.imageView.takeWrapperTaps()
        binding.avatarImage.takeWrapperTaps()
        binding.submitButton.setOnClickListener {
            attemptSignUp()
        }
    }

    /**
     * The dialog is created first and then given its message and a positive button that only
     * dismisses it; any exception thrown while building or showing it is ignored.
     */
    private fun showAlertDialog(message: String, buttonText: String) {
        try {
            val builder = AlertDialog.Builder(requireContext())
            val dialog = builder.create()
            dialog.setMessage(message)
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            dialog.show()
        } catch (e: Exception) {
        }
    }

    private fun showMessageResource(stringResId: Int) {
        val error: String = getString(stringResId)
        showSnackbar(error, Snackbar.LENGTH_LONG)
    }

    /**
     * Uses requireContext, so it must run while the fragment is attached; the snackbar is anchored
     * to formLayout.
     */
    private fun showSnackbar(message: String, duration: Int) {
        val snack = SnackbarFactory.makeSnackbar(
            requireContext(),
            0,
            binding.formLayout,
            message,
            duration
        )
        snack.show()
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Only the four text inputs are checked; if none has focus the method returns without
        // touching the keyboard.
        val focusView = when {
            binding.emailInput.isFocused -> binding.emailInput
            binding.phoneInput.isFocused -> binding.phoneInput
            binding.nameInput.isFocused -> binding.nameInput
            binding.noteInput.isFocused -> binding.noteInput
            else -> return
        }
        imm.hideSoftInputFromWindow(focusView.windowToken, 0)
    }

    private fun setupToolbar() {

        // The title follows which social token the arguments carry, with facebookToken checked
        // before googleToken; with neither, the plain create-account title is used.
        val titleRes = when {
            navArgs.facebookToken != null -> R.string.action_facebook_create_account
            navArgs.googleToken != null -> R.string.action_google_create_account
            else -> R.string.action_create_new_account
        }

        val title = getString(titleRes)

        val config = ActionBarConfig(
            titleTextColor = R.color.white,
        )

        // The helper itself is handed over after the config has been applied to it
        appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.appBar.appBarLayout
            ).apply {
                applyActionBarConfig(
                    config = config,
                    title = title
                )
            }
        )
    }

    /**
     * The connection starts once per fragment instance and answers later through the listener.
     * Only an OK response reads the details, a RemoteException leaves installReferrer unset, and a
     * disconnection is ignored without reconnecting.
     */
    private fun startInstallReferrer() {
        referrerClient = InstallReferrerClient.newBuilder(requireContext()).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        val response: ReferrerDetails = referrerClient.installReferrer
                        installReferrer = response.installReferrer
                        val referrerUrl = installReferrer
                        "Install Referrer: $referrerUrl"
                    } catch (e: RemoteException) {
                    }
                }
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    /**
     * Called from onResume, so a screen_view event is logged every time the screen returns to the
     * foreground.
     */
    private fun trackScreenView() {
        get<AnalyticsTracker>().logEvent(
            "screen_view",
            mapOf("screen_name" to "signup", "screen_class" to "SignupActivity")
        )
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range, so that a tap opens the URL
     * in the in-app web view instead of through the URLSpan's own click handling. It also adds a
     * span whose draw state turns underlining off over that range.
     */
    private fun makeLinkClickable(strBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = strBuilder.getSpanStart(urlSpan)
        val end = strBuilder.getSpanEnd(urlSpan)
        // Start, end and flags are read before removeSpan, because they can no longer be looked up
        // for the span once it is removed.
        val flags = strBuilder.getSpanFlags(urlSpan)
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = WebViewLauncher(
                    mainActivity,
                    urlSpan.url
                )
                intent.openInWebView(WebViewLauncher.AdditionalWebViewData.createDefault())
            }
        }
        strBuilder.setSpan(clickableSpan, start, end, flags)
        strBuilder.removeSpan(urlSpan)
        strBuilder.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(tp: TextPaint) {
                tp.isUnderlineText = false
            }
        }, start, end, 0)
    }

    /**
     * The referrer connection and the back-press action are both set up here, once per instance,
     * and onDestroy undoes both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startInstallReferrer()

        mainActivity.addPendingAction(::onBackPressed)
    }

    private fun fetchAccountInfo() {
        // lifecycleScope cancels this work if the fragment is destroyed before the startup tasks
        // finish.
        lifecycleScope.launch {
            val startupRunner = get<StartupRunner>()

            startupRunner.runStartupTasks()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before every later step, since each reads it; populateFields has
        // to come before restoreViewState so that the lock applies over the prefilled text.
        binding = EditFormBinding.inflate(inflater)
        populateFields()
        restoreViewState(savedInstanceState)
        setupListeners()
        setupToolbar()
        return binding.root
    }

    /**
     * Copies the parsed HTML into a mutable builder so its spans can be swapped, converts every
     * URLSpan found, and then sets LinkMovementMethod, without which the ClickableSpans get no
     * taps.
     */
    private fun setLinkedHtml(text: TextView, rawText: String) {

        val sequence: Spanned = Html.fromHtml(rawText)

        val strBuilder = SpannableStringBuilder(sequence)
        val urls = strBuilder.getSpans(0, sequence.length, URLSpan::class.java)

        for (urlSpan in urls) {
            makeLinkClickable(strBuilder, urlSpan)
        }

        text.setText(strBuilder)
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun populateFields() {
        // Mapping kept by attemptSignUp too: emailInput holds the first name, phoneInput the last
        // name, nameInput the email and noteInput the password. When the state is null, each field
        // gets null text, which shows as empty.
        binding.apply {
            emailInput.setText(appBarProvider.state.value?.firstName)
            phoneInput.setText(appBarProvider.state.value?.lastName)
            nameInput.setText(appBarProvider.state.value?.email)
            noteInput.setText(appBarProvider.state.value?.password)
            checkboxSignupAgreementTextview.text = Html.fromHtml(resources.getString(R.string.link_eula_terms_privacy))
            setLinkedHtml(
                checkboxSignupAgreementTextview,
                resources.getString(R.string.link_eula_terms_privacy)
            )
        }
    }

    private fun showLoadingDialog() {
        // The reference is stored so that dismissLoadingDialog can close the dialog later; it is
        // shown on childFragmentManager, so this fragment owns it.
        loadingDialog = CancelableProgressDialogFragment.newInstance(
            -1,
            resources.getString(R.string.login_for_facebook),
            true
        )
        loadingDialog!!.show(childFragmentManager, "facebook_loading_dialog")
    }

    /**
     * Each value is trimmed and blank input becomes null, so validateFields needs only null checks
     * for missing fields: "  ab  " becomes "ab" and "   " becomes null. The keyboard is hidden
     * before any message appears.
     */
    private fun attemptSignUp() {
        hideKeyboard()
        val pass = binding.noteInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        val email = binding.nameInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        val firstName = binding.emailInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        val lastName = binding.phoneInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }

        val errorRes = validateFields(pass, email, firstName, lastName)
        if (errorRes != null) {
            showMessageResource(errorRes)
            return
        }

        // Opened before submit; onEvent closes it, as do the failing branches of onNotification.
        showLoadingDialog()

        // The values go into state first so that submit sees them, together with the referrer read
        // so far, which may still be null.
        appBarProvider.updateState(firstName, lastName, pass, email)
        appBarProvider.state.value?.submit(storage, installReferrer)
    }

    /**
     * Every event closes the progress dialog and shows its message in an alert, whatever the
     * requestType.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        dismissLoadingDialog()
        showAlertDialog(message, "OK")
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // Type 100 carries the created user: it is stored and a sign_up event is logged, and the
        // dialog is left open in that branch. Type 20 goes home only if the database already has a
        // current user. Every other type is ignored.
        when (requestType) {
            100 -> {
                val loggedInUser = metaData.getParcelable<UserInfo>("com.zenvalio.app.EXTRA_USER_INFO")
                if (loggedInUser != null) {
                    storage.updateUser(loggedInUser)
                    get<AnalyticsTracker>().logEvent("sign_up", emptyMap())
                } else {
                    dismissLoadingDialog()
                    showMessageResource(R.string.user_not_returned)
                }
            }
            20 -> {
                if (DatabaseManager.getInstance().currentUser != null) {
                    navigateToHome()
                } else {
                    dismissLoadingDialog()
                    showMessageResource(R.string.signup_failed)
                }
            }
            else -> {
            }
        }
    }

    /**
     * The current user is non-null here because the one caller, onNotification, checks it just
     * before calling; the menu, home and tour screens are opened in that order.
     */
    private fun navigateToHome() {
        navigator.openMainMenu()
        navigator.openHome()
        navigator.openTour(DatabaseManager.getInstance().currentUser!!)
    }

    /**
     * Checks run in a fixed order and the first failure wins. For example, filled names and email
     * with the password "abc1234" (7 characters) return password_error even if the checkbox is
     * unticked; with 8 characters, a ticked box and a network, the result is null.
     */
    private fun validateFields(
        pass: String?,
        email: String?,
        firstName: String?,
        lastName: String?
    ): Int? {
        if (firstName == null || lastName == null || email == null) {
            return R.string.complete_required_fields
        }
        if (pass == null || pass.length < 8) {
            return R.string.password_error
        }
        if (!binding.checkBox.isChecked) {
            return R.string.error_checkbox
        }
        if (!storage.isNetworkAvailable) {
            return R.string.error_working
        }
        return null
    }

    /**
     * If dismiss throws IllegalStateException, the exception is swallowed and the reference stays
     * set.
     */
    private fun dismissLoadingDialog() {
        try {
            loadingDialog?.dismiss()
            loadingDialog = null
        } catch (ise: IllegalStateException) {
        }
    }

    /**
     * Back navigation on this screen only runs the startup tasks; nothing else happens here.
     */
    private fun onBackPressed() {
        fetchAccountInfo()
    }

    companion object {

        @JvmField
        var facebookPermissions = listOf("public_profile", "email")
    }

    /**
     * Removes the back-press action and closes the referrer connection, both of which onCreate set
     * up.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainActivity.removePendingAction(::onBackPressed)
        referrerClient.endConnection()
    }

    override fun onPause() {
        super.onPause()
        // Cancels all storage work each time the screen is paused; onResume then clears the cache
        // before it tracks the view.
        storage.cancelAll()
    }

    override fun onResume() {
        super.onResume()
        storage.clearCache()
        trackScreenView()
    }

}
