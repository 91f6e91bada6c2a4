/*
 * Shows a map of places with a bottom-sheet footprint list and an autocomplete search, wiring a
 * MapSearchFragment helper to a PlacesMapViewModel. onCreateView inflates the binding, builds the
 * map helper, sets up both adapters and registers LiveData observers. initLocationServices runs
 * only after the map finishes its setup; it applies the shared arguments and picks either the
 * passed place or the current location. Results from placesUiStateLiveData fill the list, redraw
 * map layers and drive snackbars and the reload button. The mapViewState observers toggle
 * gestures, toolbars and the search-this-area button, and the view model keeps map state across
 * view recreation: onCreate resets the draw flags and onDestroyView saves the camera, selected
 * feature and sheet position.
 */
package com.zenvalio.features.placeMap.view

import actionbar.FragmentActionBar
import actionbarconfig.ActionConfig
import actionbarconfig.SecondaryActionConfig
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.autocomplete.AutocompleteAdapter
import app.autocomplete.FootprintAdapter
import app.autocomplete.PlaceViewHolder
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.getActiveFragment
import com.zenvalio.core.util.getUsers
import com.zenvalio.core.util.hideKeyboardFromView
import com.zenvalio.core.util.isFragmentActive
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.mapbox.maps.toCameraOptions
import app.ui.binding.SearchScreenBinding
import app.footprint.ui.FootprintListFragment
import app.footprint.ui.FootprintViewStateStore
import app.ui.fragments.ScrollableFragment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import app.api.Resource
import app.autocomplete.PeopleViewHolder
import app.location.LocationFetcher
import app.footprint4.CoordinateToModel
import app.footprint4.FootprintToFullModel
import app.footprint4.ModelToCoordinate
import app.map.search.CameraController
import app.map.search.MapSearchFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.maps.model.AutocompletePlaceModel
import app.places.AutocompletePlaceData
import app.places.PlacesMapData
import app.places.PlacesMapSharedDataStore
import app.places.PlacesMapViewModel
import app.places.PlacesResultData

/**
 * Serves as the footprint list host, as a ScrollableFragment target for scrollToTop and
 * canScrollUp, and as the listener that receives autocomplete taps through onSelect and onRemove.
 */
class PlacesMapFragment : FootprintListFragment<FootprintAdapter, PlacesMapViewModel>(),
    ScrollableFragment,
    PlaceViewHolder.OnPlaceSelectedListener {

    /**
     * Koin supplies this view model, scoped to the fragment; it is also returned as
     * appBarProvider.
     */
    override val viewModel: PlacesMapViewModel by viewModel()
    val mapEnabled: Boolean = true

    override val screenName: String = "place"
    // Not loaded through the request service, so no request event is this screen's.
    override val requestType: Int = -1

    /**
     * Lazy, so the autocomplete adapter is built on first use; it reports taps back to this
     * fragment.
     */
    private val placeAdapter by lazy { createPlaceAdapter() }
    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: SearchScreenBinding
    /**
     * Assigned in initPlacesMapViews. Every later call on the map helper (onRefresh, scrollToTop,
     * onResume, onDestroyView) needs onCreateView to have run first.
     */
    private lateinit var placesMapViews: MapSearchFragment

    /**
     * Holds the last empty-result snackbar so that showErrorSnackbar does not stack a second one
     * while it is shown or queued.
     */
    private var snackbar: Snackbar? = null


    override val appBarProvider: ViewModel get() = viewModel
    // The places' footprints come from the server and are stored nowhere: their details bind from their arguments.
    override val isPrivateMode: Boolean = true
    override val recyclerView: RecyclerView get() = binding.footprintRecyclerView

    fun getListColumnCount(): Int = 1

    override fun canLoadMore(): Boolean = false

    override fun initViews() {}

    override fun loadInitialData() {}

    /**
     * Refresh is tied to what is on screen: after the base refresh, the map's live camera state is
     * handed to moveCamera.
     */
    override fun onRefresh() {
        super.onRefresh()
        viewModel.moveCamera(placesMapViews.mapboxView.getMapboxMap().cameraState)
    }

    /**
     * Keeps the view model's list in step with an edited footprint by converting it to the full
     * model and replacing it there.
     */
    override fun onFootprintUpdated(footprint: Footprint) {
        super.onFootprintUpdated(footprint)
        viewModel.replaceFootprint(FootprintToFullModel().convert(footprint))
    }

    /**
     * The sheet is collapsed and made draggable again before the list scrolls back to position 0.
     */
    override fun scrollToTop() {
        placesMapViews.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        placesMapViews.setSheetDraggable(true)
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * The cast assumes a LinearLayoutManager. For example, if item 3 is the first visible item the
     * result is true, and if item 0 is visible it is false.
     */
    override fun canScrollUp(): Boolean {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        return layoutManager.findFirstVisibleItemPosition() > 0
    }

    private fun createPlaceAdapter(): AutocompleteAdapter {
        return AutocompleteAdapter(this)
    }

    /**
     * Each call builds a new LocationFetcher. onCreateView keeps one for initLocationServices, and
     * initPlacesMapViews passes another to the map helper.
     */
    private fun createViewController(): LocationFetcher {
        return LocationFetcher(this, binding, viewModel)
    }

    /**
     * Builds the map helper with callbacks for location settings, action-bar switching
     * (ActionConfig when enabled, SecondaryActionConfig otherwise) and footprint fetching by text,
     * then starts the map setup.
     */
    private fun initPlacesMapViews(onCompleted: () -> Unit) {
        placesMapViews = MapSearchFragment(
            lifecycleScope,
            viewModel,
            binding,
            createViewController(),
            { navigator.navigateToLocationSettings() },
            this,
            { enabled ->
                viewModel.getActionBar()!!.updateConfig(
                    if (enabled) ActionConfig() else SecondaryActionConfig()
                )
            },
            this,
            navigator,
            requireContext(),
            { fetchFootprintsFor(it) },
        ).apply {
            setupMap {
                // If the fragment is no longer active when setup completes, neither the camera
                // controller nor onCompleted is set up.
                if (!this@PlacesMapFragment.isFragmentActive()) return@setupMap

                // The controller is set before onCompleted runs, so the view model has it when
                // initLocationServices starts a selection.
                this@PlacesMapFragment.viewModel.setGeoInterface(
                    CameraController(
                        mapboxView = this.mapboxView,
                        context = this@PlacesMapFragment.requireContext(),
                    )
                )
                onCompleted.invoke()
            }
        }
    }

    /**
     * Reads the activity-scoped shared arguments and chooses the starting content. A passed place
     * is processed unless hasNewArgsDataBeenLoaded is already true; otherwise the current location
     * is used. Listeners are bound only at the end.
     */
    private fun initLocationServices(locationServicePreInitialized: LocationFetcher) {
        if (!isFragmentActive()) return

        val sharedVm by activityViewModels<PlacesMapSharedDataStore>()

        viewModel.setSearchOptions(sharedVm.args)

        if (sharedVm.args.place != null) {
            binding.searchEditText.text.clear()
            resetSearchUi()
            // The !! relies on mapViewState already holding a value. onCreate resets this flag to
            // false, so a new fragment instance processes the passed place.
            if (!viewModel.mapViewState.value!!.hasNewArgsDataBeenLoaded) {
                viewModel.processSelection(component = sharedVm.args)
            }
        } else {
            // Without a selected place, fall back to the current location
            if (viewModel.mapViewState.value?.lifecycleSavedCameraState == null ||
                sharedVm.args.aroundMe) {
                // Reached on a first visit with no saved camera, or whenever aroundMe is set.
                // Coming back with a saved camera and aroundMe false keeps the restored view
                // untouched.
                binding.searchEditText.text.clear()
                resetSearchUi()
                viewModel.processSelection(downloadManager = locationServicePreInitialized)
            }
        }

        // The helper state is refreshed and its listeners are bound after the selection has been
        // started.
        placesMapViews.refreshState()
        placesMapViews.bindListeners()
    }

    private fun setupRecyclerView() {
        // The person callback opens a trip titled by the current search text.
        recyclerViewAdapter =
            FootprintAdapter(
                callbacks,
                object : PeopleViewHolder.PersonSelectedCallback { override fun onPersonSelected(userId: String) {
                    // For example, with "Paris" typed the trip is titled "Paris"; with an empty
                    // box it falls back to the my_expenditures string.
                    val trip = binding.searchEditText.text.toString().ifEmpty {
                        ContextCompat.getString(requireContext(), R.string.my_expenditures)
                    }
                    navigator.openTrip(
                        entityId = userId,
                        trip = trip,
                        fromSmartList = true,
                    )
                } },
                FootprintViewStateStore(),
            )

        // The autocomplete list uses its own adapter and a vertical LinearLayoutManager, separate
        // from the footprint list behind recyclerView.
        binding.autocompleteRecyclerView.adapter = placeAdapter
        binding.autocompleteRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * The map helper calls this with a selected text. It acts only when this fragment is the
     * activity's active one and the network is connected, and shows the no-connection message
     * otherwise. The load runs in lifecycleScope, so it is cancelled when the fragment's lifecycle
     * is destroyed.
     */
    private fun fetchFootprintsFor(selectedText: String) {
        if (mainActivity.getActiveFragment() != this) return
        if (!NetworkUtils.isNetworkConnected(this)) {
            coreUtil.showNoConnection()
            return
        }

        lifecycleScope.launch {
            try {
                val trip = TripLoader(networkManager = storage).fetchTrip(selectedText)

                // A null trip opens nothing. Otherwise the first user of the trip is passed, or
                // null when it has no users.
                if (trip != null) {
                    navigator.openTripWithFootprint(
                        user = trip.trip.getUsers().getOrNull(0),
                        places = trip.trip,
                        curFootprint = trip.selectedFootprint,
                        coordinates = trip.footprintCoordinates.map { CoordinateToModel().convert(it) }
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that coroutine cancellation stops the coroutine instead of being
                // reported as a navigation error.
                throw e
            } catch (e: Throwable) {
                Log.e("PlacesMapFragment", "Error during navigation: ${e.message}", e)
                // Navigation failures are shown to the user while the fragment is active
                if (isFragmentActive()) {
                    SnackbarFactory.makeSnackbar(
                        requireContext(),
                        0,
                        binding.root,
                        "Error during navigation: ${e.message}",
                        0,
                    ).show()
                }
            }
        }

    }

    /**
     * Bound to viewLifecycleOwner, so the observer stops with the view and is registered again on
     * each onCreateView.
     */
    private fun observeMapStatus() {
        viewModel.placesUiStateLiveData.observe(viewLifecycleOwner) { status ->
            onMapStatusChanged(status)
        }
    }


    /**
     * Order matters: the list gets the new state first, then the map may be redrawn, then sheet
     * dragging is set, and only then is the one-shot result consumed.
     */
    private fun onMapStatusChanged(status: PlacesResultData) {
        recyclerViewAdapter.setViewState(status)
        // The map is redrawn and refitted only when a refresh is flagged or on a fresh first page.
        // For example, page 2, or page 1 still loading, updates only the list.
        val shouldRefreshMap = !viewModel.mapViewState.value!!.initialMapDrawComplete
        if (shouldRefreshMap || (status.page == 1 &&
            !status.isLoading())) {
            // The flag is set before drawing, so later pages update only the list until onCreate
            // resets it.
            viewModel.updateMapState(initialMapDrawComplete = true)

            // Map layers are replaced with every flattened place, then the camera is fitted to
            // them without resetting its limits.
            placesMapViews.mapboxMapManager.setLayerData(
                    status.flattenedPlaces.map { ModelToCoordinate().convert(it) }.toMutableList(),
            )
            placesMapViews.mapboxMapManager.fitCamera(resetLimits = false)

            placesMapViews.refreshState()
        }

        // Sheet dragging follows isBottomSheetEnabled on every status, whether or not the map was
        // redrawn.
        placesMapViews.setSheetDraggable(viewModel.mapViewState.value!!.isBottomSheetEnabled)

        // Only a non-null value from consume() updates the snackbar, the reload button and the
        // loading footer; with null they stay as they were.
        val lastResult = status.consume()

        if (lastResult != null) {

            // A finished load with no footprints counts as a failed search. It shows the snackbar,
            // but not while a refresh is still running.
            if (lastResult.places is Resource.Success && lastResult.flattenedPlaceList.isEmpty() &&
                !lastResult.isLoadingInitial) {
                showErrorSnackbar()
                viewModel.updateMapState(isReloadButtonVisible = false)
            } else if (lastResult.places is Resource.Error && !lastResult.isLoadingInitial) {
                // An error shows the reload button. If coreUtil is already showing something, the
                // return also skips the loading-footer update below.
                viewModel.updateMapState(isReloadButtonVisible = true)
                if (coreUtil.isShowing) return
                coreUtil.showError((lastResult.places as Resource.Error).error)
            } else {
                viewModel.updateMapState(isReloadButtonVisible = false)
            }

            // The footer stays visible while either the initial load or a later load is running.
            viewModel.updateShowLoadingFooter(
                lastResult.isLoadingInitial || lastResult.isLoading()
            )
        }

    }

    private fun observeUiState() {
        viewModel.mapViewState.observe(viewLifecycleOwner) { uiState ->
            onUiStateUpdated(uiState)
        }
    }

    /**
     * Only the reload button follows this state here; the other mapViewState observers handle the
     * rest.
     */
    private fun onUiStateUpdated(data: PlacesMapData) {
        placesMapViews.setReloadButtonEnabledState(data.isReloadButtonVisible)
    }

    private fun observePlaceSelection() {
        viewModel.autocompleteStateLiveData.observe(viewLifecycleOwner) { uiState ->
            onAutocompleteResults(uiState)
        }
    }

    private fun onAutocompleteResults(data: AutocompletePlaceData) {
        placeAdapter.setResults(data.places)
    }


    /**
     * isExpanded is local to each registration and starts false. A first state with the sheet
     * collapsed therefore changes only the app bar, while a first expanded state runs the expanded
     * branch.
     */
    private fun observeExpandedState() {
        var isExpanded = false
        viewModel.mapViewState.observe(viewLifecycleOwner) { data ->
            if (isExpanded != data.isBottomSheetExpanded) {
                isExpanded = data.isBottomSheetExpanded
                if (data.isBottomSheetExpanded) {
                    // When expanded, map gestures are turned off and the list toolbar is shown.
                    // When collapsed, gestures return, the search bar animates in and the toolbar
                    // is hidden.
                    placesMapViews.disableMapGestures()
                    placesMapViews.refreshState()
                    placesMapViews.showListToolbar()
                } else {
                    placesMapViews.enableMapGestures()
                    placesMapViews.animateSearchBarIn()
                    placesMapViews.hideListToolbar()
                    // A saved camera is restored; without one the camera is fitted to what is
                    // drawn. The camera is saved in onDestroyView.
                    viewModel.mapViewState.value?.lifecycleSavedCameraState?.toCameraOptions()
                        ?.let { placesMapViews.mapboxView.getMapboxMap().setCamera(it) }
                        ?: placesMapViews.mapboxMapManager.fitCamera(resetLimits = false)
                }
            }
            // Runs on every emission, even when the expansion state has not changed.
            placesMapViews.applyAppBarConfiguration()
        }
    }

    private fun observeSearchButtonVisibility() {
        // Seeded with the current value, so a first emission equal to it is ignored.
        var isSearchThisAreaButtonVisible = viewModel.mapViewState.value?.isSearchThisAreaButtonVisible
        viewModel.mapViewState.observe(viewLifecycleOwner) { data ->
            if (isSearchThisAreaButtonVisible == data.isSearchThisAreaButtonVisible)
                return@observe // no change

            // A button that is visible but not enabled is switched off in the view model instead
            // of shown, and the tracked value is left unchanged.
            if (!data.isSearchThisAreaButtonEnabled &&
                data.isSearchThisAreaButtonVisible) {
                viewModel.updateMapState(isSearchThisAreaButtonVisible = false)
                return@observe
            }

            isSearchThisAreaButtonVisible = data.isSearchThisAreaButtonVisible
            if (data.isSearchThisAreaButtonVisible) {
                placesMapViews.showLocateButton(true)
            } else {
                placesMapViews.hideLocateButton()
            }
        }
    }

    override fun onSelect(autocompletePlaceModel: AutocompletePlaceModel) {
        // A place without coordinates is not selected: its saved entry is looked up by id again
        // (dropped and the saved places reloaded).
        if (autocompletePlaceModel.latitude == null || autocompletePlaceModel.longitude == null) {
            viewModel.fetchPlaceById(autocompletePlaceModel.placeId)
        } else {
            // Handle regular selection
            selectPlace(autocompletePlaceModel)
        }
    }

    /**
     * Removal makes the same fetchPlaceById call as a tapped place without coordinates.
     */
    override fun onRemove(model: AutocompletePlaceModel) {
        viewModel.fetchPlaceById(model.placeId)
    }

    /**
     * Clears the search state, shows displayPlace in the search box (empty text when it is null),
     * hides the keyboard, then hands the model to the view model.
     */
    fun selectPlace(autocompletePlaceModel: AutocompletePlaceModel) {
        resetSearchUi()

        val placeName = autocompletePlaceModel.displayPlace
        placesMapViews.setSearchText(placeName ?: "")
        binding.root.hideKeyboardFromView()
        viewModel.selectAutocompletePlace(autocompletePlaceModel)
    }

    /**
     * Clears the callout, hides search-this-area, stops the loading indicator, and collapses and
     * unlocks the sheet. It runs before each new selection.
     */
    private fun resetSearchUi() {
        viewModel.updateMapState(callOutFeature = null, isSearchThisAreaButtonVisible = false)
        viewModel.setLoading(false)
        placesMapViews.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        placesMapViews.setSheetDraggable(true)
    }

    private fun showErrorSnackbar() {
        val current = snackbar
        if (current != null && current.isShownOrQueued) return

        snackbar = SnackbarFactory.makeSnackbar(
            requireContext(),
            0,
            binding.root,
            requireContext().getString(2132018073),
            0,
        )
        snackbar!!.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The places load starts at creation, before any view or observer exists.
        viewModel.loadPlaces()

        // Resetting both flags lets the passed place be processed and makes the first status after
        // view creation redraw and fit the map.
        viewModel.updateMapState(hasNewArgsDataBeenLoaded = false, initialMapDrawComplete = false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // Inflate the layout using view binding
        binding = SearchScreenBinding.bind(layoutInflater.inflate(R.layout.search_screen, container, false))

        // Configure the action bar
        val actionBar = viewModel.configureActionBar(FragmentActionBar(mainActivity, null))
        actionBar.configure(ActionConfig(), isVisible = true)

        // Created before the map helper and handed to initLocationServices once the map setup
        // completes.
        val locationServicePreInitialized = createViewController()
        initPlacesMapViews(
            onCompleted = {
                initLocationServices(
                    locationServicePreInitialized = locationServicePreInitialized)
                })

        // recyclerViewAdapter is assigned here, before the observers that call setViewState on it
        // are registered.
        setupRecyclerView()

        observeMapStatus()
        observePlaceSelection()
        observeSearchButtonVisibility()
        observeUiState()
        observeExpandedState()

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The top margin is applied again on every resume.
        placesMapViews.updateTopMargin()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The selected feature, camera and sheet state are kept in the view model. When the view
        // is rebuilt, the saved camera and the sheet state can be restored.
        viewModel.updateMapState(
            callOutFeature = placesMapViews.mapboxMapManager.selectedFeature,
            cameraState = placesMapViews.mapboxView.getMapboxMap().cameraState,
            bottomSheetPosition = placesMapViews.bottomSheetBehavior.state
        )
    }
}
