/*
 * Shows a web-page places tool and lets the user add a location chosen on a separate map screen.
 * The app bar menu action and a call from the page's JavaScript both open that map, registering a
 * fragment-result listener first. The map's result Bundle is handled one second later on the
 * lifecycle scope and passed to the page through an addNewLocation script call. The menu action is
 * tinted and enabled from network connectivity each time the menu is prepared. App bar navigation
 * sets an empty back-navigation result before navigating back.
 */
package com.zenvalio.features.placesTool

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.zenvalio.R
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.features.webView.WebViewFragment
import app.ui.actionbar.showWordBesideIcon
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class PlacesToolFragment : WebViewFragment() {

    companion object {
        private const val FRAGMENT_RESULT_KEY = "PlacesToolMapFragment_REQUEST_KEY"

        fun openMapFromMenu(fragment: PlacesToolFragment) {
            fragment.openMap()
        }

        private fun handleMapResult(fragment: PlacesToolFragment, requestKey: String, bundle: Bundle) {
            fragment.lifecycleScope.launch {
                // Because the coroutine runs in lifecycleScope, it is cancelled if the fragment is
                // destroyed during this wait, and the location is then never added.
                delay(1000)
                handleLocationResult(fragment, bundle)
            }
        }

        fun handleLocationResult(fragment: PlacesToolFragment, bundle: Bundle) {
            fragment.addLocationFromBundle(bundle)
        }
    }

    // Menu with the add-location action
    override val menuProvider: MenuProvider = object : MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.places_tool_menu, menu)
        }

        override fun onPrepareMenu(menu: Menu) {
            // Called when the menu is about to be shown (or recreated).
            try {
                // If the item or its icon is missing, the exception is swallowed by the catch
                // below and the item keeps its inflated state.
                val menuItem = menu.findItem(R.id.action_places_tool_add_location)
                val isEnabled: Boolean
                // Connectivity is read only here, so the enabled state stays as it is until
                // onPrepareMenu runs again.
                if (!NetworkUtils.isNetworkConnected(this@PlacesToolFragment)) {
                    // No connection: set disabled icon
                    menuItem.icon!!.setTint(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.app_warm_grey
                        )
                    )
                    isEnabled = false
                } else {
                    // Network is available: set enabled icon, white on the bar's blue
                    menuItem.icon!!.setTint(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
                    isEnabled = true
                }
                menuItem.isEnabled = isEnabled
                menuItem.showWordBesideIcon(::onMenuItemSelected)
            } catch (_: Exception) {
            }
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            // Handle item clicks
            when (menuItem.itemId) {
                R.id.action_places_tool_add_location -> {
                    openMapFromMenu(this@PlacesToolFragment)
                }
            }
            // True is returned for every item id, not only the matched one.
            return true // Return true to indicate the event has been handled
        }
    }

    private fun registerMapResultListener() {
        // A fragment has one result listener per key, so registering again on each open replaces
        // the previous listener rather than adding another.
        this.setFragmentResultListener(FRAGMENT_RESULT_KEY) { requestKey, results ->
            handleMapResult(this, requestKey, results)
        }
    }

    private fun addLocationFromBundle(bundle: Bundle) {
        // Nothing is added unless the flag is true and both coordinates are present, so the -1.0
        // defaults below are never used.
        val shouldSearch = bundle.getBoolean("com.zenvalio.location.SEARCH_LONGITUDE", false)
        if (shouldSearch && bundle.containsKey("com.zenvalio.location.LATITUDE") && bundle.containsKey("com.zenvalio.location.LONGITUDE")) {
            val lat = bundle.getDouble("com.zenvalio.location.LATITUDE", -1.0)
            val lng = bundle.getDouble("com.zenvalio.location.LONGITUDE", -1.0)
            val locationName = bundle.getString("com.zenvalio.app.EXTRA_LOCATION_TEXT")
            // JSONObject.quote escapes the name into a JavaScript string literal, e.g. a name of
            // Main "St" becomes "Main \"St\"", giving addNewLocation(52.5,13.4,"Main \"St\""). A
            // missing name becomes the JavaScript null.
            val name = if (locationName != null) {
                JSONObject.quote(locationName)
            } else {
                "null"
            }
            // When the web view is null, the location is dropped without any call.
            webView?.evaluateJavascript("addNewLocation($lat,$lng,$name);") {
                ignoreJsResult(it)
            }
        }
    }

    private fun openMap() {
        // The listener must be registered before navigating so the map screen's result is
        // delivered here.
        registerMapResultListener()
        navigator.openPlacesToolMap()
    }

    override fun onResume() {
        super.onResume()
        // Track the screen view
        val screenViewParams = mapOf("screen_name" to "places_tool", "screen_class" to "PlacesToolActivity")
        // Logged on every resume, so returning from the map screen counts as another screen view.
        analytics.logEvent("screen_view", screenViewParams)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The page reaches the bridge as Android.openNewLocation().
        webView?.addJavascriptInterface(PlacesToolJsBridge(this), "Android")

        // Configure the app bar's back action for places tool mode
        appBarProvider.appBarConfigurator?.applyActionBarConfig(onNavigationClick = {
            // An empty result under this key tells any listener that the user left via the app
            // bar (the phone's Back sets it as the page's back navigation key).
            this.setFragmentResult("PLACES_TOOL_BACK_NAVIGATION_KEY", bundleOf())
            navigator.navigateBack()
        })
    }

    private fun ignoreJsResult(result: String) {
        // The script result is not needed
    }

    class PlacesToolJsBridge(val fragment: PlacesToolFragment) {
        @JavascriptInterface
        fun openNewLocation() {
            // WebView calls bridge methods off the main thread; launching on lifecycleScope moves
            // registration and navigation onto the main dispatcher.
            fragment.lifecycleScope.launch {
                openMapFromMenu(fragment)
            }
        }
    }

}
