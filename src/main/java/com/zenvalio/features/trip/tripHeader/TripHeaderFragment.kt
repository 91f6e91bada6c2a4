/*
 * Fragment for a trip header that fills a stats row, a country list and a subtitle from a trip
 * view state. onCreateView inflates and keeps the binding; bindViewState then passes the state to
 * the base class and to each bind helper, so it must run after the view exists. Tapping the
 * country list opens a bottom sheet built from the same country data.
 */
package com.zenvalio.features.trip.tripHeader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.zenvalio.R
import com.zenvalio.features.trip.TripViewModel
import com.zenvalio.ui.view.CountryListView
import app.ui.binding.TripHeaderBinding
import org.json.JSONArray

class TripHeaderFragment(onFragmentInstantiated : () -> Unit = {}) :
        BaseTripHeaderFragment(onFragmentInstantiated) {
    // Set only in onCreateView; any bind call before that throws
    // UninitializedPropertyAccessException.
    private lateinit var binding : TripHeaderBinding

    private fun setHeaderText(text: String) {
        binding.subtitle.text = text
    }

    private fun bindCountryList(tripViewState: TripViewModel.TripViewState) {
        // When statsCountryList is null the list is left as it was; it is not cleared.
        tripViewState.trip.statsCountryList?.let { countries ->
            val countryListStyle = CountryListView.Style(
                    requireContext().getColor(R.color.blue_background),
                    requireContext().getColor(R.color.blue_background),
                    AppCompatResources.getDrawable(requireContext(), R.drawable.icon_more)
            )
            binding.countryList.setCountries(JSONArray(countries), countryListStyle) {
                showCountrySheet(tripViewState)
            }
        }
    }

    private fun bindStats(stats: TripHeaderGeneralStatsView.Stats) {
        // Each lambda reads callbacks when the stat is tapped, not when it is bound; the likes
        // entry is null, so tapping that stat does nothing.
        val statsCallbacks = TripHeaderGeneralStatsView.StatsCallbacks(
            { callbacks?.onMorePressed() },
            { callbacks?.onSharePressed() },
            { callbacks?.onOptionPressed() },
            null
        )
        binding.generalStats.setStats(stats, statsCallbacks)
    }

    private fun showCountrySheet(tripViewState: TripViewModel.TripViewState) {
        // Builds a new JSONArray from the same statsCountryList value that bindCountryList rendered.
        CountryListBottomSheet(requireContext(), CountryListBottomSheet.BottomSheetData(JSONArray(tripViewState.trip.statsCountryList))).apply {
            inflateContent(this@TripHeaderFragment.layoutInflater)
            show()
        }
    }

    override fun bindViewState(tripViewState: TripViewModel.TripViewState, callbacks: TripHeaderViewHolder.TripHeaderCallbacks) {
        super.bindViewState(tripViewState, callbacks)
        // Null or empty stat strings show as a dash, e.g. statsDays "" or null gives "–" while
        // "12" stays "12".
        val stats = TripHeaderGeneralStatsView.Stats(tripViewState.trip.statsFootprints.let { if (it.isNullOrEmpty()) "–" else it },
                tripViewState.trip.statsDays.let { if (it.isNullOrEmpty()) "–" else it },
                tripViewState.trip.statsPhotos.let { if (it.isNullOrEmpty()) "–" else it },
                tripViewState.trip.statsLikes.let { if (it.isNullOrEmpty()) "–" else it})
        bindStats(stats)

        bindCountryList(tripViewState)
        // A null subline clears the subtitle to an empty string rather than keeping old text.
        setHeaderText(tripViewState.trip.subline ?: "")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = TripHeaderBinding.inflate(inflater, container, false).apply {
        // Stored before the root is returned so later binds can reach the views.
        binding = this
    }.root
}
