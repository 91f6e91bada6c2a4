// Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview), not the real library.
package com.rd

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page, with the selected one in its own colour. Reads `piv_count`,
 * `piv_select`, `piv_selectedColor` and `piv_unselectedColor` from the layout when the app
 * declares them.
 */
class PageIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var radiusPx = 6 * density
    private var spacingPx = 8 * density

    /** Number of dots. */
    var count: Int = attrInt(attrs, "piv_count", 3)
        set(value) {
            field = maxOf(0, value)
            requestLayout()
            invalidate()
        }

    /** Index of the selected dot. */
    var selection: Int = attrInt(attrs, "piv_select", 0)
        set(value) {
            field = value
            invalidate()
        }

    var selectedColor: Int = attrColor(attrs, "piv_selectedColor", 0xFFFFFFFF.toInt())
        set(value) {
            field = value
            invalidate()
        }

    var unselectedColor: Int = attrColor(attrs, "piv_unselectedColor", 0x33FFFFFF)
        set(value) {
            field = value
            invalidate()
        }

    /** Selects the dot at [position]. */
    fun setSelected(position: Int) {
        selection = position
    }

    /** Dot radius in dp. */
    fun setRadius(radiusDp: Int) {
        radiusPx = radiusDp * density
        requestLayout()
    }

    fun getRadius(): Int = (radiusPx / density).toInt()

    /** Space between dots in dp. */
    fun setPadding(paddingDp: Int) {
        spacingPx = paddingDp * density
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = paddingLeft + paddingRight + (count * 2 * radiusPx + maxOf(0, count - 1) * spacingPx).toInt()
        val height = paddingTop + paddingBottom + (2 * radiusPx).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selection) selectedColor else unselectedColor
            canvas.drawCircle(paddingLeft + radiusPx + i * (2 * radiusPx + spacingPx), cy, radiusPx, paint)
        }
    }

    private companion object {
        const val APP_NS = "http://schemas.android.com/apk/res-auto"

        fun attrInt(attrs: AttributeSet?, name: String, default: Int): Int =
            attrs?.getAttributeIntValue(APP_NS, name, default) ?: default

        fun attrColor(attrs: AttributeSet?, name: String, default: Int): Int =
            attrs?.getAttributeUnsignedIntValue(APP_NS, name, default) ?: default
    }
}
