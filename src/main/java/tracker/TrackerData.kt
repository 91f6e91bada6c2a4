package tracker

import com.zenvalio.core.datamodel.Map

data class TrackerData(
  val tripId: String?,
  val maps: List<Map>? = null,
  val selectedMap: Map? = null
) {

  companion object {
    /**
     * Only the preselected trip comes from the args; maps and selectedMap start null.
     */
    fun fromArgs(args: TrackerViewModelFactory.SharedArgs): TrackerData {
      return TrackerData(
        tripId = args.preselectedTripId
      )
    }
  }
}
