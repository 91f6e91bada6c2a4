/*
 * Shows one web page inside the app's navigation. The URL, title and flags come from navigation
 * arguments; onCreateView builds a WebView, configures it, adds a JavaScript bridge named
 * "Android" and loads the URL with locale and view query parameters. Links the page follows pass
 * through shouldOverrideUrlLoading, which sends custom-scheme links to native screens, marker
 * fragments to a new web screen or to closing, and mailto links to an email app. The fragment pops
 * itself only through closeFragment, which first posts a fragment result. The toolbar arrow and
 * the system back press both call onBackButtonPressed, whose choice depends on pageLoaded, set by
 * onPageFinished.
 */
package com.zenvalio.features.webView

import app.ui.actionbar.ActionBarHelper
import app.ui.actionbar.showWordBesideIcon
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.MailTo
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showErrorText
import com.zenvalio.core.util.showMessage
import app.ui.binding.ProgressBinding
import app.ui.fragments.BaseFragment
import app.liststate.ListStateViewModel
import app.navigation.MainNavigator
import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import app.maps.model.PlaceModel
import app.data.repository.DatabaseManager
import java.util.Locale
import toolbar.Polyline

/**
 * Open so that a subclass can supply its own menuProvider, the only open member.
 */
open class WebViewFragment : BaseFragment(true) {

    /**
     * Comes from a fragment-scoped viewModels() instance, so this app bar state belongs to this
     * fragment and not to the activity.
     */
    override val appBarProvider: ListStateViewModel
        get() = sharedViewModelLazy

    /**
     * Set in onCreateView only after the WebView exists; it is read again by
     * shouldOverrideUrlLoading and isHomeHostLoaded, and neither can run before it is set.
     */
    private lateinit var url: String
    @Volatile
    private var loadedHost: String? = null
    /**
     * Becomes true at the first onPageFinished and is never reset. Until then, back closes the
     * screen at once.
     */
    private var pageLoaded = false
    /**
     * Stays null when WebView construction fails, which is why every use goes through a safe call.
     */
    var webView: WebView? = null
        private set
    /**
     * Holds the page's pending file request from onShowFileChooser until fileChooserLauncher
     * answers it. It is cleared after each answer.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private val viewModelLazy: WebViewFragmentArgs by navArgs()
    /**
     * Lets onResume skip the reload on the first resume, so the page loaded in onCreateView is not
     * loaded twice.
     */
    private var firstResume = true
    private val sharedViewModelLazy: ListStateViewModel by viewModels()

    lateinit var binding: ProgressBinding

    open val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            // The checkmark menu is inflated only when the withCheckmark argument is set.
            if (isMenuVisible) {
                menuInflater.inflate(R.menu.webview_tag_menu, menu)
                // Passes onMenuItemSelected as the handler, so the word and the icon lead to the
                // same branch below.
                menu.findItem(R.id.menuWebViewCheckmark).showWordBesideIcon(::onMenuItemSelected)
            }
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.menuWebViewCheckmark -> {
                    // Without a validated network the page's submit is not run, and a generic
                    // error is shown instead.
                    if (isOffline) {
                        coreUtil.showGenericError()
                    } else {
                        // Calls a function that the loaded page defines. The null callback ignores
                        // its return value.
                        webView?.evaluateJavascript(
                            "submitAndClose();",
                            null
                        )
                    }
                }
            }
            // Returns false for every item, including the one handled above.
            return false
        }
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED.
     */
    val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val callback = fileCallback ?: return@registerForActivityResult
            val intent = result.data
            // parseResult turns the returned intent into the Uri array the page receives; it can
            // be null when the intent carries no data.
            val results = WebChromeClient.FileChooserParams.parseResult(result.resultCode, intent)
            callback.onReceiveValue(results)
            fileCallback = null
        } else {
            // A cancelled or failed pick still answers the page with null, so WebView can open a
            // chooser again later.
            fileCallback?.onReceiveValue(null)
            fileCallback = null
        }
    }

    /**
     * Always enabled. It is added with viewLifecycleOwner, so it stops handling back once the view
     * is destroyed.
     */
    private val backCallback = object : OnBackPressedCallback(
        // True if back press should be handled by this callback
        true
    ) {
        override fun handleOnBackPressed() {
            onBackButtonPressed()
        }
    }

    private val viewModel: WebViewFragmentArgs
        get() = viewModelLazy
    /**
     * Reads the javascriptBackButton argument; when true, back presses on a loaded page go to the
     * page's script.
     */
    private val isSignedIn: Boolean
        get() = viewModel.javascriptBackButton
    private val isReloadRequired: Boolean
        get() = viewModel.withBackReload
    @get:JvmName("isCheckmarkMenuVisible")
    private val isMenuVisible: Boolean
        get() = viewModel.withCheckmark
    /**
     * Counts as offline when there is no active network, no capabilities, or the network lacks
     * INTERNET or VALIDATED. For example, Wi-Fi behind a sign-in portal has INTERNET but not
     * VALIDATED, so it is offline here.
     */
    private val isOffline: Boolean
        get() {
            val connectivityManager = requireContext().getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager

            val network = connectivityManager.activeNetwork
                ?: return true

            val capabilities = connectivityManager.getNetworkCapabilities(network)
                ?: return true

            return !(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
        }

    /**
     * The WebView constructor can throw. In that case the progress bar is hidden, a generic
     * message is shown and webView stays null, which onCreateView checks right after this call.
     */
    private fun createWebView() {
        val view: WebView
        try {
            view = WebView(requireActivity())
        } catch (e: Exception) {
            binding.progressBar.setVisible(false)
            showMessage(
                coreUtil,
                R.string.message_error_generic_HtmlEscaped
            )
            return
        }

        val userAgent = view.settings.userAgentString
        val pinfo = requireContext().packageManager.getPackageInfo(
            requireContext().packageName, 0
        )
        view.settings.userAgentString = userAgent + " ZenvaLioApp/" + pinfo.versionName
        // emptyContainer is made VISIBLE in onPageFinished once a page finishes.
        binding.emptyContainer.addView(view)
        webView = view
    }

    /**
     * Compares the host of the last page that started with the host of url, ignoring case.
     * "A.test" matches "a.test". Before any page has started, the result is false.
     */
    private fun isHomeHostLoaded(): Boolean {
        val host = loadedHost ?: return false
        return host.equals(Uri.parse(url).host, ignoreCase = true)
    }

    /**
     * Before any page finishes, back closes at once. Afterwards, the page's backButtonPressed()
     * runs when javascriptBackButton is set; otherwise a history entry leads to the confirm
     * dialog, and with no history the screen closes.
     */
    private fun onBackButtonPressed() {
        if (pageLoaded) {
            if (isSignedIn) {
                webView?.evaluateJavascript(
                    "backButtonPressed();",
                    null
                )
                return
            } else if (webView?.canGoBack() == true) {
                showBackConfirmDialog()
                return
            }
        }
        closeFragment()
    }

    /**
     * History is checked again inside the button handler because it can change while the dialog is
     * open. Cancel only dismisses.
     */
    private fun showBackConfirmDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.message_editing_discard))
            .setPositiveButton(
                getString(R.string.action_discard)
            ) { _: DialogInterface?, _: Int ->
                if (webView?.canGoBack() == true) {
                    webView?.goBack()
                } else {
                    closeFragment()
                }
            }
            .setNegativeButton(
                getString(R.string.action_cancel)
            ) { _: DialogInterface?, _: Int -> }
            .show()
    }

    /**
     * Every close posts under REQUEST_KEY, and also under backNavigationKey when the arguments
     * name one. Both results carry the same value, which is null for a close without a value,
     * before the back stack pops.
     */
    private fun closeFragment(result: String? = null) {
        setFragmentResult(
            REQUEST_KEY,
            bundleOf("result" to result)
        )
        viewModel.backNavigationKey?.let { requestKey ->
            setFragmentResult(
                requestKey,
                bundleOf("result" to result)
            )
        }
        navigator.popBackStack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fragment on the back stack can create its view again; the old WebView is destroyed
        // first so that webView never points at a detached view.
        webView?.destroy()
        webView = null
        binding = ProgressBinding.inflate(inflater, container, false)
        val appBarConfigurator = appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.headerInclude.toolbar
            )
        )
        // Sets the toolbar icon and the title argument; the icon's click takes the same path as
        // the system back press.
        appBarConfigurator.applyConfigDefaults(
            Polyline(R.drawable.ic_back_24),
            title = viewModel.title
        ) { onBackButtonPressed() }
        // Tied to viewLifecycleOwner, so the menu goes away with each view.
        appBarConfigurator.addMenuProvider(
            menuProvider,
            viewLifecycleOwner
        )
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, backCallback
        )
        createWebView()
        // If creation failed, the layout is returned with no bridge, clients or load, and the
        // lifecycle methods find webView null.
        if (webView == null) {
            return binding.root
        }
        url = viewModel.url
        // Add java script bridge to the current page
        webView?.addJavascriptInterface(
            object {
                @JavascriptInterface
                fun closeWithResult(result: String?) {
                    this@WebViewFragment
                        .closeFragment(result)
                }

                @JavascriptInterface
                fun refreshAppUser() {
                    // Copies DatabaseManager's current user into storage.
                    storage.updateUser(
                        DatabaseManager.getInstance().currentUser
                    )
                }

                @JavascriptInterface
                fun updateAppApiToken(token: String?) {
                    // A token is accepted only when it is non-null and the last page started on
                    // the same host as url, so pages on other hosts cannot replace the access
                    // token.
                    if (token != null && isHomeHostLoaded()) {
                        DatabaseManager.getInstance().accessToken = token
                    }
                }
            },
            "Android"
        )

        // Add an empty view while offline
        if (isOffline) {
            // Offline at start shows the no-connection footer and hides the progress bar, but the
            // load below is still attempted.
            binding.footerNoConnection.setVisible(true)
            binding.progressBar.setVisible(false)
        }

        // Removes the marker fragments that made the previous screen open this one, so they don't
        // stay in the loaded address. For example, ".../trips#appModal" becomes ".../trips".
        url = TextUtils.replace(url, arrayOf("#appModal"), arrayOf("")).toString()
        url = TextUtils.replace(url, arrayOf("#appStack"), arrayOf("")).toString()
        // add parameters
        val homeUri = Uri.parse(url).buildUpon()
            .appendQueryParameter("hl", Locale.getDefault().toString())
            .build()
            .buildUpon()
            .appendQueryParameter("_view", "app")
            .build()
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.userAgentString = "ZenvaLioApp/9.0.2 (Android, WebView)"
        webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowContentAccess = true
        webView?.settings?.mediaPlaybackRequiresUserGesture = false
        webView?.settings?.domStorageEnabled = true
        // WebView calls onCreateWindow below only when multiple windows are supported.
        webView?.settings?.setSupportMultipleWindows(true)
        webView?.settings?.useWideViewPort = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onCreateWindow(
                view: WebView, isDialog: Boolean, isUserGesture: Boolean,
                resultMsg: Message
            ): Boolean {
                // Only an anchor with a URL opens anything: that URL goes to an outside app
                // through ACTION_VIEW, and resultMsg is sent without a new WebView. Any other
                // request returns false, and no window is created.
                val result = view.hitTestResult

                // Try to retrieve the url
                val data = result.extra
                if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                    && data != null
                ) {
                    val newWindowIntent = Intent(
                        Intent.ACTION_VIEW, Uri.parse(data)
                    )
                    view.context.startActivity(newWindowIntent)
                    resultMsg.sendToTarget()
                    return true
                }
                return false
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                val acceptTypes = fileChooserParams.acceptTypes.filter { !it.isNullOrEmpty() }
                // Replaces any earlier callback; fileChooserLauncher answers and clears it.
                fileCallback = filePathCallback
                val i = Intent(Intent.ACTION_GET_CONTENT)
                i.addCategory(Intent.CATEGORY_OPENABLE)
                // One type is set as it is; several go in EXTRA_MIME_TYPES under */*.
                i.type = if (acceptTypes.size == 1) acceptTypes[0] else "*/*"
                if (acceptTypes.size > 1) i.putExtra(Intent.EXTRA_MIME_TYPES, acceptTypes.toTypedArray())
                fileChooserLauncher.launch(
                    Intent.createChooser(
                        i,
                        "File Chooser"
                    )
                )
                // Returning true commits to calling filePathCallback, which fileChooserLauncher
                // does for both a pick and a cancel.
                return true
            }
        }
        webView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // Runs for every main-frame navigation, so loadedHost follows redirects and link
                // clicks.
                loadedHost = Uri.parse(url).host
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String) {
                pageLoaded = true
                binding.progressBar.visibility = View.GONE
                // A page whose address ends in "#closeWebview" closes the screen as soon as it
                // finishes.
                if (url.endsWith("#closeWebview")) {
                    closeFragment()
                    return
                }
                // The page's own title is used only when the arguments give none.
                if (viewModel.title.isNullOrEmpty()) {
                    appBarProvider.appBarConfigurator?.setTitle(
                        view.title
                    )
                }
                binding.emptyContainer.visibility = View.VISIBLE
            }

            override fun onReceivedError(
                view: WebView, request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Errors from images, scripts and frames are ignored; only a failed main page
                // changes the screen.
                if (!request.isForMainFrame) return
                binding.progressBar.visibility = View.GONE
                // Lookup, timeout and connect failures show the offline text. Any other code shows
                // WebView's own description.
                val message = when (error.errorCode) {
                    WebViewClient.ERROR_HOST_LOOKUP,
                    WebViewClient.ERROR_TIMEOUT,
                    WebViewClient.ERROR_CONNECT ->
                        getString(R.string.message_error_offline_HtmlEscaped)
                    else -> error.description.toString()
                }
                showErrorText(
                    coreUtil,
                    message
                )
                // The WebView is hidden, and onResume shows it again when it reloads. The footer
                // appears only when the device is also offline.
                webView?.setVisible(false)
                if (isOffline) {
                    binding.footerNoConnection.visibility = View.VISIBLE
                }
            }

            // Checks run in order: no scheme loads normally; the custom scheme opens a native
            // screen; "#closeWebview" closes but returns false, so WebView still loads it; a
            // marker fragment opens a new web screen; mailto goes to an email app.
            override fun shouldOverrideUrlLoading(view: WebView, linkUrl: String): Boolean {
                val data = Uri.parse(linkUrl)
                if (data.scheme == null) {
                    return false
                }
                if (TextUtils.equals(data.scheme, "zenvalio")) {
                    openAppLink(navigator, data)
                    return true
                }
                if (linkUrl.endsWith("#closeWebview")) {
                    closeFragment()
                    return false
                }
                if (linkUrl.contains("#appModal") || linkUrl.contains("#appStack")) {
                    // The new screen gets this screen's withBackReload flag, and its isMenuVisible
                    // parameter gets this screen's javascriptBackButton flag.
                    navigator.openWebView(
                        url = linkUrl,
                        isWithBackReload = isReloadRequired,
                        isMenuVisible = isSignedIn
                    )
                    return true
                }
                if (data.host + data.path != homeUri.host + homeUri.path
                    && linkUrl != "https://zenvalio.com/account/picture/delete"
                    && linkUrl != "https://zenvalio.com/account/email/resend-confirmation"
                    && !linkUrl.startsWith(
                        "https://zenvalio.com/account/trips/archive?map_secret="
                    )
                    && !linkUrl.startsWith("https://support.zenvalio.com/hc/")
                    && !linkUrl.contains("_aaac=")
                    && data.scheme == "mailto"
                ) {
                    val mailTo = MailTo.parse(linkUrl)
                    val emailIntent = createEmailIntent(
                        email = mailTo.to, subject = mailTo.subject, text = mailTo.body,
                        cc = mailTo.cc
                    )
                    try {
                        activity!!.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        // With no email app installed, a message is shown and the page still
                        // reloads below.
                        showMessage(coreUtil, R.string.error_main_no_activity_found)
                    }
                    view.reload()
                    return true
                }
                return false
            }

            // Only non-null parts become extras. The "message/rfc822" type limits the chooser to
            // apps that handle email.
            private fun createEmailIntent(
                email: String?,
                subject: String?,
                text: String?,
                cc: String?
            ): Intent {
                val intent = Intent(Intent.ACTION_SEND)
                if (email != null) intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text)
                if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                if (cc != null) intent.putExtra(Intent.EXTRA_CC, arrayOf(cc))
                intent.type = "message/rfc822"
                return intent
            }
        }
        webView?.loadUrl(homeUri.toString())
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without binding, no view was ever created, so there is no WebView to tear down.
        if (this::binding.isInitialized) {
            webView?.removeAllViews()
            webView?.destroy()
        }
        // Removes the menu provider from the fragment-scoped configurator when the fragment itself
        // is destroyed.
        appBarProvider.appBarConfigurator?.removeMenuProvider(menuProvider)
    }

    override fun onPause() {
        super.onPause()
        if (!this::binding.isInitialized) {
            return
        }
        // Lets WebView pause its processing while the fragment is not in the foreground.
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (!this::binding.isInitialized) {
            return
        }
        webView?.onResume()
        // With withBackReload set, each return to this screen after the first resume reloads the
        // page and shows a WebView hidden by an earlier error, for example after a screen opened
        // through "#appStack" closes.
        if (!firstResume && isReloadRequired) {
            webView?.reload()
            webView?.setVisible(true)
        }
        firstResume = false
    }

    companion object {

        /**
         * A fixed key, so one listener receives the result of every close of this screen.
         */
        const val REQUEST_KEY = "WebViewFragment_REQUEST_KEY"

        /**
         * Opens the screen a `zenvalio://` link names: footprint, user, trip or place. The app's web
         * pages link with it, and so do links opened from outside the app (notify.DeepLinkHandler).
         */
        fun openAppLink(navigator: MainNavigator, data: Uri) {
            // Hosts other than the four below, or a place link without a name, do nothing.
            if (TextUtils.equals(data.host, "footprint")) {
                navigator.openFootprint(
                    Footprint().apply {
                        localId = data.getQueryParameter("id")
                    },
                    UserInfo().apply {
                        id = data.getQueryParameter("user")
                    },
                    null
                )
            } else if (TextUtils.equals(data.host, "user")) {
                navigator.openUser(
                    UserInfo().apply {
                        id = data.getQueryParameter("id")
                        name = data.getQueryParameter("name")
                    },
                    null
                )
            } else if (TextUtils.equals(data.host, "trip")) {
                navigator.openTripMain(
                    UserInfo().apply {
                        id = data.getQueryParameter("user")
                    },
                    Map().apply {
                        id = data.getQueryParameter("id")
                    }
                )
            } else if (TextUtils.equals(data.host, "place") &&
                data.getQueryParameter("name") != null
            ) {
                // Missing, empty or non-numeric bounds become 0.0: north="48.2" gives 48.2, while
                // "" and "abc" both give 0.0.
                val boundsNorth =
                    data.getQueryParameter("north")?.ifEmpty { "0" }?.toDoubleOrNull() ?: 0.0
                val boundsEast =
                    data.getQueryParameter("east")?.ifEmpty { "0" }?.toDoubleOrNull() ?: 0.0
                val boundsSouth =
                    data.getQueryParameter("south")?.ifEmpty { "0" }?.toDoubleOrNull() ?: 0.0
                val boundsWest =
                    data.getQueryParameter("west")?.ifEmpty { "0" }?.toDoubleOrNull() ?: 0.0
                // The box is built from the north-east and south-west corners.
                navigator.openPlace(
                    PlaceModel(
                        name = data.getQueryParameter("name"),
                        boundingBox = BoundingBoxModel(
                            LatLngModel(boundsNorth, boundsEast),
                            LatLngModel(boundsSouth, boundsWest)
                        )
                    )
                )
            }
        }
    }
}
