package app.footprint.db

/**
 * Room DAO of the feed_to_footprints table, implemented by FeedFootprintDaoImpl.
 */
interface FeedFootprintDao
