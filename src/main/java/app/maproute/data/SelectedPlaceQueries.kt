package app.maproute.data

import app.entities.SelectedPlaceEntity

interface SelectedPlaceQueries {
    suspend fun insertAll(selectedPlaces: List<SelectedPlaceEntity>)

    suspend fun deleteById(placeId: String)

    suspend fun findByPlaceId(placeId: String): List<SelectedPlaceEntity>

    suspend fun deleteByPlaceName(placeName: String)

    // Reads the rows for the id, deletes them and writes them back if any were found.
    suspend fun replaceByPlaceId(placeId: String) {
        // This read must run before the delete, or there would be nothing left to write back.
        val existing = findByPlaceId(placeId)
        // These calls are separate, so if replaceAll fails the rows stay deleted.
        deleteById(placeId)
        // An empty result skips replaceAll, so a missing id only runs the delete.
        if (existing.isNotEmpty()) {
            replaceAll(existing)
        }
    }

    suspend fun replaceAll(selectedPlaces: List<SelectedPlaceEntity>)

    suspend fun updateAll(selectedPlaces: List<SelectedPlaceEntity>)

    suspend fun insertFromFields(
        placeId: String,
        placeName: String,
        countryCode: String
    )
}
