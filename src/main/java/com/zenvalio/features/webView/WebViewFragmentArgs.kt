/*
 * Carries the web view screen's arguments through a Bundle. toBundle writes each field with its
 * own name as the key, and fromBundle reads those same keys back into a new instance.
 */
package com.zenvalio.features.webView

import android.os.Bundle
import androidx.navigation.NavArgs

data class WebViewFragmentArgs(
    val url: String,
    val title: String?,
    val withCheckmark: Boolean,
    val withBackReload: Boolean,
    val javascriptBackButton: Boolean,
    val backNavigationKey: String?,
) : NavArgs {
    /**
     * A null title or backNavigationKey is still written under its key, so that key is present
     * when the bundle is read back.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("url", this.url)
        result.putString("title", this.title)
        result.putBoolean("withCheckmark", this.withCheckmark)
        result.putBoolean("withBackReload", this.withBackReload)
        result.putBoolean("javascriptBackButton", this.javascriptBackButton)
        result.putString("backNavigationKey", this.backNavigationKey)
        return result
    }

    companion object {
        /**
         * url is the only required key: fromBundle throws IllegalArgumentException when it is
         * missing or holds null, and other missing keys fall back to null or false. For example, a
         * bundle with only url set yields title null and all three flags false.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            var url: String? = null
            bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
            if (bundle.containsKey("url")) {
                url = bundle.getString("url")
                if (url == null) throw IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue")
            }
            val title =
                if (bundle.containsKey("title")) bundle.getString("title") else null
            val withCheckmark =
                if (bundle.containsKey("withCheckmark")) bundle.getBoolean("withCheckmark") else false
            val withBackReload =
                if (bundle.containsKey("withBackReload")) bundle.getBoolean("withBackReload") else false
            val javascriptBackButton =
                if (bundle.containsKey("javascriptBackButton")) bundle.getBoolean("javascriptBackButton") else false
            val backNavigationKey =
                if (bundle.containsKey("backNavigationKey")) bundle.getString("backNavigationKey") else null
            return WebViewFragmentArgs(
                url,
                title,
                withCheckmark,
                withBackReload,
                javascriptBackButton,
                backNavigationKey)
        }
    }
}
