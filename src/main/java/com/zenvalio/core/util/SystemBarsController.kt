/*
 * Changes the activity window's status and navigation bars: their colors, their visibility and the
 * system UI flags that affect drawing under them. The window is looked up lazily from the activity
 * on first use. Every method then acts on that same window, so later calls override earlier ones.
 */
package com.zenvalio.core.util

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zenvalio.ui.MainActivity

class SystemBarsController(private val activity: MainActivity) {

    private val window by lazy { activity.window }

    /**
     * Shows the status bar, makes it revealable by swipe when hidden again, leaves fullscreen and
     * paints the bar; a resource id of 0 gives a transparent bar.
     */
    fun applyStatusBarColor(colorResId: Int = 0) {
        ViewCompat.getWindowInsetsController(window.decorView)?.apply {
            show(WindowInsetsCompat.Type.statusBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // The status bar color is only drawn while this flag is set.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = if (colorResId != 0) ContextCompat.getColor(activity, colorResId) else Color.TRANSPARENT
        }
    }

    /**
     * Assigning systemUiVisibility replaces every flag set before, including any light-bar flag
     * from setLightStatusBar.
     */
    fun makeNavigationBarTransparent() {
        // Enable edge-to-edge mode
       window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)

        // Make the navigation bar transparent
        window.navigationBarColor = Color.TRANSPARENT
    }

    fun setStatusBarColor2(color: Int) {
       window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
       window.statusBarColor = color
    }

    fun setNavigationBarColor2(color: Int) {
       window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
       window.navigationBarColor = color
    }

    fun setLightStatusBar(lightMode: Boolean) {
        // Below Android O the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val decorView = window.decorView
            val flags = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (lightMode) {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv() // Remove light navigation bar flag
            } else {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR // Add light navigation bar flag
            }
        }
    }

    fun clearStatusBar(){
        // A color of 0 is fully transparent in ARGB, so this leaves the status bar background
        // transparent.
        setStatusBarColor2(0)

    }

    /**
     * Shows the system bars for View.VISIBLE and hides them (revealed again by a swipe) for
     * View.GONE or View.INVISIBLE.
     */
    fun setVisibility(visibility: Int) {
        ViewCompat.getWindowInsetsController(window.decorView)?.apply {
            if (visibility == View.VISIBLE) {
                show(WindowInsetsCompat.Type.systemBars())
            } else {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
    }
}
