package trip.dao

import trip.entity.TripEntity

/**
 * Room DAO of the trips table, implemented by TripDaoImpl.
 */
interface TripDao {
    suspend fun deleteAll()

    suspend fun getTripById(id: String): TripEntity?

    suspend fun insertTrip(trip: TripEntity): Long
}
