/*
 * Holds the trip for the share dialog: setTrip replaces it and must run on the main thread, and
 * tripData exposes it read-only.
 */
package app.trip.share

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenvalio.core.datamodel.Map

class TripShareViewModel : ViewModel() {

    private val _trip = MutableLiveData<Map>()
    val tripData: LiveData<Map> get() = _trip

    fun setTrip(trip: Map) {
        _trip.value = trip
    }
}
