/*
 * Adds item offsets that space a grid evenly, so each column loses the same width. With
 * includeEdge, the outer edges and every row's bottom get spacing; without it, only the inner gaps
 * do. Full-width items among the first headerCount or last footerCount positions get no offsets.
 */
package com.zenvalio.core.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val headerCount: Int = 0,
    private val footerCount: Int = 0,
    private val includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val layoutManager = parent.layoutManager

        // Get span info
        val spanSize: Int
        val spanIndex: Int
        if (layoutManager is GridLayoutManager) {
            val lookup = layoutManager.spanSizeLookup
            spanSize = lookup.getSpanSize(position)
            spanIndex = lookup.getSpanIndex(position, spanCount)
        } else {
            // Outside a GridLayoutManager, each item counts as one span in column 0.
            spanSize = 1
            spanIndex = 0
        }

        // Skip spacing for full-width items (headers/footers)
        if (spanSize >= spanCount && (position < headerCount || position >= state.itemCount - footerCount)) {
            outRect.left = 0
            outRect.right = 0
            outRect.top = 0
            outRect.bottom = 0
            return
        }

        if (includeEdge) {
            // Side padding
            outRect.left = spacing - spanIndex * spacing / spanCount
            // Example with spanCount 3 and spacing 12: columns 0, 1, 2 get left 12, 8, 4 and right
            // 4, 8, 12, so every gap and edge is 12.
            outRect.right = (spanIndex + 1) * spacing / spanCount

            // Top padding for first row
            if (position - headerCount < spanCount) {
                outRect.top = spacing
            }

            // Bottom padding
            outRect.bottom = spacing
        } else {
            outRect.left = spanIndex * spacing / spanCount
            // Same example without edges: left is 0, 4, 8 and right is 8, 4, 0, giving 12 between
            // columns and nothing at the sides.
            outRect.right = spacing - (spanIndex + 1) * spacing / spanCount

            if (position - headerCount >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
