package app.footprint.dao

import footprint.entity.FootprintCoordinateEntity
import footprint.entity.FootprintCoordinateHelperEntity

/**
 * Room DAO of the footprint_coordinates table and its footprint_coordinate_helpers links (user,
 * trip, place), implemented by FootprintCoordinateDaoImpl.
 */
interface LikeDao {
    /** Deletes every link row. */
    suspend fun deleteAllLikes()

    /** Deletes the coordinates whose footprint id is in the list. */
    suspend fun insertLikes(coords: List<String>)

    /**
     * Deletes every link, then every coordinate. Nothing here makes the pair atomic; the
     * implementation runs it in one transaction.
     */
    suspend fun loadAllLikes() {
        deleteAllLikes()
        deleteAllCoordinates()
    }

    suspend fun deleteAllCoordinates()

    /** Deletes the links of one trip. */
    suspend fun deleteLikesByFootprintExcept(tripId: String)

    /** The footprint ids of the coordinates linked to one trip. */
    suspend fun getLikesByFootprint(tripId: String): List<String>

    // Deletes one trip's coordinates together with their links.
    suspend fun getLikesForUser(footprintId: String?) {
        // The read must come before the delete, or there would be no ids left to delete.
        if (footprintId == null) return
        val currentList = getLikesByFootprint(footprintId)
        deleteLikesByFootprintExcept(footprintId)
        insertLikes(currentList)
    }

    suspend fun insertUsers(users: List<FootprintCoordinateHelperEntity>)

    suspend fun insertFootprints(footprints: List<FootprintCoordinateEntity>)

    /** Coordinates linked to this user, trip and place; a null matches only an empty column. */
    suspend fun findLikeByUserAndFootprint(userId: String?, tripId: String?, placeId: String?): List<FootprintCoordinateEntity>
}
