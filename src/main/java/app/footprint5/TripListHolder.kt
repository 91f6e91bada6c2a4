package app.footprint5

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import trip.domain.model.TripModel

class TripListHolder {
    /**
     * StateFlow drops a value equal to the current list, so setting an equal list notifies no
     * collectors.
     */
    private val mutableTrips = MutableStateFlow<List<TripModel>>(emptyList())
    val trips: StateFlow<List<TripModel>> = mutableTrips

    fun setTrips(list: List<TripModel>) { mutableTrips.value = list }
    fun clearTrips() { mutableTrips.value = emptyList() }
}
