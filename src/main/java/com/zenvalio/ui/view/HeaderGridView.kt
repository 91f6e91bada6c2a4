package com.zenvalio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * Grid of photos. It has no header rows, so item positions are adapter positions.
 */
class HeaderGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.gridViewStyle
) : GridView(context, attrs, defStyleAttr) {

    /** Number of header rows above the items. */
    val headerViewCount: Int
        get() = 0
}
