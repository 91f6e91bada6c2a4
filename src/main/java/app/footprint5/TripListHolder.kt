/*
 * Holds the trip list in a StateFlow that starts empty; setTrips replaces the whole list and
 * clearTrips resets it to empty.
 */
package app.footprint5

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.trips.TripEntry

class TripListHolder {
    private val mutableTrips = MutableStateFlow<List<TripEntry>>(emptyList())
    val trips: StateFlow<List<TripEntry>> = mutableTrips

    fun setTrips(list: List<TripEntry>) { mutableTrips.value = list }
    fun clearTrips() { mutableTrips.value = emptyList() }
}
