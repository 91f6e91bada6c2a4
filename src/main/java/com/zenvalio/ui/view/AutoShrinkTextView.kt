/*
 * Tightens the letter spacing of a text until its one-line width fits the view's content width. A
 * private Paint mirrors the view's text size, typeface and spacing; updatePaint refreshes it only
 * while attached and is called at init, on size change, on text change and at the start of each
 * measure. onMeasure searches for a spacing on that paint, then writes the result to the view and
 * measures again only if it changed.
 */
package com.zenvalio.ui.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class AutoShrinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
) {
    /**
     * Scratch paint for measuring, so trial spacings never touch the view's own paint.
     */
    private val paint = Paint()

    init {
        paint.textSize = textSize
        paint.letterSpacing = letterSpacing
        paint.typeface = typeface
    }

    private fun updatePaint() {
        if (isAttachedToWindow) {
            paint.letterSpacing = letterSpacing
            paint.typeface = typeface
            paint.textSize = textSize
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Width inside the horizontal padding; the whole string is compared against it as a single
        // line.
        val availableSpace = this.measuredWidth - this.paddingLeft - this.paddingRight
        val text = text.toString()
        // Step in em units; the loop stops once spacing is no longer above -0.5, so it runs about
        // 100 steps at most.
        val epsilon = -0.005f
        var letterSpacing = 0f
        updatePaint()
        // Tighten the letter spacing step by step until the text fits or the lower limit is passed.
        // Only the paint's spacing changes while searching; the view's is set once below.
        while (true) {
            paint.letterSpacing = letterSpacing
            if (paint.measureText(text) > availableSpace && letterSpacing > -0.5f) {
                letterSpacing += epsilon
            } else {
                break
            }
        }
        // A second measure lets the new spacing affect the measured size; it is skipped when the
        // spacing did not change.
        if (this.letterSpacing != letterSpacing) {
            this.letterSpacing = letterSpacing
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(widthSize: Int, heightSize: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(widthSize, heightSize, oldWidth, oldHeight)
        updatePaint()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        updatePaint()
    }
}
