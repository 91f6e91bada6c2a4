package tracker

import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import di.trackerScope
import app.common.Optional
import app.liststate.NavArgsViewModel

class TrackerViewModel(
  navArgsId: String
) : NavArgsViewModel(
  navArgsId,
  trackerScope,
  TrackerViewModelFactory::class
) {
  /**
   * Seeded from the args when the view model is built; afterwards only update changes it.
   */
  private val mutableState =
    MutableStateFlow(TrackerData.fromArgs(getViewModel() as TrackerViewModelFactory.SharedArgs))
  val state: TrackerData
    get() = mutableState.value

  /**
   * A field that is not passed keeps its current value; a passed Optional replaces it with its
   * value, so Optional.empty() clears it.
   */
  fun update(
    trip: Optional<String>? = null,
    selected: Optional<Map>? = null,
    trips: Optional<List<Map>>? = null
  ) {
    mutableState.value = mutableState.value.copy(
      tripId = if (trip != null) trip.value else mutableState.value.tripId,
      maps = if (trips != null) trips.value else mutableState.value.maps,
      selectedMap = if (selected != null) selected.value else mutableState.value.selectedMap
    )
  }
}
