/*
 * Holds the trip Map for the new-trip tracker in a StateFlow, seeded from the
 * NewTripTrackerSharedArgs that getViewModel returns under newTripTrackerScope; the cast throws if
 * another type comes back.
 */
package app.prisalia

import app.liststate.NavArgsViewModel
import di.newTripTrackerScope
import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NewTripTrackerViewModel(
    navArgsId: String,
) : NavArgsViewModel(
    navArgsId = navArgsId,
    scopeQualifier = newTripTrackerScope,
    viewModelClass = PrisaLiaStore::class,
) {

    private val state = MutableStateFlow(
        NewTripTrackerData(trip = (getViewModel() as PrisaLiaStore.NewTripTrackerSharedArgs).trip)
    )

    val stateFlow: StateFlow<NewTripTrackerData> = state

    fun getState() = state.value

    /**
     * A null map leaves the current trip in place.
     */
    fun updateTrip(map: Map?) {
        state.value = state.value.copy(trip = map ?: state.value.trip)
    }

    data class NewTripTrackerData(
        val trip: Map,
    )
}
