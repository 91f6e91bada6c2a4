package tracker

import com.zenvalio.core.datamodel.Map

data class TrackerData(
  val preselectedTripId: String?,
  val trips: List<Any>? = null,
  val selectedTrip: Map? = null
) {

  companion object {
    /**
     * Only the preselected trip comes from the args; trips and selectedTrip start null.
     */
    fun fromArgs(args: TrackerViewModelFactory.SharedArgs): TrackerData {
      return TrackerData(
        preselectedTripId = args.preselectedTripId
      )
    }
  }
}
