package app.calendar

import calendartrip.CalendarTrip
import calendartrip.CalendarTripDetails
import calendartrip.CalendarTripFootprint
import footprint.entity.FootprintEntity
import trip.entity.TripEntity

/**
 * Room DAO of calendar_trips and calendar_trip_footprints, implemented by CalendarTripDaoImpl.
 */
interface Tokenizer {
    // The trip goes first, since calendar_trips references it, and the links last.
    suspend fun saveCalendarTrip(calendarTrip: CalendarTripDetails) {
        insertTrip(calendarTrip.trip)
        insertCalendarTrip(calendarTrip.calendarTrip)
        insertFootprints(calendarTrip.footprints)
        insertCrossRefs(calendarTrip.footprints.map {
            CalendarTripFootprint(calendarTrip.calendarTrip.calendarTripId, it.footprintId)
        })
    }

    suspend fun insertTrip(trip: TripEntity)

    suspend fun insertCalendarTrip(calendarTrip: CalendarTrip)

    suspend fun insertFootprints(footprints: List<FootprintEntity>)

    suspend fun insertCrossRefs(crossRefs: List<CalendarTripFootprint>)

    suspend fun getCalendarTrip(calendarTripId: String): CalendarTripDetails?
}
