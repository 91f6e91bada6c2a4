/*
 * Builds the URLs that WebViewLauncher opens from a base URL, adding a user token as a query
 * parameter when the page is authenticated.
 */
package com.zenvalio.features.webView

import android.net.Uri
import app.data.repository.DatabaseManager

class WebViewUrlBuilder(private val url: String, private val authenticated: Boolean) {
    fun buildUri(): Uri {
        val parsed = Uri.parse(if (url.startsWith("http")) url else "https://$url")
        val builder = if (!authenticated) {
            parsed.buildUpon()
        } else {
            // Authenticated pages carry the current user's token.
            val token = DatabaseManager.getInstance().currentUser.webToken
            parsed.buildUpon()
                .appendQueryParameter("_wlac", token)
        }
        return builder.build()
    }

    /**
     * Unlike buildUri, this adds no scheme. An unauthenticated url is returned as given, and an
     * authenticated one gains the _aaac parameter taken from the stored access token.
     */
    fun buildAnalyticsUrl(): String {
        if (!authenticated) return url
        val parsed = Uri.parse(url)
        val analyticsId = DatabaseManager.getInstance().accessToken
        val builder = parsed.buildUpon()
            .appendQueryParameter("_aaac", analyticsId)
        return builder.build().toString()
    }
}
