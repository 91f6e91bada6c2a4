/*
 * Backs the places map screen: it turns map moves, autocomplete picks, saved arguments and the
 * user's location into bounding-box searches and keeps list, autocomplete and map state in
 * LiveData. Each selection path ends in beginPlaceSelection, which resets placesUiState, disables
 * the map controls and asks placesRepository to fetch places. loadPlaces collects both
 * repositories' state flows and feeds results back into placesUiState and autocompleteState, and
 * those handlers re-enable the controls. setGeoInterface must run before any camera or
 * bounding-box call, and coroutines launched with exceptionHandler report failures as an error
 * result.
 */
package app.places

import android.location.Location
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.api.ApiFailure
import app.api.Resource
import app.ui.actionbar.ActionBarHelper
import app.footprint.model2.FootprintModel
import app.footprint.ui.FootprintListViewModel
import app.geo.PlaceTypeRadius
import app.location.LocationRequester
import app.logging.ErrorLogger
import app.map.sync.PlacesSearchViewModel
import app.map.sync.SelectedPlacesViewModel
import app.maps.model.AutocompletePlaceModel
import app.maps.model.BoundingBoxModel
import app.maps.model.LatLngModel
import app.maps.model.PlacesExploreInputModel
import app.maps.model.PlacesExploreModel
import com.zenvalio.core.util.DelayedTask
import com.mapbox.geojson.Feature
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the map, search and places state of the places map screen
 */
class PlacesMapViewModel(
    private val placesRepository: PlacesSearchViewModel,
    private val autocompleteRepository: SelectedPlacesViewModel
) :
    FootprintListViewModel() {
    /**
     * Only isLoadingInitial is set from the flag; isLoadingMoreData stays as it is.
     */
    fun setLoading(loadMoreData: Boolean) {
        placesUiState.value = placesUiState.value?.copy(isLoadingInitial = loadMoreData)
    }

    /**
     * A null state or a null flattened list counts as no rows, so the result is false.
     */
    override fun hasCursorRows(): Boolean =
        placesUiState.value?.flattenedPlaceList?.isNotEmpty() ?: false


    private val searchOptionsState = MutableLiveData(PlacesMapSharedData())

    /**
     * placesUiState is replaced wholesale by beginPlaceSelection and copied field by field
     * everywhere else, so fields not named in a copy survive between updates.
     */
    private val placesUiState = MutableLiveData(PlacesResultData())
    private val autocompleteState = MutableLiveData(AutocompletePlaceData())


    /**
     * updateMapState reads its defaults with !!, so this value must never be set to null.
     */
    val mapViewState = MutableLiveData(PlacesMapData())
    /**
     * Every camera and bounding-box method goes through this, so calling one before
     * setGeoInterface throws UninitializedPropertyAccessException.
     */
    private lateinit var placesMapViewModelGeoInterface: CameraPort

    /**
     * Coroutines that carry this handler log the failure and turn it into an error result in
     * placesUiState instead of crashing.
     */
    private val exceptionHandler: CoroutineExceptionHandler = PlacesExceptionHandler()
    /**
     * The debouncer runs on Main with a 600 ms delay; searchAutocomplete schedules work on it for
     * typed queries and cancels it when the query is cleared.
     */
    private val debouncer = DelayedTask(600L, Dispatchers.Main + exceptionHandler)

    fun setGeoInterface(placesMapViewModelGeoInterface: CameraPort) {
        this.placesMapViewModelGeoInterface = placesMapViewModelGeoInterface
    }

    /** The screen's app bar, kept so the map's callbacks can switch its config. */
    private var appBar: ActionBarHelper? = null

    /**
     * The same helper is returned so the caller can keep using it; getActionBar hands it back
     * later.
     */
    fun configureActionBar(actionBar: ActionBarHelper): ActionBarHelper = actionBar.also { appBar = it }

    fun getActionBar(): ActionBarHelper? = appBar

    // Parameters left out keep the current map view state
    fun updateMapState(
        callOutFeature: Feature? = mapViewState.value?.callOutFeature,
        cameraState: CameraState? = mapViewState.value?.lifecycleSavedCameraState,
        referenceCameraState: CameraState? = mapViewState.value?.referenceCameraState,
        isSearchExpanded: Boolean = mapViewState.value!!.isSearchExpanded,
        hasSearchEditTextFocus: Boolean = mapViewState.value!!.hasSearchEditTextFocus,
        isSearchThisAreaButtonEnabled: Boolean = mapViewState.value!!.isSearchThisAreaButtonEnabled,
        isSearchThisAreaButtonVisible: Boolean = mapViewState.value!!.isSearchThisAreaButtonVisible,
        isReloadButtonVisible: Boolean = mapViewState.value!!.isReloadButtonVisible,
        isBottomSheetExpanded: Boolean = mapViewState.value!!.isBottomSheetExpanded,
        isBottomSheetEnabled: Boolean = mapViewState.value!!.isBottomSheetEnabled,
        bottomSheetPosition: Int = mapViewState.value!!.bottomSheetPosition,
        hasNewArgsDataBeenLoaded: Boolean = mapViewState.value!!.hasNewArgsDataBeenLoaded,
        initialMapDrawComplete: Boolean = mapViewState.value!!.initialMapDrawComplete
    ) {
        // A new PlacesMapData is built instead of copying, so a field added to PlacesMapData needs
        // its own parameter here or it falls back to the class default on every update.
        mapViewState.value = PlacesMapData(
            isSearchThisAreaButtonEnabled = isSearchThisAreaButtonEnabled,
            isSearchThisAreaButtonVisible = isSearchThisAreaButtonVisible,
            isSearchExpanded = isSearchExpanded,
            isReloadButtonVisible = isReloadButtonVisible,
            hasSearchEditTextFocus = hasSearchEditTextFocus,
            callOutFeature = callOutFeature,
            lifecycleSavedCameraState = cameraState,
            referenceCameraState = referenceCameraState,
            bottomSheetPosition = bottomSheetPosition,
            isBottomSheetExpanded = isBottomSheetExpanded,
            isBottomSheetEnabled = isBottomSheetEnabled,
            hasNewArgsDataBeenLoaded = hasNewArgsDataBeenLoaded,
            initialMapDrawComplete = initialMapDrawComplete
        )
    }

    /**
     * Ends loading and lets the user search again; after an error the reload (locate) button is
     * shown so the position can be asked for again.
     */
    fun applyStateDefaults(isError: Boolean = false) {
        // Both loading flags are cleared together so neither the initial spinner nor the paging
        // state is left on.
        placesUiState.value = placesUiState.value?.copy(isLoadingInitial = false, isLoadingMoreData = false)
        // The reload button shows only when isError is true; with the default false it is hidden.
        updateMapState(
            isSearchThisAreaButtonEnabled = true,
            isReloadButtonVisible = isError,
            isBottomSheetEnabled = true
        )
        updateShowLoadingFooter(false)
    }

    /**
     * The place's own bounding box wins; without one, latitude and longitude must be non-null (the
     * !! throws otherwise) and the box is built around them with the PlaceTypeRadius value for the
     * place type. The country code is passed as the query, which beginPlaceSelection stores as the
     * countryCode of the search input.
     */
    fun selectAutocompletePlace(autocompletePlaceModel: AutocompletePlaceModel) {
        val bbox = if (autocompletePlaceModel.boundingBox != null) {
            autocompletePlaceModel.toBoundingBoxModel()!!
        } else {
            placesMapViewModelGeoInterface.buildBoundingBox(
                latLng = LatLngModel(
                    autocompletePlaceModel.latitude!!, autocompletePlaceModel.longitude!!
                ), zoomLevel = PlaceTypeRadius(autocompletePlaceModel.placeType).radius
            )
        }
        // The selection is saved in its own coroutine and the search below does not wait for it.
        addAutocompleteSelection(autocompletePlaceModel)
        selectPlace(bbox, autocompletePlaceModel.addressCountryCode)
    }


    /**
     * A non-empty query runs only after the debouncer's delay, so each keystroke reschedules the
     * search. An empty query resets the state, cancels any pending search so an older query cannot
     * land afterwards, and searches with the empty string at once.
     */
    fun searchAutocomplete(
        query: String,
        limitResults: Int = 10,
    ) {
        viewModelScope.launch {
            if (query.isNotEmpty()) {
                debouncer.schedule {
                    viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
                        if (query.isEmpty()) {
                            autocompleteRepository.resetState()
                            return@launch
                        }
                        val lang = Locale.getDefault().language
                        autocompleteRepository.searchPlaces(query, lang, limitResults)
                    }
                }
            } else {
                autocompleteRepository.resetState()
                debouncer.cancel()
                val lang = Locale.getDefault().language
                autocompleteRepository.searchPlaces(query, lang, limitResults)
            }
        }
    }

    /**
     * The search bounds come from the target options, not from the camera's position while it is
     * still animating.
     */
    private fun animateCamera(cameraOptions: CameraOptions, query: String?) {
        placesMapViewModelGeoInterface.animate(cameraOptions)
        moveCameraAndSelect(cameraOptions, query)
    }

    /**
     * The saved state is turned back into options only to compute its bounds and start a search;
     * unlike animateCamera, no animate call is made.
     */
    fun moveCamera(cameraState: CameraState) {
        val cameraOptions = CameraOptions.Builder()
            .center(cameraState.center)
            .zoom(cameraState.zoom)
            .pitch(cameraState.pitch)
            .bearing(cameraState.bearing)
            .build()
        moveCameraAndSelect(cameraOptions)
    }

    /**
     * With no query the search input gets a null country code.
     */
    private fun moveCameraAndSelect(
        options: CameraOptions, query: String? = null
    ) {
        val bounds = placesMapViewModelGeoInterface.buildBoundingBox(options)
        beginPlaceSelection(bounds, query)
    }


    /**
     * Loads the next part of the current search, using the input model stored by
     * beginPlaceSelection. The isLoadingMoreData guard keeps overlapping requests from starting;
     * results come back through placesRepository.state while loadPlaces is collecting.
     */
    fun beginSearch(): Job {
        return viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            if (placesUiState.value?.isLoadingMoreData == true) {
                return@launch
            }
            placesUiState.value = placesUiState.value?.copy(isLoadingMoreData = true)

            launch {
                if (placesUiState.value?.currentlyLoadedPlacesInputModel == null) {
                    // The exception reaches exceptionHandler, which stores an error result.
                    throw Exception("More Bounding box is null")
                }
                val bbox = placesUiState.value!!.currentlyLoadedPlacesInputModel!!
                placesRepository.fetchPlaceDetails(bbox)
            }
        }
    }

    /**
     * The !! holds because the state starts with a default PlacesMapSharedData and
     * setSearchOptions only stores non-null models.
     */
    val searchOptions: PlacesMapSharedData
        get() = searchOptionsState.value!!


    val autocompleteStateLiveData: MutableLiveData<AutocompletePlaceData>
        get() = autocompleteState

    val placesUiStateLiveData: MutableLiveData<PlacesResultData>
        get() = placesUiState

    /**
     * Deletes the saved place with this id, then runs an empty autocomplete search so
     * autocompleteState is refreshed.
     */
    fun fetchPlaceById(id: String): Job {
        return viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            autocompleteRepository.deleteSelectedPlace(id)
            autocompleteRepository.searchPlaces("")
        }
    }

    /**
     * Shared end of the autocomplete, arguments and user-location paths: bounds become camera
     * options, then the camera animates and the search starts.
     */
    private fun selectPlace(placeBounds: BoundingBoxModel, query: String? = null) {
        animateCamera(placesMapViewModelGeoInterface.buildCameraOptions(placeBounds), query)
    }

    /**
     * 25.0 fills the second buildBoundingBox argument, the slot selectAutocompletePlace fills with
     * a PlaceTypeRadius value; no query is passed, so the country code is null.
     */
    fun moveToUserLocation(userLocation: Location) {
        selectPlace(
            placesMapViewModelGeoInterface.buildBoundingBox(
                LatLngModel(
                    lat = userLocation.latitude,
                    lng = userLocation.longitude
                ), 25.0
            )
        )
    }

    /**
     * A new error is built from the same failure and compared with the stored places; if they
     * compare equal the method returns early, so a repeated error does not emit again.
     */
    private fun handlePlaceResult(result: Resource.Error<List<PlacesExploreModel>>) {
        val places = Resource.Error<List<PlacesExploreModel>>(result.error)

        if (placesUiState.value!!.places == places) {
            return
        }

        placesUiState.value =
            placesUiState.value?.copy(isLoadingInitial = false, places = places)
        updateMapState(isSearchThisAreaButtonEnabled = true)
        updateShowLoadingFooter(false)
    }

    /**
     * Each success replaces the stored places with the result; the page number is read from the
     * repository when the result arrives.
     */
    private fun handleSearchResult(result: Resource<List<PlacesExploreModel>>) {
        updateMapState(
            isSearchThisAreaButtonEnabled = true, isBottomSheetEnabled = true
        )
        placesUiState.value = placesUiState.value?.copy(
            isLoadingInitial = false,
            isLoadingMoreData = false,
            page = placesRepository.currentPage,
            places = result
        )
        updateShowLoadingFooter(false)
    }

    /**
     * Begins a places search for the given bounds and query
     */
    private fun beginPlaceSelection(
        placeModel: BoundingBoxModel, query: String?
    ) {
        // The query string becomes the country code of the search input.
        val placesInput = PlacesExploreInputModel(
            boundingBoxModel = placeModel, countryCode = query
        )
        // A fresh PlacesResultData drops the previous places and page; beginSearch later reads the
        // input model stored here.
        placesUiState.value = PlacesResultData(
            isLoadingInitial = true,
            currentlyLoadedPlacesInputModel = placesInput
        )
        // Controls stay disabled until a result handler, applyStateDefaults or the exception
        // handler changes the state again.
        updateMapState(
            callOutFeature = null,
            isSearchThisAreaButtonEnabled = false,
            isSearchThisAreaButtonVisible = false,
            isReloadButtonVisible = false,
            isBottomSheetEnabled = false
        )

        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            launch{
                placesRepository.fetchPlaces(placesInput)
            }
        }
    }

    /**
     * Saved arguments with a bounding box start a search and mark the new arguments as loaded;
     * otherwise the current location is requested, and nothing happens when no requester is given.
     */
    fun processSelection(
        downloadManager: LocationRequester? = null,
        component: PlacesMapSharedData? = null
    ) {

        viewModelScope.launch {
            launch {
                if (component?.place?.boundingBox != null) {
                    selectPlace(component.place.boundingBox!!, component.place.countryCode)
                    updateMapState(hasNewArgsDataBeenLoaded = true)
                } else {
                    downloadManager?.requestCurrentLocation()
                }
            }

        }

    }

    /**
     * Both collectors run side by side in coroutineScope, so the returned Job stays active while
     * either one is collecting, and cancelling it stops both. Search results reach the UI only
     * while this job is running.
     */
    fun loadPlaces(): Job {
        return viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            coroutineScope {
                // Job 1: listen for place search results
                launch {
                    placesRepository.state.collect { placeResult ->
                        when (placeResult) {
                            is Resource.Success -> {
                                handleSearchResult(placeResult)
                            }

                            is Resource.Loading -> {
                                // The Loading state only shows the footer; the loading flags are
                                // left as they are.
                                updateShowLoadingFooter(true)
                            }

                            is Resource.Error -> {
                                handlePlaceResult(placeResult)
                            }

                            is Resource.Empty -> {
                                // An Empty result is only logged and leaves the UI state
                                // untouched.
                                Log.d("PlacesMapViewModel", "Result is Empty")
                            }
                        }
                    }

                }

                // Job 2: listen for autocomplete results
                launch {
                    autocompleteRepository.state.collect { result ->
                        autocompleteState.value = autocompleteState.value?.copy(places = result)
                    }
                }
            }
        }
    }

    /**
     * The Job is returned but selectAutocompletePlace ignores it.
     */
    private fun addAutocompleteSelection(place: AutocompletePlaceModel): Job {
        return viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            autocompleteRepository.saveSelectedPlace(place)
        }
    }

    fun setSearchOptions(model: PlacesMapSharedData) {
        searchOptionsState.value = model
    }


    /**
     * Swaps an updated footprint into every loaded place that holds one with the same id; it
     * returns early when there is no list. The list is copied, but the footprints lists of the
     * places are changed in place, and only the first match in each place is replaced. For
     * example, id 7 at index 2 of place 0 replaces place 0's footprints[2], and the list is stored
     * again as a success.
     */
    fun replaceFootprint(footprint: FootprintModel) {
        val placeList = placesUiState.value?.places?.data?.toMutableList() ?: return
        placeList.forEachIndexed { index, place ->
            val foundIndex = place.footprints.indexOfFirst { it.id == footprint.id }
            if (foundIndex != -1) {
                placeList[index].footprints[foundIndex] = footprint
            }
        }

        placesUiState.value = placesUiState.value?.copy(places = Resource.Success(placeList))
    }

    /**
     * An inner class so it can write placesUiState; it ends initial loading and stores an
     * UnknownError holding the throwable, leaving isLoadingMoreData and the map controls
     * unchanged.
     */
    private inner class PlacesExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, throwable: Throwable) {
            ErrorLogger.log(throwable.toString())

            placesUiState.value = placesUiState.value?.copy(
                isLoadingInitial = false,
                places = Resource.Error(ApiFailure.UnknownError(error = throwable))
            )
        }
    }
}
