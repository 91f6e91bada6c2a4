package app.map.sync

import app.api.Resource
import app.fetch.BaseNetworkAndOfflineRepo
import app.geo.search.AutocompleteClient
import app.maproute.data.LocalCache
import app.maps.model.AutocompletePlaceModel
import datamappers.DomainPhotoMapper
import datamappers.PhotoDomainMapper
import datamappers.PhotoDtoMapper

/**
 * ViewModel responsible for managing selected places data from local storage and API calls.
 */
class SelectedPlacesViewModel(
    private val apiService: AutocompleteClient,
    private val selectedPlacesDao: LocalCache,
) : BaseNetworkAndOfflineRepo<AutocompletePlaceModel>(Resource.Success(emptyList())) {

    /** Loads the most recently saved selected places from local storage. */
    private suspend fun loadSelectedPlaces() {
        // Loading is published before the read so observers see progress. Success then replaces it
        // with the places, newest savedDate first.
        state.value = Resource.Loading()
        val localPlaces = selectedPlacesDao.getAll()
            .sortedByDescending { it.savedDate }
            .map { DomainPhotoMapper().map(it) }

        state.value = Resource.Success(localPlaces)
    }

    /** Resets the state to an empty list of places. */
    suspend fun resetState() {
        state.emit(Resource.Success(emptyList()))
    }

    /** Deletes a selected place from local storage by its place ID. */
    suspend fun deleteSelectedPlace(placeId: String) {
        selectedPlacesDao.deleteById(placeId)
    }

    /** Searches for places matching the query via API or loads local places if query is empty. */
    suspend fun searchPlaces(
        query: String,
        language: String = "en",
        limit: Int = 10,
    ) {
        // An empty query shows the saved places instead of calling the API. A whitespace-only
        // query is not empty and goes to the network.
        if (query.isEmpty()) {
            loadSelectedPlaces()
        } else {
            fetchListFromNetwork(
                fetch = { _ ->
                    apiService.autocomplete(query, limit = limit, language = language)
                        .map { places ->
                            places.map { PhotoDtoMapper().map(it) }
                        }
                })
        }
    }

    /** Saves a new selected place to local storage, replacing existing ones or removing old entries if necessary. */
    suspend fun saveSelectedPlace(place: AutocompletePlaceModel) {
        val newPlace = PhotoDomainMapper().map(place)
        // This list is read before the insert, so the new place is not counted in it.
        val allLocalPlaces = selectedPlacesDao.getAll()
            .sortedByDescending { it.savedDate }
        val existing = selectedPlacesDao.getById(newPlace.id)
        if (existing != null) {
            // Keeps the stored id but takes the new savedDate, so a reselected place moves to the
            // top without adding a row or pruning.
            selectedPlacesDao.updatePlace(newPlace.copy(id = existing.id, savedDate = newPlace.savedDate))
        } else {
            selectedPlacesDao.insertPlace(newPlace)

            // If there were 5 or more entries, delete the oldest ones beyond the newest 4
            val placesToDelete = if (allLocalPlaces.size >= 5) {
                // With 7 saved, the 3 oldest go, leaving 4 plus the new one, so at most 5 rows
                // remain after an insert.
                allLocalPlaces
                    .sortedBy { it.savedDate } // Sort by oldest first for deletion
                    .take(allLocalPlaces.size - 4) // Oldest entries, leaving the newest 4
            } else {
                emptyList()
            }

            placesToDelete.forEach {
                selectedPlacesDao.deletePlace(it)
            }
        }
    }
}
