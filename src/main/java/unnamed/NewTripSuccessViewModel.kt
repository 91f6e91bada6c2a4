/*
 * Exposes the trip read once from shared navigation arguments at construction as a StateFlow; no
 * method here changes it.
 */
package unnamed

import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.liststate.NavArgsViewModel
import di.newTripSuccessScope

class NewTripSuccessViewModel(private val navArgsId: String) : NavArgsViewModel(navArgsId, newTripSuccessScope, NewTripSuccessViewModelFactory::class) {
    data class NewTripSuccessData(
        val trip: Map,
    )

    private val state: MutableStateFlow<NewTripSuccessData> =
        MutableStateFlow(NewTripSuccessData((getViewModel() as NewTripSuccessViewModelFactory.NewTripSuccessSharedArgs).trip))
    val stateFlow: StateFlow<NewTripSuccessData> = state

    fun getState(): NewTripSuccessData {
        return state.value
    }
}
