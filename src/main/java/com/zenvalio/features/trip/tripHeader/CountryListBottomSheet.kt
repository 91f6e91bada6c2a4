/*
 * Shows a list of countries in a bottom sheet dialog, drawn from the given JSON array by a country
 * list view that starts expanded; callers call inflateContent before show.
 */
package com.zenvalio.features.trip.tripHeader

import android.content.Context
import android.view.LayoutInflater
import com.zenvalio.R
import com.zenvalio.ui.view.CountryListView
import app.ui.binding.CountryListBinding
import app.dialog.WideBottomSheetDialog
import org.json.JSONArray

class CountryListBottomSheet(context: Context, private val data: BottomSheetData) : WideBottomSheetDialog(context) {
    data class BottomSheetData(val countries: JSONArray)

    fun inflateContent(layoutInflater: LayoutInflater) {
        val binding = CountryListBinding.inflate(layoutInflater).apply {
            countryList.setCountries(data.countries, CountryListView.Style(
                    context.getColor(R.color.light_gray_text),
                    context.getColor(R.color.light_gray_text),
                    isInitiallyExpanded = true
            ))
        }
        /**
         * Until this runs the dialog has no content view.
         */
        setContentView(binding.root)
    }
}
