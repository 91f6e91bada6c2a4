package com.zenvalio.features.webView

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient
import androidx.preference.PreferenceManager
import app.data.repository.DatabaseManager
import com.zenvalio.R
import com.zenvalio.testing.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import android.widget.TextView
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.core.graphics.ColorUtils
import com.zenvalio.testing.all
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** An in-app web page opens with its args, its JS bridge stores the token the app's own page hands over, its file input asks for the types the page accepts, and its app bar saves and leaves it. */
class WebViewJobTest : AppTestBase() {

    @Test
    fun pageOpensWithItsArgsAndItsBridgeUpdatesTheToken() {
        signIn("web@example.com")
        launchMain()
        navigator().openWebView("https://travelapp.example/account/notifications", R.string.toolbar_settings, isMenuVisible = true)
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
        fun params(vararg types: String) = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(*types)
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent()
        }
        fun askFor(vararg types: String): Intent {
            chooser.onShowFileChooser(webView, { }, params(*types))
            return shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        }
        assertEquals("image/jpeg", askFor("image/jpeg").type)
        // Several types: any file type, narrowed by the list of the page's types.
        val several = askFor("image/jpeg", "", "image/png")
        assertEquals("*/*", several.type)
        assertEquals(listOf("image/jpeg", "image/png"), several.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        assertEquals("*/*", askFor("").type)
        // A cancelled picker answers the page with no file, so the page's file input keeps working.
        var answer: Array<Uri>? = arrayOf(Uri.EMPTY)
        chooser.onShowFileChooser(webView, { answer = it }, params("image/jpeg"))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_CANCELED, null)
        ShadowLooper.idleMainLooper()
        assertNull(answer)

        // A mail link hands its CC to the mail app as a list; without a mail app the page says so.
        client.shouldOverrideUrlLoading(webView, "mailto:help@travelapp.example?cc=team@travelapp.example")
        assertEquals(listOf("team@travelapp.example"), shadowOf(activity).nextStartedActivity.getStringArrayExtra(Intent.EXTRA_CC)?.toList())
        shadowOf(activity.application).checkActivities(true)
        client.shouldOverrideUrlLoading(webView, "mailto:help@travelapp.example")
        shadowOf(activity.application).checkActivities(false)
        ShadowLooper.idleMainLooper()
        val noApp = activity.getString(R.string.error_main_no_activity_found)
        assertTrue(activity.window.decorView.all<TextView>().any { it.isShown && it.text.toString() == noApp })

        // The app bar: its title and words read clearly on the bar's blue; Done saves the page, Back leaves it.
        fun word(text: String) = activity.window.decorView.all<TextView>().first { it.isShown && it.text.toString() == text }
        assertTrue(listOf("Settings", "Done", "Back").all { ColorUtils.calculateContrast(word(it).currentTextColor, activity.getColor(R.color.primary)) >= 4.5 })
        // Online (a validated connection), Done asks the page to save and close.
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        word("Done").performClick()
        assertEquals("submitAndClose();", shadowOf(webView).lastEvaluatedJavascript)
        word("Back").performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(navController.currentDestination?.id != R.id.webView)
    }
}
