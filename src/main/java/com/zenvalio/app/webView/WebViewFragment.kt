/*
 * Hosts a web page inside an app screen and bridges it to native navigation, file picking, email
 * and the app bar. onCreateView strips the "#appModal" and "#appStack" markers from the argument
 * URL, adds query parameters, installs the JavaScript bridge and the WebView clients, and loads
 * the page. Link clicks go through shouldOverrideUrlLoading, which turns "zenvalio" links into
 * native screens, opens marked links in a new web view screen and hands mailto links to an email
 * app. Every exit that returns a value goes through deliverResult, which publishes a fragment
 * result and then navigates back. The file chooser spans two calls: onShowFileChooser stores the
 * page's callback, and the launcher result answers it and clears it.
 */
package com.zenvalio.app.webView

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.MailTo
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Bundle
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
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.setVisible
import com.zenvalio.view.AppBarOwner
import com.zenvalio.view.AppBarViewModel
import databinding.FragmentWebViewBinding
import geo.Coordinate
import geo.CoordinateBounds
import geo.Place
import java.util.Locale

class WebViewFragment : BaseFragment(true) {
    companion object {
        private fun onFileChooserResult(this0: WebViewFragment, result: ActivityResult) {
            // Any other result code answers the stored callback with null and clears it.
            if (result.resultCode == Activity.RESULT_OK) {
                // With RESULT_OK and no stored callback there is nobody to answer, so the result
                // is dropped.
                if (null == this0.filePathCallback) {
                    return
                }
                // parseResult turns the returned intent into the Uri array the page expects; it
                // can be null, and the page still gets that value.
                val results = FileChooserParams.parseResult(result.resultCode, result.data)
                this0.filePathCallback!!.onReceiveValue(results)
                this0.filePathCallback = null
            } else {
                this0.filePathCallback?.onReceiveValue(null)
                this0.filePathCallback = null
            }
        }

        private fun handleBackPress(
            fragment: WebViewFragment,
            binding: FragmentWebViewBinding,
            callback: OnBackPressedCallback
        ) {
            // Back has three outcomes in order: the page's own "backButtonPressed()" hook (only
            // once a page has finished loading), then WebView history, and when there is no
            // history the screen closes with a null result.
            if (fragment.isBackEnabled() && fragment.pageLoaded) {
                binding.webView.evaluateJavascript("backButtonPressed();", null)
            } else if (binding.webView.canGoBack()) {
                binding.webView.goBack()
            } else {
                fragment.deliverResult(null)
            }
        }
    }

    // View
    private lateinit var binding: FragmentWebViewBinding

    // Args
    private lateinit var url: String

    // State
    private var pageLoaded: Boolean = false
    private var firstResume = true
    /**
     * Set in onShowFileChooser and answered in onFileChooserResult; holds at most one pending
     * request from the page.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Args
    private val args by navArgs<WebViewFragmentArgs>()

    private fun isBackEnabled() = args.isBackEnabled

    private fun isCloseOnSubmit() = args.isCloseOnSubmit

    private fun shouldShowMenu() = args.showMenu

    // View model
    override val viewModel: AppBarViewModel by viewModels()

    // Launchers
    val fileChooserLauncher = registerForActivityResult(StartActivityForResult()) { result ->
        onFileChooserResult(this, result)
    }

    /**
     * Counts as offline when there is no active network, when its capabilities are unknown, or
     * when it lacks either the INTERNET or the VALIDATED capability.
     */
    private fun isOffline(): Boolean {
        val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Test for Internet connection.
        val network = cm.activeNetwork ?: return true
        val nc = cm.getNetworkCapabilities(network) ?: return true
        return !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) or
                !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    // Hands the result to the caller and leaves the screen.
    private fun deliverResult(result: Any?) {
        // The result is set before navigating back so the listener for this key receives it when
        // the caller comes back; the value is null or the string from the page.
        setFragmentResult(
            "WebViewFragment_REQUEST_KEY", bundleOf(
                "result" to result
            )
        )
        navigationService.navigateBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view can be recreated while the fragment lives on, so the old WebView is destroyed
        // before a new binding replaces it.
        if (this::binding.isInitialized) {
            binding.webView.destroy()
        }
        binding = FragmentWebViewBinding.inflate(inflater, container, false)
        url = args.url
        val that = this

        // Lets the page's JavaScript close this screen with a result.
        binding.webView.addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun closeWithResult(result: String) {
                // JavascriptInterface methods run off the main thread, so the work is posted to
                // the UI thread, where WebView.url may be read.
                that.binding.webView.post {
                    val pageUrl = that.binding.webView.url ?: return@post
                    // Only a page on the same host as the start URL may close the screen; after
                    // navigating to another host the call is ignored.
                    if (TextUtils.equals(Uri.parse(pageUrl).host, Uri.parse(that.url).host)) {
                        that.deliverResult(result)
                    }
                }
            }
        }, "Android")

        // Set up the app bar
        AppBarOwner.attach(
            viewModel,
            AppBarConfigurator(mainActivity, binding.appBar.appBarLayout)
        ).apply {
            // Configure the toolbar
            configure(title = args.title)

            // Set up the menu
            addMenuProvider(menuProvider, viewLifecycleOwner)
        }

        // Only shows the offline footer; the page load below is still attempted.
        if(isOffline()) {
            binding.footerNoConnection.setVisible(visible = true)
            binding.progressBar.setVisible(visible = false)
        }

        // The markers only tell shouldOverrideUrlLoading to open a new screen, so they are removed
        // before loading.
        url = TextUtils.replace(url, arrayOf("#appModal"), arrayOf<CharSequence>("")).toString()
        url = TextUtils.replace(url, arrayOf("#appStack"), arrayOf<CharSequence>("")).toString()
        val startUri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("hl", Locale.getDefault().toString())
                .build()
                .buildUpon()
                .appendQueryParameter("_view", "app")
                .build()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.userAgentString = "android"
        binding.webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.allowContentAccess = true
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Empty or null accept types are skipped, so typeList holds only real MIME types.
                val acceptTypes = fileChooserParams.acceptTypes
                val acceptTypesStr = StringBuilder()
                for (type in acceptTypes) {
                    if (null == type || type.isEmpty()) {
                        continue
                    }
                    acceptTypesStr.append(type).append(";")
                }
                val typeList = acceptTypesStr.split(";").filter { it.isNotEmpty() }
                var mimeTypes = if (typeList.size == 1) typeList[0] else "*/*"
                // Kept so the launcher result can answer the page. It is cleared once the
                // launcher result has been delivered.
                this@WebViewFragment.filePathCallback = filePathCallback
                var i = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    `setType`(mimeTypes.toString())
                    if (typeList.size > 1) {
                        putExtra(Intent.EXTRA_MIME_TYPES, typeList.toTypedArray())
                    }
                }
                this@WebViewFragment.fileChooserLauncher.launch(Intent.createChooser(i, "File Chooser"))
                // Returning true tells the WebView that the app will answer filePathCallback,
                // which onFileChooserResult does.
                return true
            }
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                pageLoaded = true
                binding.progressBar.visibility = View.GONE
                // A page whose URL ends in "#closeWebview" closes the screen with a null result
                // instead of being shown.
                if (url.endsWith("#closeWebview")) {
                    this@WebViewFragment.deliverResult(null)
                    return
                }
                // The page title is used when the argument title is null or empty, because the
                // comparison with false is true in both cases.
                if((args.title?.isEmpty() != false)) {
                    viewModel.appBarConfigurator?.setTitle(view.title)
                }
                binding.webView.visibility = View.VISIBLE
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Errors for images, scripts and other subresources are ignored; only a failed
                // main page stops the progress bar and shows a message.
                if (!request.isForMainFrame) return
                binding.progressBar.visibility = View.GONE
                messageDisplayer.showMessage(error.description.toString())
                if (isOffline()) {
                    binding.footerNoConnection.visibility = View.VISIBLE
                }
            }

            // Only the non-null parts are added. Address and CC are wrapped in one-element arrays,
            // the form these extras take, and the "message/rfc822" type narrows the chooser to
            // email apps.
            private fun buildEmailIntent(email: String?, subject: String?, body: String?, cc: String?): Intent {
                val result = Intent(Intent.ACTION_SEND)

                if (email != null) {
                    result.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
                }
                if (body != null) {
                    result.putExtra(Intent.EXTRA_TEXT, body)
                }
                if (subject != null) {
                    result.putExtra(Intent.EXTRA_SUBJECT, subject)
                }
                if (cc != null) {
                    result.putExtra(Intent.EXTRA_CC, arrayOf(cc))
                }

                result.`type` = "message/rfc822"

                return result
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                linkUrl: String
            ): Boolean {
                val url = Uri.parse(linkUrl)
                // A link without a scheme is left to the WebView.
                val scheme = url.scheme ?: return false

                // App deep link
                if (TextUtils.equals(scheme, "zenvalio")) {
                    // Each known host maps its query parameters to one native screen. Parameters
                    // missing from the link reach those screens as null.
                    if (TextUtils.equals(url.getHost(), "footprint")) {
                        val id = url.getQueryParameter("id")
                        navigationService.showFootprint(
                            Footprint().apply { this.id = id },
                            UserInfo().apply { userId = url.getQueryParameter("user") }
                        )
                    } else if (TextUtils.equals(url.getHost(), "user")) {
                        val userInfo = UserInfo()
                        userInfo.userId = url.getQueryParameter("id")
                        userInfo.userName = url.getQueryParameter("name")
                        navigationService.showUser(userInfo)
                    } else if (TextUtils.equals(url.getHost(), "trip")) {
                        val id = url.getQueryParameter("id")
                        navigationService.showTrip(
                            UserInfo().apply { userId = url.getQueryParameter("user") },
                            Map().apply { this.id = id }
                        )
                    } else if (TextUtils.equals(url.getHost(), "place")) {
                        val name = url.getQueryParameter("name")

                        // A place link without a name opens nothing, but the link is still
                        // consumed by the return true below.
                        if (name != null) {
                            val box: CoordinateBounds
                            val north = url.getQueryParameter("north")
                            val east = url.getQueryParameter("east")
                            val south = url.getQueryParameter("south")
                            val west = url.getQueryParameter("west")
                            // A missing, empty or non-numeric bound becomes 0.0, e.g. north=10 and
                            // east=20 alone give corners (10, 20) and (0, 0).
                            val corner1 = Coordinate(
                                (if (!north.isNullOrEmpty()) north.toDoubleOrNull() ?: 0.0 else 0.0),
                                (if (!east.isNullOrEmpty()) east.toDoubleOrNull() ?: 0.0 else 0.0)
                            )
                            val corner2 = Coordinate(
                                (if (!south.isNullOrEmpty()) south.toDoubleOrNull() ?: 0.0 else 0.0),
                                (if (!west.isNullOrEmpty()) west.toDoubleOrNull() ?: 0.0 else 0.0)
                            )
                            box = CoordinateBounds(corner1, corner2)
                            navigationService.showPlace(Place(name, box))
                        }
                    }
                    // Every "zenvalio" link is consumed, including unknown hosts, so the WebView
                    // never tries to load it.
                    return true
                }

                // If this is a special internal URL
                if (linkUrl.endsWith("#closeWebview")) {
                    this@WebViewFragment.deliverResult(null)
                    // Returning false lets the WebView go on loading the link after the result has
                    // been delivered.
                    return false
                }

                if (linkUrl.contains("#appModal") || linkUrl.contains("#appStack")) {
                    // Marked links open in a new web view screen with the same back and
                    // close-on-submit behaviour; the new screen strips the marker again.
                    navigationService.openWebView(linkUrl, isCloseOnSubmit = isCloseOnSubmit(), isBackEnabled = isBackEnabled())
                    return true
                }

                // Compare host and path only
                val justUrl = "${url.getHost()}${url.getPath()}"
                // Comparing host and path ignores query and fragment. A mailto link has no host or
                // path, so its string ("nullnull") never matches the start page's.
                val justStartUrl = "${startUri.getHost()}${startUri.getPath()}"
                // Only mailto links that are not the start page and not one of the listed account
                // or support URLs are sent to an email app; everything else falls through to
                // normal loading.
                if (justUrl != justStartUrl
                        && linkUrl != "https://tripsite.example/account/picture/delete"
                        && linkUrl != "https://tripsite.example/account/email/resend-confirmation"
                        && !linkUrl.startsWith(
                    "https://tripsite.example/account/trips/archive?map_secret="
                )
                        && !linkUrl.startsWith("https://support.tripsite.example/hc/")
                        && !linkUrl.contains("_aaac=")
                        && url.getScheme() == "mailto"
                ) {
                    // Start an intent to handle the MailTo URL
                    val mailTo = MailTo.parse(linkUrl)
                    val i = buildEmailIntent(
                        mailTo.getTo(),
                        mailTo.getSubject(),
                        mailTo.getBody(),
                        mailTo.getCc()
                    )
                    // After handing the message to another app the page is reloaded, and returning
                    // true keeps the WebView from loading the mailto link itself.
                    activity!!.startActivity(i)
                    view.reload()
                    return true
                }
                return false
            }
        }
        binding.webView.loadUrl(startUri.toString())
        // Set up the back press procedure
        mainActivity.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            handleBackPress(this@WebViewFragment, binding, this)
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        if (this::binding.isInitialized) {
            // The binding can outlive the view, so the WebView is destroyed here once the fragment
            // itself goes away.
            binding.webView.destroy()
        }
        viewModel.appBarConfigurator?.removeMenuProvider(menuProvider)
    }

    override fun onPause() {
        super.onPause()

        if (this::binding.isInitialized) {
            // Pauses the WebView's own processing while the screen is not in the foreground.
            binding.webView.onPause()
        }
    }

    // Reloads the page when returning to this screen
    override fun onResume() {
        super.onResume()

        if (this::binding.isInitialized) {
            binding.webView.onResume()
            // The first resume directly follows onCreateView and its loadUrl, so only later
            // resumes may reload, and only for close-on-submit screens.
            if (!this.firstResume) {
                if (isCloseOnSubmit()) binding.webView.reload()
            }
            this.firstResume = false
        }
    }

    private val menuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            // Without the showMenu argument no "done" item is shown, so action_done can only be
            // selected when it is set.
            if (shouldShowMenu()) {
                menuInflater.inflate(R.menu.headerbar_menu_done, menu)
            }
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                android.R.id.home -> {
                    // Mirrors handleBackPress, but when neither the page hook nor history applies
                    // it returns false so the default up handling runs instead of closing with a
                    // result.
                    if (isBackEnabled() && pageLoaded) {
                        binding.webView.evaluateJavascript("backButtonPressed();", null)
                        return true
                    }
                    else if (binding.webView.canGoBack()) {
                        binding.webView.goBack()
                        return true
                    }

                    return false
                }
                R.id.action_done -> {
                    // Offline, the page is not asked to submit; otherwise the page's
                    // "submitAndClose()" is expected to finish the flow, for example through
                    // closeWithResult.
                    if(isOffline()) {
                        messageDisplayer.showNoConnectionMessage()
                    }
                    else {
                        binding.webView.evaluateJavascript("submitAndClose();", null)
                    }
                }
            }
            // Both "done" branches also end here, so selecting that item always reports false.
            return false
        }
    }

}
