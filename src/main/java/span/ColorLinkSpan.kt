package span

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * A tappable span drawn in the given colour, underlined or not; the subclass says what a tap does.
 */
abstract class ColorLinkSpan(private val color: Int, private val underline: Boolean) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underline
    }
}
