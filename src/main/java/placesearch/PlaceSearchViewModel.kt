package placesearch

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.Resource
import app.geo.search.AutocompleteClient
import app.liststate.ListStateViewModel
import app.maps.model.AutocompletePlaceModel
import app.network.ErrorMapper
import app.ui.actionbar.ActionBarHelper
import datamappers.PhotoDtoMapper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * State of the place search screen: the places the autocomplete service found for the last query.
 * A query typed character by character is sent once typing pauses; a submitted one at once.
 */
class PlaceSearchViewModel(
    private val autocompleteClient: AutocompleteClient
) : ListStateViewModel() {

    private val results = MutableLiveData<Resource<List<AutocompletePlaceModel>>>(Resource.Empty())
    val searchResults: LiveData<Resource<List<AutocompletePlaceModel>>> = results

    /** The running search; a newer query cancels it. */
    private var searchJob: Job? = null

    /** Starts the screen with no results. */
    fun initialize() {
        searchJob?.cancel()
        results.value = Resource.Empty()
    }

    fun attachActionBar(actionBarHelper: ActionBarHelper): ActionBarHelper =
        mergeAppBarConfigurator(actionBarHelper)

    fun search(query: String, sendImmediately: Boolean) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            if (!sendImmediately) delay(TYPING_DELAY_MS)
            results.value = Resource.Loading(results.value?.data)
            results.value = autocompleteClient.autocomplete(query).fold(
                onSuccess = { places -> Resource.Success(places.map { PhotoDtoMapper().map(it) }) },
                onFailure = { error -> ErrorMapper().map(error) }
            )
        }
    }

    private companion object {
        const val TYPING_DELAY_MS = 400L
    }
}
