/*
 * Shows a horizontal scroller of transport items with left and right arrow buttons that move it by
 * 150 dp and hide when that direction can scroll no further. setTransportData shows the scroller,
 * waits for the next global layout so the root width is known, builds one item view per top-level
 * JSON key, then passes the binding to TransportationLoader to fill them. Item views read the
 * stored Style only when they are created, so setStyle should come before setTransportData.
 */
package com.zenvalio.ui.view.transportationPager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.setClickAction
import com.zenvalio.core.util.setVisible
import app.ui.binding.ListItemBinding2
import app.ui.binding.ScrollerBinding
import kotlin.math.roundToInt
import org.json.JSONObject
import transport.TransportationLoader

class TransportationPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class Alignment { START, CENTER }

    data class Style(
        val itemIconColor: Int,
        val textColor: Int,
        val sideLeftArrowIconDrawable: Int,
        val alignment: Alignment
    )

    private val binding = ScrollerBinding.inflate(LayoutInflater.from(context), this, true)
    private var style: Style? = null

    fun setTransportData(transportObject: JSONObject) {
        // length() counts the object's top-level keys, so an object with 5 keys yields 5 item
        // views.
        setupPager(transportObject.length()) {
            bindTransportObject(transportObject)
        }
    }

    fun setStyle(style: Style) = style.also {
        this.style = style
        applyArrowIcons()
    }

    private fun resetItems(size: Int) {
        // Views are rebuilt only when the count changes; with an equal count the existing views
        // stay, along with whatever style they were built with.
        if (binding.container.childCount != size) {
            binding.container.removeAllViews()
            repeat(size) { addItemView() }
        }
    }

    private fun addItemView() {
        val item = ListItemBinding2.inflate(LayoutInflater.from(context), binding.container, false)

        item.content.layoutParams = item.content.layoutParams.apply {
            // Each item gets a quarter of the root width, e.g. a 1080 px root gives 270 px items.
            // This is 0 before layout, which is why items are created from the layout callback.
            width = binding.root.width / 4
        }

        style?.let {
            item.iconView.imageTintList = ContextCompat.getColorStateList(context, it.itemIconColor)
            item.titleView.setTextColor(it.textColor)
            item.subtitleView.setTextColor(it.textColor)
        }

        // apply START alignment
        if (style?.alignment == Alignment.START) {
            // The casts require the inflated item's parent layout to be a LinearLayout.
            item.iconView.layoutParams = (item.iconView.layoutParams as LinearLayout.LayoutParams)
                .apply { gravity = Gravity.START }

            item.titleView.layoutParams = (item.titleView.layoutParams as LinearLayout.LayoutParams)
                .apply { gravity = Gravity.START }

            item.subtitleView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }

        binding.container.addView(item.root)
    }

    private fun attachScrollListener() {
        binding.scrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            updateArrowVisibility()
        }
    }

    private fun setupPager(
        size: Int,
        onInitializeItems: () -> Unit
    ) {
        setVisible(binding.scrollView, true)
        waitForLayout(size, onInitializeItems)
        // Each call sets a new scroll listener, replacing any earlier one on the scroll view.
        attachScrollListener()

        binding.rightIcon.setClickAction { scrollRight() }
        binding.leftIcon.setClickAction { scrollLeft() }
    }

    private fun waitForLayout(size: Int, onInitializeItems: () -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed at once so the rebuild runs once per setupPager call rather than on
                // every later layout pass.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                resetItems(size)
                onInitializeItems()

                // Posted so the check runs after the new items are laid out and the scroll range
                // reflects them.
                post { updateArrowVisibility() }
            }
        })
    }

    private fun bindTransportObject(transportObject: JSONObject) {
        TransportationLoader(
            transportObject,
            binding,
            context
        ).load()
    }

    private fun scrollLeft() {
        // A negative x offset scrolls toward the start.
        binding.scrollView.smoothScrollBy(
            (-dpToPx(150f, context)).roundToInt(), 0
        )
    }

    private fun scrollRight() {
        binding.scrollView.smoothScrollBy(
            dpToPx(150f, context).roundToInt(), 0
        )
    }

    private fun updateArrowVisibility() {
        // The left arrow hides only at the very start.
        binding.leftIcon.visibility =
            if (binding.scrollView.scrollX == 0) GONE else VISIBLE

        // The right arrow hides once the view cannot scroll further right.
        binding.rightIcon.visibility =
            if (!binding.scrollView.canScrollHorizontally(1)) GONE else VISIBLE
    }

    private fun applyArrowIcons() {
        style?.let {
            binding.leftIcon.setImageDrawable(ContextCompat.getDrawable(context, it.sideLeftArrowIconDrawable))
            // Both arrows use the same drawable from the style.
            binding.rightIcon.setImageDrawable(ContextCompat.getDrawable(context, it.sideLeftArrowIconDrawable))
        }
    }
}
