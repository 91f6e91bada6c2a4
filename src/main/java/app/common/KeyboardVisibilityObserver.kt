package app.common

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

class KeyboardVisibilityObserver(private val rootView: View) {

    fun observeKeyboardVisibility(onKeyboardVisibilityChanged: (Boolean) -> Unit) {
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Starts as hidden, so nothing is reported until the keyboard first appears.
            private var lastKeyboardVisible = false // Tracks last state

            override fun onGlobalLayout() {
                val r = Rect()
                rootView.getWindowVisibleDisplayFrame(r) // Get visible size
                val screenHeight = rootView.rootView.height
                val keypadHeight = screenHeight - r.bottom // Calculate keyboard height

                // The keyboard counts as shown when it hides more than 15% of the root height,
                // e.g. 400 px hidden on a 2000 px screen exceeds the 300 px limit.
                val isKeyboardVisible = keypadHeight > screenHeight * 0.15 // Threshold for keyboard visibility

                // Prevent duplicate callbacks by checking the keyboard state
                if (isKeyboardVisible != lastKeyboardVisible) {
                    lastKeyboardVisible = isKeyboardVisible
                    onKeyboardVisibilityChanged(isKeyboardVisible)
                }
            }
        }

        // The listener fires for every layout pass and is removed when the root view leaves the
        // window, so a recreated view does not add to the listeners of the earlier one.
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) = v.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        })
        rootView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }
}
