/*
 * Shows transportation entries as a horizontally scrolling row of items, with left and right
 * arrows that page the row. setTransportData wires the scroll view, arrow clicks and a one-shot
 * global layout listener. Once the view has been laid out and its width is known, that listener
 * builds one item per top-level key of the JSON object and then hands the object to
 * TransportationDataLoader, which fills the pager binding. Items read the stored style only when
 * they are created, so setStyle has to run before the first layout after setTransportData. Arrow
 * visibility is recomputed after setup and after every scroll change.
 */
package com.zenvalio.view.transportationPager

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.zenvalio.util.ViewUtils
import databinding.TransportationItemBinding
import databinding.TransportationPagerBinding
import org.json.JSONObject
import transportation.TransportationDataLoader
import kotlin.math.roundToInt

class TransportationPagerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    enum class TransportationPagerAlignment {
        START,
        CENTER
    }

    data class Style(
        val itemIconColor: Int,
        val textColor: Int,
        val sideLeftArrowIconDrawable: Int,
        val alignment: TransportationPagerAlignment
    )

    /**
     * Inflated and attached to this view at construction, so the child views exist before any
     * style or data is set.
     */
    private val binding: TransportationPagerBinding = TransportationPagerBinding.inflate(LayoutInflater.from(context), this, true)
    private var style: Style? = null

    /**
     * Items are rebuilt only when the count changes; matching items are kept with their old width
     * and style, so a later style change does not reach them.
     */
    private fun ensureItemCount(numberOfItemViews: Int) {
        if(binding.itemsContainer.childCount != numberOfItemViews) {
            binding.itemsContainer.removeAllViews()
            for(index in 0 until numberOfItemViews) {
                addItemView()
            }
        }
    }

    private fun addItemView() {
        val itemBinding = TransportationItemBinding.inflate(LayoutInflater.from(context), binding.itemsContainer, false)

        val layoutParams = itemBinding.itemContainer.layoutParams
        // Each item takes a quarter of the pager's width, e.g. 1080 px gives 270 px. The width is
        // only known after layout, which is why items are created from the layout listener.
        layoutParams.width = binding.root.width / 4
        itemBinding.itemContainer.layoutParams = layoutParams

        // itemIconColor is resolved as a colour resource, while textColor is applied directly as a
        // colour value.
        style?.let{ itemBinding.itemIcon.imageTintList = ContextCompat.getColorStateList(context, it.itemIconColor)}
        style?.let{ itemBinding.itemTitle.setTextColor(it.textColor)}
        style?.let{ itemBinding.itemSubtitle.setTextColor(it.textColor)}

        // Only START changes anything here; CENTER keeps the gravity and alignment from the
        // inflated item layout.
        if(style?.alignment == TransportationPagerAlignment.START) {
            val iconLayoutParams = itemBinding.itemIcon.layoutParams as LinearLayout.LayoutParams
            iconLayoutParams.gravity = Gravity.START
            itemBinding.itemIcon.layoutParams = iconLayoutParams

            val titleLayoutParams = itemBinding.itemTitle.layoutParams as LinearLayout.LayoutParams
            titleLayoutParams.gravity = Gravity.START
            itemBinding.itemTitle.layoutParams = titleLayoutParams

            itemBinding.itemSubtitle.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }

        binding.itemsContainer.addView(itemBinding.root)
    }

    private fun setupScrollListener() {
        // Replaces any earlier scroll listener, so repeated setup does not stack callbacks.
        binding.transportScrollView.setOnScrollChangeListener{_, _, _, _, _ -> updateArrowVisibility() }
    }

    private fun bindTransportObject(transportObject: JSONObject) {
        val loader = TransportationDataLoader(
            transportObject,
            binding,
            context
        )
        loader.load()
    }

    private fun addLayoutListener(expectedChildViews: Int, onInitializeItems: () -> Unit) {
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first so it runs once per registration, and later
                // layout passes do not rebuild or rebind the items.
                this@TransportationPagerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                ensureItemCount(expectedChildViews)
                onInitializeItems()
                // Posting defers the arrow check until the newly added items have been laid out
                // and the scroll range reflects them.
                post {
                    this@TransportationPagerView.updateArrowVisibility()
                }
            }
        })
    }

    private fun scrollLeft() {
        // Each tap scrolls by 150 dp converted to pixels and rounded to a whole pixel; the sign
        // sets the direction.
        val px = -ViewUtils.dpToPx(150f, context)
        binding.transportScrollView.smoothScrollBy(px.roundToInt(), 0)
    }

    private fun scrollRight() {
        val px = ViewUtils.dpToPx(150f, context)
        binding.transportScrollView.smoothScrollBy(px.roundToInt(), 0)
    }

    private fun updateArrowVisibility() {
        // The left arrow hides at the start position, and the right arrow hides once no further
        // scrolling in the positive direction is possible.
        binding.pagerArrowLeft.visibility = if (binding.transportScrollView.scrollX == 0) GONE else VISIBLE
        binding.pagerArrowRight.visibility = if (!binding.transportScrollView.canScrollHorizontally(1)) GONE else VISIBLE
    }

    private fun applyArrowIcons() {
        style?.let { binding.pagerArrowLeft.setImageDrawable(ContextCompat.getDrawable(context, it.sideLeftArrowIconDrawable)) }

        // Both arrows are given the same drawable resource from the style.
        style?.let { binding.pagerArrowRight.setImageDrawable(ContextCompat.getDrawable(context, it.sideLeftArrowIconDrawable)) }
    }

    private fun setupPager(expectedChildViews: Int, onInitializeItems: () -> Unit) {
        ViewUtils.setViewEnabled(binding.transportScrollView, true)

        addLayoutListener(expectedChildViews, onInitializeItems)
        setupScrollListener()
        ViewUtils.setClickAction(binding.pagerArrowRight) { scrollRight() }
        ViewUtils.setClickAction(binding.pagerArrowLeft) { scrollLeft() }
    }

    fun setTransportData(jsonObject: JSONObject) {
        // The number of keys in the object sets how many item slots are created before the loader
        // fills them.
        setupPager(jsonObject.length()) { bindTransportObject(jsonObject) }
    }

    // Transportation Pager style MUST be set before any data is loaded to avoid visual inconsistency
    fun setStyle(style: Style): Style {
        this.style = style
        // Arrow icons are applied at once, unlike item styling, which waits until items are
        // created.
        applyArrowIcons()
        return style
    }
}
