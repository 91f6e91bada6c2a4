/*
 * Opens a URL built from baseUrl either in an external browser or in the app's own web view
 * screen. AdditionalWebViewData decides whether the page is authenticated and carries the web view
 * options. Both open methods pass baseUrl and that flag to WebViewUrlBuilder, which adds a token
 * parameter for authenticated pages.
 */
package com.zenvalio.features.webView

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.zenvalio.R
import app.navigation.MainNavigator
import app.navigation.ResultListener
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.ui.MainActivity

class WebViewLauncher(
    private val mainActivity: MainActivity,
    private val baseUrl: String,
) {

    class AdditionalWebViewData(
        val authenticated: Boolean = false,
        val title: String? = null,
        val withCheckmark: Boolean = false,
        val withBackReload: Boolean = false,
        val javascriptBackButton: Boolean = false,
        val backNavigationKey: ResultListener? = null,
    ) {
        /**
         * createDefault gives an unauthenticated instance with every option off. create always
         * sets authenticated to true and passes the other values through.
         */
        companion object AdditionalWebViewDataFactory {
            fun createDefault(): AdditionalWebViewData {
                return AdditionalWebViewData()
            }

            fun create(
                title: String? = null,
                withCheckmark: Boolean = false,
                withBackReload: Boolean = false,
                javascriptBackButton: Boolean = false,
                backNavigationKey: ResultListener? = null,
            ): AdditionalWebViewData {
                return AdditionalWebViewData(
                    true,
                    title,
                    withCheckmark,
                    withBackReload,
                    javascriptBackButton,
                    backNavigationKey
                )
            }
        }
    }

    /**
     * The browser receives the full Uri from buildUri. If no installed app handles ACTION_VIEW,
     * the exception is caught and a snackbar error is shown instead.
     */
    fun openInBrowser(
        messageDisplayer: SnackbarHelper,
        additionalWebViewData: AdditionalWebViewData = AdditionalWebViewData.createDefault(),
    ) {
        val uri: Uri = WebViewUrlBuilder(baseUrl, additionalWebViewData.authenticated).buildUri()
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            mainActivity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            messageDisplayer.showMessageRes(R.string.error_browser)
        }
    }

    /**
     * Only the listener's key string goes into the fragment arguments, while the listener itself
     * is passed to openWebView. If the activity has no current fragment wrapper, nothing is
     * opened.
     */
    fun openInWebView(additionalWebViewData: AdditionalWebViewData = AdditionalWebViewData.createDefault(),
    ) {
        val url =
            WebViewUrlBuilder(baseUrl, additionalWebViewData.authenticated).buildAnalyticsUrl()

        val fragmentArgs = WebViewFragmentArgs(
            url,
            additionalWebViewData.title,
            additionalWebViewData.withCheckmark,
            additionalWebViewData.withBackReload,
            additionalWebViewData.javascriptBackButton,
            additionalWebViewData.backNavigationKey?.key
        )

        val wrapper: MainNavigator? = mainActivity.getCurrentFragmentWrapper()
        wrapper?.openWebView(fragmentArgs, additionalWebViewData.authenticated, additionalWebViewData.backNavigationKey)
    }
}
