/*
 * Holds the editable list of categories for a trip, seeded from shared navigation arguments and
 * exposed as a read-only StateFlow. Every change copies the list and replaces the whole state
 * value, so collectors see a new object.
 */
package unnamed

import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import app.liststate.NavArgsViewModel
import di.newTripCategoriesScope

class NewTripCategoriesViewModel(navArgsId: String) : NavArgsViewModel(
    navArgsId,
    newTripCategoriesScope,
    NewTripCategoriesViewModelFactory::class
) {
    data class NewTripCategoriesData(
        val trip: Map,
        val tripCategories: List<String>,
    )

    private val state: MutableStateFlow<NewTripCategoriesData> =
        MutableStateFlow(
            NewTripCategoriesData(
                (getViewModel() as NewTripCategoriesViewModelFactory.NewTripCategoriesSharedArgs).trip,
                (getViewModel() as NewTripCategoriesViewModelFactory.NewTripCategoriesSharedArgs).categories
            )
        )
    val stateFlow: StateFlow<NewTripCategoriesData> = state

    fun getState(): NewTripCategoriesData {
        return state.value
    }

    fun addCategory(category: String) {
        val list = getState().tripCategories.toMutableList()
        // Duplicates are appended as is; adding "a" to ["a"] gives ["a", "a"].
        list.add(category)
        updateState(list = list)
    }

    fun removeCategory(category: String) {
        val list = getState().tripCategories.toMutableList()
        // Removes only the first match and does nothing if the category is absent.
        list.remove(category)
        updateState(list = list)
    }

    fun updateState(
        map: Map? = null,
        list: List<String>? = null,
    ) {
        // A null argument keeps the current field.
        state.value = state.value.copy(
            trip = map ?: state.value.trip,
            tripCategories = list ?: state.value.tripCategories
        )
    }
}
