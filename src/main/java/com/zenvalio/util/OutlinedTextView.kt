package com.zenvalio.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.zenvalio.app.StyleableAttributes

/**
 * TextView that draws a stroked outline under its regular text.
 */
class OutlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var strokeColor: Int = Color.BLACK
    var strokeWidth: Float = 4f
    private val paint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    init {

        val ta = (context.theme.obtainStyledAttributes(
            attrs,
            StyleableAttributes.OutlinedTextView,
            0, 0
        ))

        try {
            strokeColor = ta.getColor(0, Color.BLACK)
            strokeWidth = ta.getDimension(1, 4f)
        } finally {
            ta.recycle()
        }

        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
    }

    // draw the outline line by line first, then the regular text on top
    override fun onDraw(canvas: Canvas) {

        // Reapplied on every draw so changes to strokeColor, strokeWidth, text size or typeface
        // after init take effect.
        paint.color = strokeColor
        paint.strokeWidth = strokeWidth
        paint.textSize = textSize
        paint.typeface = typeface

        val textLayout = layout

        val lineCount = textLayout.lineCount
        for (i in 0 until lineCount) {
            val lineStart = textLayout.getLineStart(i)
            val lineEnd = textLayout.getLineEnd(i)

            val lineToDraw = text.subSequence(lineStart, lineEnd)

            // Each line is placed at the layout's own left and baseline, offset by the padding,
            // so the outline lines up with the text drawn by super.
            canvas.drawText(lineToDraw.toString(), compoundPaddingLeft + textLayout.getLineLeft(i), (extendedPaddingTop + textLayout.getLineBaseline(i)).toFloat(), paint)
        }

        // Drawn last so the fill covers the inner half of the stroke, leaving the outline visible
        // around the glyphs.
        super.onDraw(canvas)
    }
}
