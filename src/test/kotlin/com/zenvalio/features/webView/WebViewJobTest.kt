package com.zenvalio.features.webView

import android.content.Intent
import android.webkit.WebChromeClient
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** J62: an in-app web page opens with its args, its JS bridge stores the token the app's own page hands over, and its file input asks for the types the page accepts. */
class WebViewJobTest : AppTestBase() {

    @Test
    fun pageOpensWithItsArgsAndItsBridgeUpdatesTheToken() {
        signIn("web@example.com")
        launchMain()
        navigator().openWebView("https://travelapp.example/account/notifications", R.string.toolbar_settings)
        ShadowLooper.idleMainLooper()
        val page = shown() as WebViewFragment
        assertEquals(R.id.webView, navController.currentDestination?.id)
        val args = WebViewFragmentArgs.fromBundle(page.requireArguments())
        assertEquals("https://travelapp.example/account/notifications", args.url)
        assertEquals(page.getString(R.string.toolbar_settings), args.title)

        val webView = page.webView!!
        val client = shadowOf(webView).webViewClient
        val bridge = shadowOf(webView).getJavascriptInterface("Android")
        val updateToken = bridge.javaClass.getMethod("updateAppApiToken", String::class.java)
        val before = DatabaseManager.getInstance().accessToken

        // A page of another host that got into the web view may not set the token.
        client.onPageStarted(webView, "https://elsewhere.example/", null)
        updateToken.invoke(bridge, "foreign-token")
        assertEquals(before, DatabaseManager.getInstance().accessToken)

        // The app's own page hands over a new token: the app keeps it for its next calls.
        client.onPageStarted(webView, "https://travelapp.example/account/notifications?_view=app", null)
        updateToken.invoke(bridge, "renewed-token")
        assertEquals("renewed-token", DatabaseManager.getInstance().accessToken)
        val stored = PreferenceManager.getDefaultSharedPreferences(activity)
            .getString("com.zenvalio.database.DatabaseManager.SHARED_PREF_ACCESS_TOKEN", null)
        assertEquals("renewed-token", stored)

        // The page's file input asks for the types it accepts; none given means any file.
        val chooser = shadowOf(webView).webChromeClient!!
        fun askFor(vararg types: String): String? {
            val params = object : WebChromeClient.FileChooserParams() {
                override fun getMode() = MODE_OPEN
                override fun getAcceptTypes() = arrayOf(*types)
                override fun isCaptureEnabled() = false
                override fun getTitle(): CharSequence? = null
                override fun getFilenameHint(): String? = null
                override fun createIntent() = Intent()
            }
            chooser.onShowFileChooser(webView, { }, params)
            return shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type
        }
        assertEquals("image/jpeg", askFor("image/jpeg"))
        assertEquals("image/jpeg;image/png", askFor("image/jpeg", "", "image/png"))
        assertEquals("*/*", askFor(""))
    }
}
