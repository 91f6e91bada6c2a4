/*
 * Declares a view model built from an id and the Application, passing its argument type
 * NewEditTripSharedArgs as a class object to SharedArgsViewModel.
 */
package app.trip2

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map

class NewEditTripSharedArgsFactory(
    id: String,
    application: Application
) : SharedArgsViewModel<NewEditTripSharedArgsFactory.NewEditTripSharedArgs>(
    application,
    NewEditTripSharedArgs::class.java, id
) {
    /**
     * Carries the trip map and five optional settings that NewEditTripViewModel copies field by
     * field into its starting state.
     */
    data class NewEditTripSharedArgs(
        val trip: Map,
        val isRoute: Boolean?,
        val isCountDaysEnabled: Boolean?,
        val areCommentsDisabled: Boolean?,
        val tripId: String?,
        val tripPrivacy: String?,
    ) : RandomIdBase() {
        override fun toString(): String {
            return "NewEditTripAdvancedSettingsSharedArgs(trip=$trip, isRoute=$isRoute, isCountDaysEnabled=$isCountDaysEnabled, areCommentsDisabled=$areCommentsDisabled, tripId=$tripId, tripPrivacy=$tripPrivacy)"
        }
    }
}
