/*
 * Switches a text view to a tighter line spacing multiplier only when its text lays out over more
 * than a configured number of lines, with the multiplier and the limit read from styled
 * attributes.
 */
package com.zenvalio.util

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenvalio.app.StyleableAttributes

class AdjustableLineHeightTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var lineHeightMultiple: Float = 0.85f
    private var maxLines: Int = 2

    init {

        val ta = (context.theme.obtainStyledAttributes(
            attrs,
            StyleableAttributes.AdjustableLineHeightTextView,
            0, 0
        ))

        try {
            // Attribute index 0 is the multiplier and index 1 is the line limit; these defaults of
            // 0.8 and 2 replace the field initializers, because init runs after them.
            setLineHeightMultiple(ta.getFloat(0, 0.8f))
            setMaximumLines(ta.getInt(1, 2))
        } finally {
            ta.recycle()
        }
    }

    // shrink the line spacing only when the text wraps over more than maxLines lines
    private fun updateLineSpacing() {
        val actualLineHeight = if (this.lineCount > maxLines) lineHeightMultiple else 1f

        setLineSpacing(0f, actualLineHeight)
    }

    private fun setLineHeightMultiple(value: Float) {
        lineHeightMultiple = value
        updateLineSpacing()
    }

    private fun setMaximumLines(value: Int) {
        maxLines = value
        updateLineSpacing()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // super.onMeasure has already laid out the text, so lineCount is current, but the height
        // it measured used the spacing in effect before this call.
        updateLineSpacing()
    }
}
