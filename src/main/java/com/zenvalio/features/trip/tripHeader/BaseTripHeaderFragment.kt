/*
 * A base for header page fragments: it keeps the callbacks passed to bindViewState so subclasses
 * can reach them, and it runs its constructor hook on every resume.
 */
package com.zenvalio.features.trip.tripHeader

import androidx.fragment.app.Fragment

import com.zenvalio.features.trip.TripViewModel.TripViewState

abstract class BaseTripHeaderFragment(
    private val onFragmentInstantiated: () -> Unit = {}
) : Fragment() {

    var callbacks: TripHeaderViewHolder.TripHeaderCallbacks? = null
        private set

    open fun bindViewState(
        tripViewState: TripViewState,
        callbacks: TripHeaderViewHolder.TripHeaderCallbacks,
    ) {
        this.callbacks = callbacks
    }

    override fun onResume() {
        super.onResume()
        onFragmentInstantiated()
    }

}
