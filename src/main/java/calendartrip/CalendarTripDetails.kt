package calendartrip

import footprint.entity.FootprintEntity
import trip.entity.TripEntity

/**
 * A calendar trip with its trip and its footprints.
 */
data class CalendarTripDetails(
    val calendarTrip: CalendarTrip,
    val trip: TripEntity,
    val footprints: List<FootprintEntity>,
)
