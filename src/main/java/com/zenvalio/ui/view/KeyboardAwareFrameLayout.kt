package com.zenvalio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

class KeyboardAwareFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    // Pads the bottom by the system window inset (e.g. the keyboard) and consumes the insets.
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val bottomInset = insets.systemWindowInsetBottom
        // Left, top and right padding are reset to 0, replacing any padding set in layout.
        setPadding(0, 0, 0, bottomInset)
        return insets.consumeSystemWindowInsets()
    }

}
