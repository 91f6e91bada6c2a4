/*
 * Compresses the line spacing of a text view once its text wraps past a line limit. Two private
 * setters, called only from the init block with values read from the view's styled attributes,
 * store the multiple and the limit and reapply the spacing. onMeasure reapplies it after every
 * measure, so the current lineCount decides between the stored multiple and 1.0.
 */
package com.zenvalio.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenvalio.R

class AdjustableLineHeightTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var lineHeightMultiple: Float = 0.85f
    private var maximumLines: Int = 2


    // The multiple only applies once the text wraps past maximumLines.
    private fun updateLineSpacing() {
        val add = 0.0f
        // With maximumLines 2, a four-line text gets the stored multiple (0.8 when the attribute
        // is absent), while one or two lines get 1.0; lineCount comes from the last layout and is
        // 0 while none exists.
        val multiplier = if (lineCount > maximumLines) lineHeightMultiple else 1.0f
        setLineSpacing(add, multiplier)
    }

    private fun setLineHeightMultiple(multiple: Float) {
        lineHeightMultiple = multiple
        updateLineSpacing()
    }

    private fun setMaximumLines(maximumLines: Int) {
        this.maximumLines = maximumLines
        updateLineSpacing()
    }

    init {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.AdjustableLineHeightTextView, 0, 0)
        try {
            // Indexes 0 and 1 are positions in R.styleable.AdjustableLineHeightTextView; missing
            // attributes fall back to 0.8 and 2 lines.
            setLineHeightMultiple(array.getFloat(0, 0.8f))
            setMaximumLines(array.getInt(1, 2))
        } finally {
            array.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Runs after super so that lineCount reflects the width just measured.
        updateLineSpacing()
    }
}
