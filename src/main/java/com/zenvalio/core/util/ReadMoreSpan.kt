/*
 * Clickable span for a "read more" label. A tap runs the given callback if there is one. Without a
 * callback, it lifts the line limit, animates the TextView to the full text held in builder, and
 * then calls onCollapse.
 */
package com.zenvalio.core.util

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

class ReadMoreSpan(
    private val color: Int,
    private val alpha: Float,
    private val onReadMoreClick: (() -> Unit)?,
    private val textView: TextView,
    private val builder: SpannableStringBuilder,
    private val onCollapse: (() -> Unit)?
) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (onReadMoreClick != null) {
            onReadMoreClick.invoke()
        } else {
            textView.maxLines = Int.MAX_VALUE
            textView.animateTextChange(SpannableString(builder))
            onCollapse?.invoke()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.color = color
        // alpha is a 0 to 1 fraction scaled to 0 to 255, so 0.7f gives 178.
        ds.alpha = (alpha * 255).toInt()
    }
}
