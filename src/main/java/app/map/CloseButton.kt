/*
 * Builds a button with a close icon before its text, red bold medium text, 8 dp margins and a
 * white shadowed background, all set in the constructor.
 */
package app.map

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.zenvalio.core.util.dpToPx

internal class CloseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : androidx.appcompat.widget.AppCompatButton(context, attrs, defStyleAttr) {

    init {
        id = 1696279259
        text = context.getString(R.string.close_text)
        height = dpToPx(34f, context).toInt()
        setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_round_close_white_24dp,
            0,
            0,
            0
        )
        compoundDrawablePadding = dpToPx(4f, context).toInt()
        // FrameLayout params mean the margins only take effect inside a FrameLayout parent.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            val margin = dpToPx(8f, context).toInt()
            setMargins(margin, margin, margin, margin)
        }
        gravity = Gravity.CENTER
        // The text appearance goes first because it resets typeface and colour, so the bold and
        // red set next stay in place.
        setTextAppearance(androidx.appcompat.R.style.TextAppearance_AppCompat_Medium)
        // Passing the current typeface keeps the family from the appearance and adds bold to it.
        setTypeface(typeface, Typeface.BOLD)
        setTextColor(ContextCompat.getColor(context, R.color.red))
        background = AppCompatResources.getDrawable(context, R.drawable.rectangle_bottom_white_shadow)
    }
}
