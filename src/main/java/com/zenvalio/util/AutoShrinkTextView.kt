/*
 * Shrinks a text view's letter spacing until its text fits the measured width. A private Paint
 * mirrors the view's size, typeface and spacing, and setText, size changes and each measure keep
 * it in step. onMeasure searches on that paint and then applies the result to the view once.
 */
package com.zenvalio.util

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class AutoShrinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint().apply {
        textSize = this@AutoShrinkTextView.getTextSize()
        letterSpacing = this@AutoShrinkTextView.letterSpacing
        typeface = this@AutoShrinkTextView.typeface
    }

    private fun syncPaintMetrics() {

        // This check also keeps paint untouched when setText runs from TextView's constructor,
        // before paint is initialized.
        if (isAttachedToWindow.not())
            return

        paint.apply {
            letterSpacing = this@AutoShrinkTextView.letterSpacing
            typeface = this@AutoShrinkTextView.typeface
            textSize = this@AutoShrinkTextView.getTextSize()

        }
    }

    // tighten the letter spacing step by step until the text fits the available width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val availableWidth = measuredWidth - paddingLeft - paddingRight

        val textToMeasure = text.toString()

        // The search always starts from zero rather than the current spacing, so text that fits
        // again returns to normal spacing.
        var currentLetterSpacing = 0f
        syncPaintMetrics()

        do {
            // Only the paint's spacing is changed while searching; the view is updated once below.
            paint.letterSpacing = currentLetterSpacing

            val textWidth = paint.measureText(textToMeasure)

            // The search steps by 0.005 em and stops at the first width that fits, or once the
            // spacing reaches about -0.5; text needing -0.012 stops at -0.015.
            if (textWidth > availableWidth && currentLetterSpacing > -0.5f) {
                currentLetterSpacing -= 0.005f
            } else {
                break
            }
        } while (true)

        if (letterSpacing != currentLetterSpacing) {
            letterSpacing = currentLetterSpacing
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        syncPaintMetrics()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)

        syncPaintMetrics()
    }
}
