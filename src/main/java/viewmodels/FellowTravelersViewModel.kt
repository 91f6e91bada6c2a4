package viewmodels

import app.liststate.NavArgsViewModel
import com.zenvalio.core.datamodel.Map
import di.newTripFellowTravelersScope
import fellowtravelers.FellowTravelersStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of the fellow travelers step of a new trip: the trip, seeded from the shared args and
 * replaced by the trip the next steps hand back.
 */
class FellowTravelersViewModel(navArgsId: String) :
    NavArgsViewModel(navArgsId, newTripFellowTravelersScope, FellowTravelersStore::class) {

    data class FellowTravelersData(
        val trip: Map,
    )

    private val state: MutableStateFlow<FellowTravelersData> = MutableStateFlow(
        FellowTravelersData((getViewModel() as FellowTravelersStore.FellowTravelersSharedArgs).trip)
    )
    val stateFlow: StateFlow<FellowTravelersData> = state

    fun getState(): FellowTravelersData = state.value

    /**
     * A null trip keeps the current one.
     */
    fun setTrip(trip: Map?) {
        state.value = state.value.copy(trip = trip ?: state.value.trip)
    }
}
