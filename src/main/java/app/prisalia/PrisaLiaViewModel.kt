package app.prisalia

import app.liststate.NavArgsViewModel
import di.prisaLiaScope
import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class PrisaLiaViewModel(
    navArgsId: String,
) : NavArgsViewModel(
    navArgsId = navArgsId,
    scopeQualifier = prisaLiaScope,
    viewModelClass = PrisaLiaStore::class,
) {

    /**
     * Assumes the store's args are PrisaLiaSharedArgs and throws ClassCastException
     * otherwise. The initial trip comes from them.
     */
    private val state = MutableStateFlow(
        PrisaLiaData(trip = (getViewModel() as PrisaLiaStore.PrisaLiaSharedArgs).trip)
    )

    val stateFlow: StateFlow<PrisaLiaData> = state

    fun getState() = state.value

    fun updateTrip(map: Map?) {
        // A null map keeps the current trip.
        state.value = state.value.copy(trip = map ?: state.value.trip)
    }

    data class PrisaLiaData(
        val trip: Map,
    )
}
