/*
 * Pads its bottom edge by the bottom system window inset and consumes the insets so children
 * receive none; left, top and right padding are reset to zero on every pass.
 */
package com.zenvalio.util

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout

class KeyboardAwareFrameLayout @JvmOverloads constructor(

    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0

): FrameLayout(context, attrs, defStyle) {

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {

        setPadding(0, 0, 0, insets.systemWindowInsetBottom)

        return insets.consumeSystemWindowInsets()
    }
}
