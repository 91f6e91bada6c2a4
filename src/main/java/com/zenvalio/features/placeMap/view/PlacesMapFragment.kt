package com.zenvalio.features.placeMap.view

import actionbar.FragmentActionBar
import actionbarconfig.ActionConfig
import actionbarconfig.SecondaryActionConfig
import android.os.Bundle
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
import fragments.FragmentCallbacks
import kotlinx.coroutines.launch
import loadstate.LoadState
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

class PlacesMapFragment : FootprintListFragment<FootprintAdapter, PlacesMapViewModel>(),
    FragmentCallbacks,
    PlaceViewHolder.OnPlaceSelectedListener {

    override val viewModel: PlacesMapViewModel by viewModel()
    override val mapEnabled: Boolean = true

    override val placeType: String = "place"

    private val placeAdapter by lazy { createPlaceAdapter() }
    private lateinit var binding: SearchScreenBinding
    private lateinit var placesMapViews: MapSearchFragment

    private var snackbar: Snackbar? = null


    override fun getViewModelStoreOwner(): ViewModel = viewModel
    override fun getRecyclerView(): RecyclerView = binding.footprintRecyclerView

    override fun getListColumnCount(): Int = 1

    override fun isPullToRefreshEnabled(): Boolean = false

    override fun setupEmptyState() {}

    override fun onLoadMore() {}

    override fun onRefresh() {
        super.onRefresh()
        viewModel.refresh()
    }

    override fun onFootprintSelected(footprint: Footprint) {
        super.onFootprintSelected(footprint)
        viewModel.setSelectedFootprint(FootprintToFullModel().convert(footprint))
    }

    override fun resetToTop() {
        placesMapViews.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        placesMapViews.setSheetDraggable()
        getRecyclerView().u1(0)
    }

    override fun isScrolledFromTop(): Boolean {
        val layoutManager = getRecyclerView().layoutManager as LinearLayoutManager
        return layoutManager.m2() > 0
    }

    private fun createPlaceAdapter(): AutocompleteAdapter {
        return AutocompleteAdapter(this)
    }

    private fun createViewController(): LocationFetcher {
        return LocationFetcher(this, binding, viewModel)
    }

    private fun initPlacesMapViews(onCompleted: () -> Unit) {
        placesMapViews = MapSearchFragment(
            lifecycleScope,
            viewModel,
            binding,
            createViewController(),
            { navigator.navigateToLocationSettings() },
            this,
            { enabled ->
                viewModel.appBarConfigurator!!.updateConfig(
                    if (enabled) ActionConfig() else SecondaryActionConfig()
                )
            },
            this,
            navigator,
            requireContext(),
            { fetchFootprintsFor(it) },
        ).apply {
            // The map may become ready after this fragment has been detached. Returning early
            // keeps requireContext() below from throwing and stops a camera controller being set
            // for a dead view.
            onMapReadyCallback {
                if (!this@PlacesMapFragment.isFragmentActive()) return@onMapReadyCallback

                this@PlacesMapFragment.viewModel.setGeoInterface(
                    CameraController(
                        mapboxMapView = this.mapboxView,
                        context = this@PlacesMapFragment.requireContext(),
                    )
                )
                // This runs only after the geo interface is set, so the location setup that
                // follows, which selects a place, always has a camera controller to drive.
                onCompleted.invoke()
            }
        }
    }

    private fun initLocationServices(locationServicePreInitialized: LocationFetcher) {
        // This can run late, through the map-ready callback, so it is a no-op once the fragment is
        // inactive.
        if (!isFragmentActive()) return

        // This store is activity-scoped, so it carries a place chosen in another fragment of the
        // same activity.
        val sharedVm by activityViewModels<PlacesMapSharedDataStore>()

        viewModel.setOriginFootprint(sharedVm.getSharedData())

        // A place passed in from elsewhere wins over the current location. It is applied only if
        // this screen has not already selected one, so coming back does not reselect it.
        if (sharedVm.getSharedData().getSelectedPlace() != null) {
            binding.searchEditText.text.clear()
            resetSearchUi()
            if (!viewModel.getPlacesMapState().value!!.hasSelectedPlace()) {
                viewModel.selectPlace(sharedDataStoreContent = sharedVm.getSharedData())
            }
        } else {
            // Without a selected place, fall back to the current location
            if (viewModel.getPlacesMapState().value?.getSelectedLocation() == null ||
                sharedVm.getSharedData().shouldUseCurrentLocation()) {
                binding.searchEditText.text.clear()
                resetSearchUi()
                viewModel.selectPlace(locationFetcher = locationServicePreInitialized)
            }
        }

        placesMapViews.refreshAll()
        placesMapViews.init()
    }

    private fun setupRecyclerView() {
        setRecyclerViewAdapter(
            FootprintAdapter(
                getAdapterDependencies(),
                { userId ->
                    val trip = binding.searchEditText.text.toString().ifEmpty {
                        ContextCompat.getString(requireContext(), R.string.my_expenditures)
                    }
                    navigator.openTrip(
                        entityId = userId,
                        trip = trip,
                        fromSmartList = true,
                    )
                },
                FootprintViewStateStore(),
            )
        )

        binding.autocompleteRecyclerView.adapter = placeAdapter
        binding.autocompleteRecyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun fetchFootprintsFor(selectedText: String) {
        // Callbacks that arrive while another fragment is on top are dropped.
        if (getActiveFragment(mainActivity) != this) return
        if (!NetworkUtils.isNetworkConnected(this)) {
            coreUtil.showNoConnection()
            return
        }

        lifecycleScope.launch {
            try {
                val trip = TripLoader(storage = storage).fetchTrip(selectedText)

                // A null trip means nothing is opened.
                if (trip != null) {
                    navigator.openTripWithFootprint(
                        user = trip.getMap().getUsers().getOrNull(0),
                        places = trip.getMap(),
                        curFootprint = trip.getSelectedFootprint(),
                        coordinates = trip.getCoordinates().map { CoordinateToModel().convert(it) }
                    )
                }
            } catch (e: Throwable) {
                // Navigation failures are ignored; the message is only built
                "Error during navigation: ${e.message}"
            }
        }

    }

    private fun observeMapStatus() {
        viewModel.getPlaceSearchResults().observe(viewLifecycleOwner) { status ->
            onMapStatusChanged(status)
        }
    }


    private fun onMapStatusChanged(status: PlacesResultData) {
        getRecyclerViewAdapter().setViewState(status)
        // The map is redrawn and refitted only when a refresh is flagged or on a fresh first page.
        // For example, page 2, or page 1 served from cache, updates only the list.
        val shouldRefreshMap = viewModel.getPlacesMapState().value!!.shouldRefreshMap()
        if (shouldRefreshMap || (status.getPage() == 1 &&
            !status.isFromCache())) {
            viewModel.updateMapState(footprintsLoaded = true)

            // Footprints are converted to coordinates before the camera is fitted, so the fit
            // covers exactly this result set.
            placesMapViews.mapboxMapManager.setLayerData(
                    status.getFootprints().map { ModelToCoordinate().convert(it) }.toMutableList(),
            )
            placesMapViews.mapboxMapManager.fitCamera(resetLimits = false)

            placesMapViews.refreshState()
        }

        placesMapViews.updateSheetState()

        val lastResult = status.getLastResult()

        if (lastResult != null) {

            // A finished load with no footprints counts as a failed search. It shows the snackbar
            // and clears the loading flag, but not while a refresh is still running.
            if (lastResult.getLoadState() is LoadState.Data && lastResult.getFootprints().isEmpty() &&
                !lastResult.isRefreshing()) {
                showErrorSnackbar()
                viewModel.updateMapState(loadResult = true, loadError = false, isLoading = false)
            } else if (lastResult.getLoadState() is LoadState.Error && !lastResult.isRefreshing()) {
                viewModel.updateMapState(loadError = true)
                // When a message is already showing, this return also skips the search-this-area
                // button update below.
                if (coreUtil.isShowing()) return
                SnackbarHelper.showError(coreUtil, (lastResult.getLoadState() as LoadState.Error).getErrorMessage())
            } else {
                viewModel.updateMapState(loadError = false)
            }

            setSearchThisAreaButtonEnabled(
                lastResult.isRefreshing() || lastResult.isLoading()
            )
        }

    }

    private fun observeUiState() {
        viewModel.getPlacesMapState().observe(viewLifecycleOwner) { uiState ->
            onUiStateUpdated(uiState)
        }
    }

    private fun onUiStateUpdated(data: PlacesMapData) {
        placesMapViews.setReloadButtonEnabled(data.isReloadButtonEnabled())
    }

    private fun observePlaceSelection() {
        viewModel.selectedPlace.observe(viewLifecycleOwner) { uiState ->
            onAutocompleteResults(uiState)
        }
    }

    private fun onAutocompleteResults(data: AutocompletePlaceData) {
        placeAdapter.setResults(data.getPlaces())
    }


    private fun observeExpandedState() {
        // This flag is local to this observer and starts false. An expanded first emission
        // therefore switches to the list layout, while a collapsed one changes only the places.
        var isExpanded = false
        viewModel.getPlacesMapState().observe(viewLifecycleOwner) { data ->
            if (isExpanded != data.isExpanded()) {
                isExpanded = data.isExpanded()
                if (data.isExpanded()) {
                    placesMapViews.hideMapControls()
                    placesMapViews.refreshState()
                    placesMapViews.showListToolbar()
                } else {
                    placesMapViews.showMapControls()
                    placesMapViews.showSearchBar()
                    placesMapViews.hideListToolbar()
                    // A saved camera is restored; without one the camera is fitted to what is
                    // drawn. The camera is saved in onDestroyView.
                    viewModel.getPlacesMapState().value?.getCameraState()?.toCameraOptions()
                        ?.let { placesMapViews.mapboxView.getMapboxMap().setCamera(it) }
                        ?: placesMapViews.mapboxMapManager.fitCamera(resetLimits = false)
                }
            }
            // Places are updated on every emission, not only when the expansion changes.
            placesMapViews.updatePlaces(data.getPlacesState())
        }
    }

    private fun observeSearchButtonVisibility() {
        // The baseline comes from the current value, which may be null. A null baseline never
        // equals the first emission, so that emission is always handled.
        var isSearchThisAreaButtonVisible = viewModel.getPlacesMapState().value?.isSearchThisAreaButtonVisible()
        viewModel.getPlacesMapState().observe(viewLifecycleOwner) { data ->
            if (isSearchThisAreaButtonVisible == data.isSearchThisAreaButtonVisible())
                return@observe // no change

            // When the button is not allowed, false is written back without updating the baseline.
            // The emission that follows then matches or hides the button, so it never shows.
            if (!data.isSearchThisAreaAllowed() &&
                data.isSearchThisAreaButtonVisible()) {
                viewModel.updateMapState(isSearchThisAreaButtonVisible = false)
                return@observe
            }

            isSearchThisAreaButtonVisible = data.isSearchThisAreaButtonVisible()
            if (data.isSearchThisAreaButtonVisible()) {
                placesMapViews.showLocateButton(true)
            } else {
                placesMapViews.hideLocateButton()
            }
        }
    }

    override fun onPlaceSelected(autocompletePlaceModel: AutocompletePlaceModel) {
        // A place without coordinates is first resolved by its id. It is not selected here.
        if (autocompletePlaceModel.isMissingLocation()) {
            viewModel.getPlaceLatLngFromId(autocompletePlaceModel.getPlaceId())
        } else {
            // Handle regular selection
            selectPlace(autocompletePlaceModel)
        }
    }

    override fun selectPlace(autocompletePlaceModel: AutocompletePlaceModel) {
        resetSearchUi()

        val placeName = autocompletePlaceModel.getName()
        // A null name leaves the search field empty.
        placesMapViews.setSearchText(placeName ?: "")
        hideKeyboardFromView(binding.root)
        viewModel.setPlace(autocompletePlaceModel)
    }

    private fun resetSearchUi() {
        // This clears the selection, hides the search-this-area button, collapses the sheet and
        // makes it draggable again. Every new selection starts from this state.
        viewModel.updateMapState(selection = null, isSearchThisAreaButtonVisible = false, isLoading = false)
        placesMapViews.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        placesMapViews.setSheetDraggable()
    }

    private fun showErrorSnackbar() {
        val current = snackbar
        if (current != null && current.L()) return

        snackbar = SnackbarFactory.create(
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
        viewModel.getLastSelectedPlaceResults()

        // These flags are reset for each new fragment instance. The map is then redrawn on the
        // first page of results, even if a view model from earlier keeps other state.
        viewModel.updateMapState(isRestored = false, footprintsLoaded = false)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        // Inflate the layout using view binding
        binding = SearchScreenBinding.bind(layoutInflater.inflate(R.layout.search_screen, container, false))

        // Configure the action bar
        val actionBar = viewModel.configureActionBar(FragmentActionBar(mainActivity, null))
        // The action bar starts with ActionConfig. The callback passed to MapSearchFragment
        // switches it to SecondaryActionConfig while disabled.
        actionBar.configure(ActionConfig(), isVisible = true)

        val locationServicePreInitialized = createViewController()
        // The location fetcher is built now, but location setup waits for the map-ready callback.
        // Selecting a place before the map exists would have no camera to move.
        initPlacesMapViews(
            onCompleted = {
                initLocationServices(
                    locationServicePreInitialized = locationServicePreInitialized)
                })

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
        placesMapViews.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The selected feature, camera and sheet state are kept in the view model. When the view
        // is rebuilt, the saved camera and the sheet state can be restored.
        viewModel.updateMapState(
            lastViewedFootprint = placesMapViews.mapboxMapManager.selectedFeature,
            cameraState = placesMapViews.mapboxView.getMapboxMap().cameraState,
            bottomSheetState = placesMapViews.bottomSheetBehavior.state
        )
    }
}
