/*
 * Shows a list of country names from a JSON array as a wrapping Flexbox of text items, hiding
 * items past a limit behind a single "show more" button. setCountries is the only entry point: it
 * stores the array, style and optional callback, removes the previous items, inflates one item per
 * non-null entry with visibility chosen by its index, and adds the button only when the list is
 * longer than the limit and not initially expanded. Tapping the button either runs the caller's
 * callback or removes the button and reveals and enables every child.
 */
package com.zenvalio.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenvalio.R
import com.zenvalio.util.ViewUtils
import com.google.android.flexbox.FlexboxLayout
import databinding.CountryItemBinding
import org.json.JSONArray

class CountryListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {
    /**
     * A null style means a collapsed list, the default blue button text and no item backgrounds;
     * when set, the same textBorderDrawable object is applied to every item and to the button.
     */
    data class Style(
        val countryTextColor: Int,
        val showMoreTextColor: Int,
        val textBorderDrawable: Drawable? = null,
        val isInitiallyExpanded: Boolean = false,
        val showMoreTypeFace: Int? = null
    )

    private lateinit var countries: JSONArray
    private var style: Style? = null
    private var onShowMoreClick: (() -> Unit)? = null
    /**
     * Read only while setCountries builds the list, so setInitialNumberOfCountries must be called
     * before it to have any effect.
     */
    private var initialNumberOfCountries = 10
    private val itemViews = mutableListOf<TextView>()
    /**
     * Inflated once and reused across setCountries calls; because it is also tracked in itemViews,
     * removeItemViews detaches it along with the items.
     */
    private val showMoreView: TextView = CountryItemBinding.inflate(LayoutInflater.from(context), this, false).root

    private fun populateCountries() {
        for(i in 0 until countries.length()) {
            // Entries for which optString returns null are skipped but still use up their index,
            // so visibility and the button's count follow array positions.
            val country = countries.optString(i, null)
            addCountryItem(country, i)
        }
    }

    private fun applyItemStyle(view: TextView) {
        style?.let{ style -> view.setTextColor(style.countryTextColor)}
        style?.textBorderDrawable?.let{ drawable -> view.background = drawable }
    }

    private fun addItemView(view: TextView) {
        itemViews.add(view)
        addView(view)
    }

    private fun addCountryItem(country: String?, index: Int) {
        if(country == null) {
            return
        }
        val itemView = CountryItemBinding.inflate(LayoutInflater.from(context), this, false).root
        itemView.text = country

        setItemVisibility(itemView, index)
        applyItemStyle(itemView)
        addItemView(itemView)
    }

    private fun setupShowMoreClick() {
        showMoreView.setOnClickListener {
            if(onShowMoreClick != null) {
                onShowMoreClick!!.invoke()
            } else {
                // With no callback the list expands in place, and the button is not added back
                // until the next setCountries call.
                removeView(showMoreView)
                showAllChildren()
            }
        }
    }

    private fun setupShowMoreText() {
        // The count is the full array length, e.g. 14 entries gives the show_more string followed
        // by " (14)".
        showMoreView.text = context.getString(R.string.show_more) + " (" + countries.length() + ")"
        showMoreView.setTextColor(style?.showMoreTextColor ?: ContextCompat.getColor(context, R.color.colorBlue))
        // The int is a typeface style applied on top of the button's current typeface.
        style?.showMoreTypeFace?.let { showMoreView.setTypeface(showMoreView.typeface, it) }
    }

    private fun applyShowMoreBackground() {
        style?.textBorderDrawable?.let { drawable -> showMoreView.background = drawable }
    }

    private fun addShowMoreView() {
        itemViews.add(showMoreView)
        addView(showMoreView)
    }

    private fun setItemVisibility(itemView: TextView, index: Int) {
        // With a limit of 10 and no expanded style, index 9 stays visible and index 10 becomes
        // GONE; a null style counts as not expanded.
        itemView.visibility = if(index >= initialNumberOfCountries && style?.isInitiallyExpanded != true) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun showAllChildren() {
        for(i in 0 until childCount) {
            ViewUtils.setViewEnabled(getChildAt(i), true)
            getChildAt(i).visibility = View.VISIBLE
        }
    }

    private fun removeItemViews() {
        for(itemView in itemViews) {
            removeView(itemView)
        }
        itemViews.clear()
    }

    fun setCountries(listOfCountries: JSONArray, style: Style? = null, onClickShowMore: (() -> Unit)? = null) {
        this.countries = listOfCountries
        this.style = style
        this.onShowMoreClick = onClickShowMore

        removeItemViews()
        populateCountries()
        setupShowMore()
    }

    private fun setupShowMore() {
        if(countries.length() > initialNumberOfCountries && style?.isInitiallyExpanded != true) {
            setupShowMoreText()
            applyShowMoreBackground()
            setupShowMoreClick()
            addShowMoreView()
        }
    }

    fun setInitialNumberOfCountries(number: Int) {
        initialNumberOfCountries = number
    }
}
