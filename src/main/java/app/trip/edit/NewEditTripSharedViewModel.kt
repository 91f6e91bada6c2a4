/*
 * Carries the trip edit screen's shared arguments: an optional trip, whether the trip is new, and
 * getTrip, which falls back to a default trip when none was passed.
 */
package app.trip.edit

import android.app.Application
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel
import com.zenvalio.core.datamodel.Map

class NewEditTripSharedViewModel(
    id: String,
    application: Application
) : SharedArgsViewModel<NewEditTripSharedViewModel.NewEditTripSharedArgs>(application, NewEditTripSharedArgs::class.java, id) {

    data class NewEditTripSharedArgs(
        private val trip: Map? = null,
        val isTripNewlyCreated: Boolean = trip == null
    ) : RandomIdBase() {
        
        fun getTrip(): Map {
            // With no trip, every call builds a new default Map with countDays and route on, so
            // two calls never return the same instance.
            return trip ?: createDefaultTrip()
        }
        
        private fun createDefaultTrip(): Map {
            return Map().apply {
                countDays = true
                route = true
            }
        }
    }
}
