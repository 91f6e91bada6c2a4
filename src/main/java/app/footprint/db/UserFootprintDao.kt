package app.footprint.db

/**
 * Room DAO of the user_to_footprints table, implemented by UserFootprintDaoImpl.
 */
interface UserFootprintDao
