package app.calendarscreen

/**
 * How a footprint cell of the trip calendar is drawn: a planned or a normal footprint, or a "+N"
 * cell standing for several footprints on one day.
 */
enum class FootprintCellType {
    FOOTPRINT_PLANNED,
    FOOTPRINT_NORMAL,
    FOOTPRINT_MORE
}
