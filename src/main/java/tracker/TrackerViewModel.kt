package tracker

import com.zenvalio.core.datamodel.Map
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import di.trackerScope
import app.common.Optional
import app.liststate.NavArgsViewModel

class TrackerViewModel(
  navArgsId: String
) : NavArgsViewModel<TrackerViewModelFactory.SharedArgs>(
  navArgsId,
  trackerScope,
  TrackerViewModelFactory::class
) {
  /**
   * Seeded from the args when the view model is built; afterwards only updateFilters changes it.
   */
  private val mutableState =
    MutableStateFlow(TrackerData.fromArgs(viewModel))
  private val state: StateFlow<TrackerData> = mutableState

  fun getTrackerData(): TrackerData = state.value

  /**
   * Each field goes through orElse with its current value as fallback, so one call can update any
   * subset of the three.
   */
  fun updateFilters(
    preselectedTripId: Optional<String?> = Optional(null, false),
    selectedTrip: Optional<Map?> = Optional(null, false),
    trips: Optional<List<Any>?> = Optional(null, false)
  ) {
    mutableState.value = mutableState.value.copy(
      preselectedTripId = preselectedTripId.orElse(mutableState.value.preselectedTripId),
      trips = trips.orElse(mutableState.value.trips),
      selectedTrip = selectedTrip.orElse(mutableState.value.selectedTrip)
    )
  }
}
