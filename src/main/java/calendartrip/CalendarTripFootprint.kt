package calendartrip

/**
 * A row of the calendar_trip_footprints table, linking a calendar trip to one footprint.
 */
data class CalendarTripFootprint(
    val calendarTripId: String,
    val footprintId: String,
)
