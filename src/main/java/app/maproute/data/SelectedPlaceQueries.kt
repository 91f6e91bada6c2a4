package app.maproute.data

import app.entities.UserPlaceEntity
import app.entities.UserPlaceHelperEntity

/**
 * Room DAO of user_places and their user_place_helpers links (user, trip, place), implemented by
 * UserPlaceDaoImpl.
 */
interface SelectedPlaceQueries {
    suspend fun insertAll(userPlaces: List<UserPlaceEntity>)

    /** Deletes the links of one trip. */
    suspend fun deleteById(tripId: String)

    /** The ids of the user places linked to one trip. */
    suspend fun findByPlaceId(tripId: String): List<String>

    // Deletes one trip's links and the user places they pointed to.
    suspend fun deleteByPlaceName(placeName: String) {
        // This read must run before the delete, or there would be no ids left to delete.
        val existing = findByPlaceId(placeName)
        deleteById(placeName)
        // An empty result skips replaceAll, so a missing id only runs the delete.
        if (existing.isNotEmpty()) {
            replaceAll(existing)
        }
    }

    /** Deletes the user places with these ids. */
    suspend fun replaceAll(userPlaceIds: List<String>)

    /** Inserts or replaces links. */
    suspend fun updateAll(userPlaceHelpers: List<UserPlaceHelperEntity>)

    /** User places linked to this user, trip and place; a null matches only an empty column. */
    suspend fun insertFromFields(
        userId: String?,
        tripId: String?,
        placeId: String?,
    ): List<UserPlaceEntity>
}
