package tripsettings

import com.zenvalio.core.datamodel.Map

/**
 * Routes to the advanced settings of a trip.
 */
sealed interface TripSettingsScreen {
    /** The settings of [trip], opened with its current values. */
    class SettingsTarget(
        val trip: Map,
        val isRoute: Boolean?,
        val isCountDaysEnabled: Boolean?,
        val areCommentsDisabled: Boolean?,
        val tripId: String?,
        val tripPrivacy: String?,
    ) : TripSettingsScreen
}
