/*
 * Holds the trips and tracker-button state that the row renders. The defaults give no trips and an
 * OFF button.
 */
package app.trips.ui

import com.zenvalio.core.datamodel.Map

data class CurrentTripsViewState(
    val trips: List<Map> = emptyList(),
    val trackerButtonState: TrackerButtonViewHolder.TrackerButtonState = TrackerButtonViewHolder.TrackerButtonState.OFF
)
