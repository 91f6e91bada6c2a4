package app.footprint.db

import app.data.entities.UserToTripsFullEntity

/**
 * Reads the users of a trip from the user_trips table, implemented by UserTripRelationDaoImpl.
 */
interface Analytics {
    suspend fun getTripUserRelations(tripId: String): List<UserToTripsFullEntity>
}
