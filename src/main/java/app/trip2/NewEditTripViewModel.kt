/*
 * Keeps an editable copy of trip settings. At construction it takes the object NavArgsViewModel
 * resolves for the id and NewEditTripSharedArgsFactory, casts it to NewEditTripSharedArgs and
 * seeds a MutableStateFlow with its six fields; getState reads the current snapshot and
 * updateSettings merges non-null values into a new copy.
 */
package app.trip2

import app.liststate.NavArgsViewModel
import di.newTripSuccessAltScope
import app.trip2.NewEditTripSharedArgsFactory.NewEditTripSharedArgs
import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class NewEditTripViewModel(
    navArgsId: String
) : NavArgsViewModel(navArgsId, newTripSuccessAltScope, NewEditTripSharedArgsFactory::class) {
    private val navArgsId2: String = navArgsId

    data class NewTripAdvancedSettingsData(
        val trip: Map,
        val isRoute: Boolean?,
        val isCountDaysEnabled: Boolean?,
        val areCommentsDisabled: Boolean?,
        val tripId: String?,
        val tripPrivacy: String?,
    ) {
        override fun toString(): String {
            return "NewTripAdvancedSettingsData(trip=$trip, isRoute=$isRoute, isCountDaysEnabled=$isCountDaysEnabled, areCommentsDisabled=$areCommentsDisabled, tripId=$tripId, tripPrivacy=$tripPrivacy)"
        }
    }

    /**
     * Each field calls getViewModel() again and casts the result; if that object isn't a
     * NewEditTripSharedArgs, the cast throws ClassCastException during construction.
     */
    private val state: MutableStateFlow<NewTripAdvancedSettingsData> = MutableStateFlow(
        NewTripAdvancedSettingsData(
            (getViewModel() as NewEditTripSharedArgs).trip,
            (getViewModel() as NewEditTripSharedArgs).isRoute,
            (getViewModel() as NewEditTripSharedArgs).isCountDaysEnabled,
            (getViewModel() as NewEditTripSharedArgs).areCommentsDisabled,
            (getViewModel() as NewEditTripSharedArgs).tripId,
            (getViewModel() as NewEditTripSharedArgs).tripPrivacy
        )
    )
    private val stateFlow: StateFlow<NewTripAdvancedSettingsData> = state



    fun getState() = state.value

    /**
     * Updates the fields if values are not null.
     */
    fun updateSettings(
        trip: Map? = null,
        isRoute: Boolean? = null,
        isCountDaysEnabled: Boolean? = null,
        areCommentsDisabled: Boolean? = null,
        tripId: String? = null,
        tripPrivacy: String? = null,
    ) {
        // Null means keep, so no field can be reset to null here: updateSettings(isRoute = false)
        // changes only isRoute, and a call with all nulls builds an equal copy, which the
        // StateFlow does not emit.
        state.value = state.value.copy(
            trip = trip ?: state.value.trip,
            isRoute = isRoute ?: state.value.isRoute,
            isCountDaysEnabled = isCountDaysEnabled ?: state.value.isCountDaysEnabled,
            areCommentsDisabled = areCommentsDisabled ?: state.value.areCommentsDisabled,
            tripId = tripId ?: state.value.tripId,
            tripPrivacy = tripPrivacy ?: state.value.tripPrivacy
        )
    }
}
