package com.zenvalio.ui.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Serves a ViewPager's own child views, as its layout declares them, as its pages; each page takes
 * [pageWidth] of the pager's width, so several show side by side. A position without a child view
 * gets an empty page.
 */
class ViewPagerAdapter(private val count: Int, private val pageWidth: Float) : PagerAdapter() {
    override fun getCount(): Int = count

    override fun getPageWidth(position: Int): Float = pageWidth

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        container.getChildAt(position) ?: View(container.context).also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The pages belong to the layout, so they stay in the pager.
    }
}
