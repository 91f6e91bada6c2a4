package app.maproute.data

import app.entities.MapRouteJoinWithTripAndUserHelperEntity
import app.entities.MapRoutePathEntity

/**
 * Room DAO of map_route_path_table and its map_route_join_with_trip_and_user_helper_table links,
 * implemented by MapRouteDaoImpl.
 */
interface UserPlaceQueries {
    /** Inserts or replaces route paths; returns their rowids. */
    suspend fun insertUserPlaces(list: List<MapRoutePathEntity>): List<Long>

    /** Runs replaceAllUserPlaces in one transaction. */
    suspend fun clearUserPlaceIds()

    /**
     * A null argument matches only rows where that link column is NULL, not every row.
     */
    suspend fun selectUserPlacesByFilter(
        userId: String?,
        tripId: String?,
        placeId: String?
    ): List<MapRoutePathEntity>

    /** Deletes the route paths with these ids. */
    suspend fun insertUserPlaceHelpers(list: List<String>)

    /** Inserts links. */
    suspend fun deleteUserPlaces(list: List<MapRouteJoinWithTripAndUserHelperEntity>)

    /** Deletes every link. */
    suspend fun deleteAllUserPlaces()

    suspend fun selectUserPlaceIdsForTrip(tripId: String): List<String>

    /** Deletes every route path. */
    suspend fun deleteAllUserPlaceHelpers()

    /** Runs replaceTripUserPlaces in one transaction. */
    suspend fun selectHelpersForTrip(tripId: String)

    /** Deletes the links of one trip. */
    suspend fun deleteHelpersForTrip(tripId: String)

    /**
     * Links go first: they reference the paths with ON DELETE NO ACTION.
     */
    suspend fun replaceAllUserPlaces() {
        deleteAllUserPlaces()
        deleteAllUserPlaceHelpers()
    }

    // Removes the trip's links and the route paths they pointed to
    suspend fun replaceTripUserPlaces(tripId: String) {
        // The ids must be read before the links are deleted, because they come from those link
        // rows. In the reverse order the lookup would find nothing and the paths would stay.
        val routeIdsOfTrip = selectUserPlaceIdsForTrip(tripId)
        deleteHelpersForTrip(tripId)
        insertUserPlaceHelpers(routeIdsOfTrip)
    }
}
