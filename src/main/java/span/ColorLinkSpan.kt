package span

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A tappable stretch of text drawn in the given colour, underlined or not. Subclasses say what a
 * tap does.
 */
abstract class ColorLinkSpan(
    private val color: Int,
    private val underline: Boolean
) : ClickableSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underline
    }
}
