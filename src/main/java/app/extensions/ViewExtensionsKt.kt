/*
 * Runs a callback once, on a view group's next global layout.
 */
package app.extensions

import android.view.ViewGroup
import android.view.ViewTreeObserver

inline fun ViewGroup.doOnGlobalLayout(crossinline function: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object :
        ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed first, so later layout passes don't call the callback again.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            function()
        }
    })
}
