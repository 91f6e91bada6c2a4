/*
 * Wraps a full-size ViewPager2 in a frame layout and forwards its paging events to the
 * GalleryItemState and AttachmentActions passed to bind. Scroll-state changes mark the state as
 * scrolling whenever the pager is not idle. Each page selection refreshes the menu, re-enables
 * paging, records the position as the gallery page and then as the focused media, and adjusts the
 * indicator between those two updates. The pager is built in init, and viewPager2 exposes it to
 * callers.
 */
package com.zenvalio.ui.galleryItem

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

class GalleryViewPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var viewPager: ViewPager2? = null
    private lateinit var viewModel: GalleryItemState
    private lateinit var callbacks: AttachmentActions

    init {
        initPager(context)
    }

    private fun initPager(context: Context) {
        viewPager = ViewPager2(context).apply {
            // Keeps one page on each side of the current page created off screen.
            offscreenPageLimit = 1
            isUserInputEnabled = true
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        addView(viewPager, LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        ))

        viewPager!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Dragging and settling both count as scrolling; only idle clears it.
                viewModel.updateState(isScrolling = state != ViewPager2.SCROLL_STATE_IDLE)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewPager2!!.currentItem = position
                callbacks.invalidateMenu()
                viewModel.updatePagerEnabled(true)
                viewModel.updateState(
                    galleryPagePosition = position,
                )
                callbacks.adjustIndicator()
                viewModel.updateState(
                    focusedMediaPosition = position,
                )
            }
        })
    }

    /**
     * Must run before the first scroll or page selection, because the page callback reads these
     * lateinit fields and would throw otherwise.
     */
    fun bind(
        viewModel: GalleryItemState,
        callbacks: AttachmentActions
    ) {
        this.viewModel = viewModel
        this.callbacks = callbacks
    }

    val viewPager2: ViewPager2?
        get() = viewPager
}
