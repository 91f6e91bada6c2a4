/*
 * Suspend reads and writes of SelectedPlaceEntity rows, addressed by the entity or by its place id
 * string; getById may return null, so callers must handle a place that isn't stored.
 */
package app.maproute.data

import app.entities.SelectedPlaceEntity

/**
 * Room DAO of the selected_place table, implemented by SelectedPlaceDao_Impl.
 */
interface LocalCache {
    suspend fun deleteAll()

    suspend fun deleteById(placeId: String)

    suspend fun getById(placeId: String): SelectedPlaceEntity?

    suspend fun deletePlace(selectedPlace: SelectedPlaceEntity)

    suspend fun insertPlace(selectedPlace: SelectedPlaceEntity)

    suspend fun getAll(): List<SelectedPlaceEntity>

    suspend fun updatePlace(selectedPlace: SelectedPlaceEntity)
}
