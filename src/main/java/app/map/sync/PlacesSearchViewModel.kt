package app.map.sync

import app.api.Resource
import app.geo.search.PlaceExplorer
import app.maps.model.PlacesExploreInputModel
import app.maps.model.PlacesExploreModel
import datamappers.CollectionDtoMapper
import app.fetch.BaseNetworkAndOfflineRepo

/**
 * ViewModel responsible for managing the business logic related to fetching and handling place data.
 */
class PlacesSearchViewModel(
    private val placesApiService: PlaceExplorer,
) : BaseNetworkAndOfflineRepo<PlacesExploreModel>(Resource.Empty()) {

    /** Fetches places page by page from the API based on the given parameters. */
    suspend fun fetchPlaceDetails(body: PlacesExploreInputModel) {
        // Each page index from fetchPages goes to explorePlaces with the same body. Nothing is
        // reset, so this continues the current search.
        fetchPages(
            fetch = { page ->
                placesApiService.explorePlaces(body, page).map { places ->
                    CollectionDtoMapper().map(places)
                }
            },
        )
    }

    /** Resets the state and fetches places from the API based on the given parameters. */
    suspend fun fetchPlaces(body: PlacesExploreInputModel) {
        // State is reset before the request, unlike fetchPlaceDetails.
        reset()
        // The page argument is ignored, and explorePlaces is called without a page.
        fetchFromNetwork(
            fetch = { _ ->
                placesApiService.explorePlaces(body).map {
                    CollectionDtoMapper().map(it)
                }
            },
        )
    }
}
