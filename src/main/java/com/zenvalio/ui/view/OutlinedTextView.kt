/*
 * Draws a stroke outline beneath a text view's normal text. The init block reads the stroke colour
 * and width from styled attributes, falling back to black and 4. onDraw copies the public
 * strokeColor and strokeWidth plus the current text size and typeface into a stroke-style paint,
 * draws each layout line with it, and then lets the superclass draw the filled text on top.
 */
package com.zenvalio.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import com.zenvalio.R

class OutlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(
    context,
    attrs,
    defStyleAttr
) {
    @ColorInt
    var strokeColor: Int = android.graphics.Color.BLACK
    /**
     * Public and reread on every draw; a new value shows once the view is redrawn.
     */
    var strokeWidth = 4f
    private val paint = Paint()

    init {
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true

        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.OutlinedTextView,
            0, 0
        )

        try {
            strokeColor = a.getColor(R.styleable.OutlinedTextView_textStrokeColor, 0xff000000.toInt())
            strokeWidth = a.getDimension(R.styleable.OutlinedTextView_textStrokeWidth, 4f)
        } finally {
            a.recycle()
        }
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        paint.textSize = textSize
        paint.typeface = typeface
        val layout: Layout = layout
        val lineCount: Int = layout.lineCount
        for (i in 0 until lineCount) {
            val lineStart = layout.getLineStart(i)
            val lineEnd = layout.getLineEnd(i)
            // Positions use each line's left edge and baseline plus the total padding, so the
            // stroke lands under the glyphs the superclass draws next.
            canvas.drawText(
                text.subSequence(lineStart, lineEnd).toString(),
                layout.getLineLeft(i) + totalPaddingLeft,
                (layout.getLineBaseline(i) + totalPaddingTop).toFloat(),
                paint
            ) // for outer outline
        }
        // Called last so the fill covers the inner half of the stroke and only the outer part
        // stays visible.
        super.onDraw(canvas)
    }
}
