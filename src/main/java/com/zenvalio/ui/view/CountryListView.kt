/*
 * Lays out a JSON array of country names as wrapping text items and hides those past a limit
 * behind a show-more item. setCountries stores the array, style and callback, removes the views it
 * added on the previous call, then adds one item per non-null entry, or a placeholder when the
 * array is empty, and the show-more item when needed. Every added view is recorded in addedViews
 * so that the next call removes only those. Clicking show-more either runs the supplied callback
 * or removes that item and reveals all children.
 */
package com.zenvalio.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenvalio.R
import com.zenvalio.core.util.setVisible
import com.google.android.flexbox.FlexboxLayout
import databinding.CountryListItemBinding
import databinding.CountryListItemPlaceholderBinding
import org.json.JSONArray

class CountryListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {

    /**
     * Read while setCountries runs, so a change only affects the next call.
     */
    var initialNumberOfCountries = 10
    /**
     * Assigned first in setCountries, before any helper reads it.
     */
    private lateinit var listOfCountries: JSONArray
    private var onShowMoreClick: (()-> Unit)? = null
    private var style: Style? = null

    data class Style(
        val countryTextColor: Int,
        val showMoreTextColor: Int,
        val textBorderDrawable: Drawable? = null,
        val isInitiallyExpanded: Boolean = false,
        val showMoreTypeFace: Int? = null
    )

    private val addedViews = mutableListOf<View>()

    /**
     * A single instance, inflated from the same item layout as the countries and reused across
     * calls.
     */
    private val showMoreView: TextView =
        CountryListItemBinding.inflate(LayoutInflater.from(context), this, false)
            .root

    fun setCountries(
        listOfCountries: JSONArray, style: Style? = null, onClickShowMore: (()-> Unit)? = null
    ) {
        this.listOfCountries = listOfCountries
        this.style = style
        this.onShowMoreClick = onClickShowMore

        removeAllCountryViews()

        populateCountries()
        setupShowMore()
    }

    private fun setupShowMore() {
        // Example: with the default limit 10, 12 countries and no style, items 10 and 11 are
        // hidden and the label reads the show-more text followed by " (12)"; a style with
        // isInitiallyExpanded skips both the hiding and this item.
        if (listOfCountries.length() > initialNumberOfCountries && (style == null || !(style!!.isInitiallyExpanded))) {
            styleShowMoreView()
            applyShowMoreBackground()
            setShowMoreListener()
            addShowMoreView()
        }
    }

    private fun populateCountries() {
        if (listOfCountries.length() > 0) {
            addCountryViews()
        } else {
            addPlaceholderView()
        }
    }

    private fun addCountryViews() {
        for (i in 0 until listOfCountries.length()) {
            // Entries are read as strings with a null fallback; a null result is skipped in
            // addCountryView, but its index still counts toward the visibility limit.
            val country = listOfCountries.optString(i, null)
            addCountryView(country, i)
        }
    }


    private fun addCountryView(country: String?, index: Int) {
        if (country == null) return

        val countryItemView =
            CountryListItemBinding.inflate(LayoutInflater.from(context), this, false).root
        countryItemView.text = country

        setCountryVisibility(countryItemView, index)
        applyTextStyle(countryItemView)
        addTrackedView(countryItemView)
    }

    private fun addPlaceholderView() {
        val noResultsView =
            CountryListItemPlaceholderBinding.inflate(LayoutInflater.from(context), this, false)
                .root
        addTrackedView(noResultsView)
    }

    private fun applyTextStyle(itemView: TextView) {
        style?.let { safeStyle -> itemView.setTextColor(safeStyle.countryTextColor) }
        style?.textBorderDrawable?.let { drawable -> itemView.background = drawable }
    }

    // Countries past the initial number stay hidden until the list is expanded.
    private fun setCountryVisibility(itemView: TextView, index: Int) {
        itemView.visibility = if (index >= initialNumberOfCountries &&
            (style == null || !(style!!.isInitiallyExpanded))
        ) {
            GONE
        } else {
            VISIBLE
        }
    }

    private fun addTrackedView(view: TextView) {
        addedViews.add(view)
        addView(view)
    }

    private fun styleShowMoreView() {
        showMoreView.text =
            context.getString(R.string.search_show_more) + " (${listOfCountries.length()})"
        showMoreView.setTextColor(style?.showMoreTextColor ?: ContextCompat.getColor(context, R.color.search_countries))
        // The style value is passed as a typeface style constant, keeping the current font family.
        style?.showMoreTypeFace?.toInt()?.let { safeTypeface ->
            showMoreView.setTypeface(showMoreView.typeface, safeTypeface)
        }
    }

    private fun applyShowMoreBackground() {
        style?.textBorderDrawable?.let { drawable -> showMoreView.background = drawable }
    }

    private fun setShowMoreListener() {
        showMoreView.setOnClickListener { onShowMoreClicked(this, it) }
    }



    private fun addShowMoreView() {
        // Tracked like the country items, so the next setCountries removes it as well.
        addedViews.add(showMoreView)
        addView(showMoreView)
    }

    private fun removeAllCountryViews() {
        for (view in addedViews) {
            removeView(view)
        }
        addedViews.clear()
    }

    private fun showAllChildren() {
        // Covers every child of the layout, not only the tracked ones.
        for (i in 0 until childCount) {
            getChildAt(i).setVisible(true)
        }
    }

    companion object {
        // Without a click handler the list expands in place.
        private fun onShowMoreClicked(countryList: CountryListView, view: View) {
            // With a callback the list itself is left unchanged and the callback decides what
            // happens.
            countryList.onShowMoreClick?.let { onClick ->
                onClick()
            } ?: run {
                countryList.removeView(countryList.showMoreView)
                countryList.showAllChildren()
            }
        }
    }
}
