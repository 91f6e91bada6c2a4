package app.maproute.data

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.entities.UserPlaceEntity
import app.entities.UserPlaceHelperEntity

interface UserPlaceQueries {
    /**
     * A row with a conflicting key replaces the existing one instead of failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUserPlaces(userPlaces: List<UserPlaceEntity>)

    @Query("UPDATE user_places SET id = 0")
    suspend fun clearUserPlaceIds()

    /**
     * A null argument matches only rows where that helper column is NULL, not every row.
     */
    @Query(
        """
    SELECT up.* FROM user_places AS up
    INNER JOIN user_place_helpers AS uph
    ON up.id = uph.user_place_id
    WHERE 
    (uph.user_id = :userId 
     OR (uph.user_id IS NULL AND :userId IS NULL))
    AND
    (uph.trip_id = :tripId 
     OR (uph.trip_id IS NULL AND :tripId IS NULL))
    AND
    (uph.place_id = :placeId 
     OR (uph.place_id IS NULL AND :placeId IS NULL))
    """,
    )
    suspend fun selectUserPlacesByFilter(
        userId: String?,
        tripId: String?,
        placeId: String?
    ): List<UserPlaceEntity>

    /**
     * Room expands the list to one placeholder per id.
     */
    @Query("DELETE FROM user_places WHERE id IN (:userPlaceIds)")
    suspend fun deleteUserPlacesByIds(userPlaceIds: List<String>)

    @Delete()
    suspend fun deleteUserPlaces(entities: List<UserPlaceEntity>)

    @Query("DELETE FROM user_places")
    suspend fun deleteAllUserPlaces()

    @Query(
        """
        SELECT DISTINCT user_place_id
        FROM user_place_helpers
        WHERE trip_id = :tripId
    """
    )
    suspend fun selectUserPlaceIdsForTrip(tripId: String): List<String>

    @Query("DELETE FROM user_place_helpers")
    suspend fun deleteAllUserPlaceHelpers()

    @Query("SELECT * FROM user_place_helpers WHERE trip_id = :tripId")
    suspend fun selectHelpersForTrip(tripId: String): List<UserPlaceHelperEntity>

    @Query("DELETE FROM user_place_helpers WHERE trip_id = :tripId")
    suspend fun deleteHelpersForTrip(tripId: String)

    /**
     * Both tables are cleared in one transaction, so either both end up empty or neither changes.
     */
    @Transaction
    suspend fun replaceAllUserPlaces() {
        deleteAllUserPlaces()
        deleteAllUserPlaceHelpers()
    }

    // Removes the trip's helper rows and the user places they pointed to
    @Transaction
    suspend fun replaceTripUserPlaces(tripId: String) {
        // The ids must be read before the helpers are deleted, because they come from those helper
        // rows. In the reverse order the lookup would find nothing and the user places would stay.
        val userPlaceIdsOfTrip = selectUserPlaceIdsForTrip(tripId)
        deleteHelpersForTrip(tripId)
        deleteUserPlacesByIds(userPlaceIdsOfTrip)
    }
}
