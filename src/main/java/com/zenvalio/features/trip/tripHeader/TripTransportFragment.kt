/*
 * Fills the transport header page with the trip's total distance and its unit label, then the
 * transport breakdown pager. bindViewState needs onCreateView to have set the lateinit binding
 * first, and each call rebinds both parts from the current trip.
 */
package com.zenvalio.features.trip.tripHeader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.features.trip.TripViewModel
import com.zenvalio.ui.view.transportationPager.TransportationPagerView
import app.ui.binding.TransportationPagerBinding
import org.json.JSONObject

class TripTransportFragment(
    onFragmentInstantiated: () -> Unit = {}
) : BaseTripHeaderFragment(onFragmentInstantiated) {

    private lateinit var binding: TransportationPagerBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = TransportationPagerBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun bindViewState(tripViewState: TripViewModel.TripViewState, callbacks: TripHeaderViewHolder.TripHeaderCallbacks) {
        super.bindViewState(tripViewState, callbacks)

        bindDistance(tripViewState.trip)
        bindTransportation(tripViewState.trip)
    }

    private fun bindDistance(trip: Map) {
        binding.titleText.text = trip.statsDistance

        // Only "mi" and "nm" have their own labels; any other unit, including null, is labelled as
        // kilometers.
        binding.subtitleText.setText(
            when (trip.statsDistanceUnit) {
                "mi" -> R.string.miles
                "nm" -> R.string.nautical_miles
                else -> R.string.kilometers
            }
        )
    }

    private fun bindTransportation(trip: Map?) {
        val transport = trip?.statsTransport
        // Without transport stats the pager is set to GONE, so it takes no space.
        if (transport != null) {
            binding.pagerView.visibility = View.VISIBLE

            // The Style gets the color resource id in its first slot and this resolved color int
            // in its second.
            val colorOptionSelected =  requireContext().getColor(R.color.fp_blue_300)

            binding.pagerView.setStyle(
                TransportationPagerView.Style(
                    R.color.fp_blue_300,
                    colorOptionSelected,
                    R.drawable.bg_rounded_transport,
                    TransportationPagerView.Alignment.START,
                )
            )

            // statsTransport is turned into text and parsed into a new JSONObject; text that is
            // not a JSON object makes the constructor throw.
            binding.pagerView.setTransportData(
                JSONObject(transport.toString())
            )
        } else {
            binding.pagerView.visibility = View.GONE
        }
    }
}
