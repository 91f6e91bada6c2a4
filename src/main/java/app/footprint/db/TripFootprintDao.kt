package app.footprint.db

/**
 * Room DAO of the trip_to_footprints table, implemented by TripFootprintDaoImpl.
 */
interface TripFootprintDao
