/*
 * Shows places on a map with a bottom sheet list and an autocomplete search, passing user actions
 * to PlacesMapViewModel and redrawing from its LiveData. onCreateView inflates the layout, starts
 * the map and registers observers on mapViewState(), searchState() and adapterEvents(); some of
 * these keep their own last-seen value so they react only to changes. Once the map reports ready,
 * onPlacesMapReady uses the activity's location state to decide whether to load places. In
 * onDestroyView the selected feature, camera state and sheet peek height go back to the view model
 * so a later view can restore them. binding and placesMapViews are lateinit and assigned in
 * onCreateView, so anything that touches them must not run before it.
 */
package com.zenvalio.architecture.ui.placeMap.view

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import animation.animateSearchExpand
import baselist.BaseListFragment
import baselist.ListPresenter
import bindings.PlacesMapBinding
import com.zenvalio.R
import com.zenvalio.app.ListScrollable
import com.zenvalio.datamodel.Footprint
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.createSnackbar
import com.zenvalio.util.currentFragment
import com.zenvalio.util.isReady
import com.zenvalio.util.ownersOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.mapbox.maps.toCameraOptions
import converters.FeatureConverter
import converters.FootprintConverter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import location.LocationHelper
import locationmodel.LocationViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import placedata.AutocompletePlace
import places.AutocompleteSearch
import places.FootprintListAdapter
import places.PlacesAdapter
import placesmap.MapInitArgs
import placesmap.PlacesMapViews
import placesmodel.PlacesMapViewModel
import search.SearchResultState

class PlacesMapFragment : BaseListFragment<FootprintListAdapter, PlacesMapViewModel>(), ListScrollable,
    AutocompleteSearch.Listener {

    override val viewModel: PlacesMapViewModel by viewModel()

    override val footprintRecyclerView: RecyclerView
        get() = binding.g
    override val isScrolledDown: Boolean
        get() {
            // The result is the index of the first item at least partly on screen. Position 0 and
            // an empty list, which gives -1 (RecyclerView.NO_POSITION), both count as not scrolled
            // down. The cast throws if a different layout manager is set.
            val layoutManager = footprintRecyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
            return firstVisibleItemPosition > 0
        }
    override val analyticsScreenID: String
        get() = "place"

    private lateinit var binding: PlacesMapBinding
    private lateinit var placesMapViews: PlacesMapViews
    /**
     * Lazy, so the adapter is built on first use: either in setupRecyclerView or when an adapter
     * event arrives.
     */
    private val placesAdapter by lazy { createPlacesAdapter() }
    /**
     * Kept so showErrorSnackbar can skip a new snackbar while this one is still shown or queued.
     */
    private var snackbar: Snackbar? = null

    override fun hasToolbarOffset() = false

    override fun getLayoutMode(): Int = 1

    override fun onFootprintSelected(footprint: Footprint) {
        super.onFootprintSelected(footprint)
        // After the base class handles the selection, the footprint is converted to an item for
        // the view model.
        viewModel.selectFootprint(FootprintConverter().toItem(footprint))
    }

    override fun onAutocompletePlaceSelected(autocompletePlaceModel: AutocompletePlace) {
        // Clears the selected id, hides the search-area button and collapses the sheet before the
        // new search text is shown and the view model is told.
        resetPlacesMapViews()
        placesMapViews.setSearchText(autocompletePlaceModel.text().orEmpty())
        binding.root.animateSearchExpand()
        viewModel.selectAutocomplete(autocompletePlaceModel)
    }

    override fun onAutocompletePlaceClicked(autocompletePlaceModel: AutocompletePlace) {
        // Stored places open directly by id. Any other suggestion takes the same path as a
        // selection.
        if (autocompletePlaceModel.isStored) {
            viewModel.openStoredPlace(autocompletePlaceModel.placeId())
        } else {
            onAutocompletePlaceSelected(autocompletePlaceModel)
        }
    }

    override fun isFloatingMapEnabled(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.onCreateScreen()
        // Runs once per fragment rather than once per view, so a recreated view keeps whatever
        // state the view model holds.
        viewModel.updateViewState(isSheetExpanded = false, isMapUpdateNeeded = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = PlacesMapBinding.bind(layoutInflater.inflate(R.layout.places_map, container, false))

        viewModel.bind(AppBarConfigurator(mainActivity, null))
            .configure(AppBarConfigurator.Style.TRANSPARENT, visible = true)

        val locationHelper = createLocationHelper()
        // The map loads asynchronously. onPlacesMapReady runs only after startMap's callback has
        // passed the map to the view model.
        initPlacesMapViews { onPlacesMapReady(locationHelper) }

        // Creates footprintListAdapter, which observeSearchState renders into, so it must run
        // before the observers are registered.
        setupRecyclerView()
        observeSearchState()
        observeAdapterEvents()
        observeSearchAreaButton()
        observeMapViewState()
        observeSheetExpansion()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The peek height is stored as the sheet offset, and the camera and selected feature are
        // saved so observeSheetExpansion can restore them later.
        viewModel.updateViewState(
            selectedFeature = placesMapViews.mapController.selectedFeature(),
            cameraState = placesMapViews.mapView.getMapboxMap().cameraState,
            sheetOffset = placesMapViews.sheetBehavior.peekHeight,
        )
    }

    private fun observeAdapterEvents() {
        viewModel.adapterEvents().observe(viewLifecycleOwner) { event ->
            placesAdapter.selectPlace(event.placeId())
        }
    }

    private fun observeSheetExpansion() {
        // Holds the last applied expansion, so the sheet and map are rearranged only when the flag
        // flips. It starts false to match onCreate, so a first emission with false changes nothing
        // here.
        var isSheetExpanded = false
        viewModel.mapViewState().observe(viewLifecycleOwner) { mapViewState ->
            if (isSheetExpanded != mapViewState.isSheetExpanded) {
                isSheetExpanded = mapViewState.isSheetExpanded
                if (mapViewState.isSheetExpanded) {
                    placesMapViews.disableSheetDrag()
                    placesMapViews.expandMap()
                    placesMapViews.showMapControlButtons()
                } else {
                    placesMapViews.showSheet()
                    placesMapViews.collapseSheet()
                    placesMapViews.hideMapControlButtons()
                    // The camera is restored only when a saved camera state exists. restoreCamera
                    // gets this flag along with the options, which are null when nothing was
                    // saved.
                    val restoreCameraPosition =
                        viewModel.mapViewState().value?.cameraState() != null
                    viewModel.mapViewState().value?.cameraState()?.toCameraOptions()
                        .let { placesMapViews.mapController.restoreCamera(restoreCameraPosition, it) }
                }
            }
            // Applied on every emission, even when the expansion did not change.
            placesMapViews.setSheetOffset(mapViewState.sheetOffset())
        }
    }

    private fun observeSearchState() {
        viewModel.searchState().observe(viewLifecycleOwner) { searchState ->
            footprintListAdapter.render(searchState!!)
            // Features go to the map when a search was explicitly requested, or when page 1 is no
            // longer pending. For example, page 2 arriving while isSearchRequested is false
            // updates only the list. The !! throws if the view model has no map state yet.
            if (viewModel.mapViewState().value!!.isSearchRequested ||
                (searchState.page() == 1) && !searchState.isPending
            ) {
                viewModel.updateViewState(isMapUpdateNeeded = true)
                placesMapViews.mapController.setFeatures(
                    searchState.results().map { FeatureConverter().toFeature(it) }.toMutableList(),
                    null, null
                )
                placesMapViews.mapController.refresh()
                placesMapViews.expandMap()
            }
            placesMapViews.onSearchStateRendered()
            searchState.pendingResult()?.let { pendingResult ->
                if (pendingResult.result() is SearchResultState.Empty &&
                    pendingResult.results().isEmpty() && !pendingResult.isInitial
                ) {
                    // Applies only to an empty result that is not the initial one: it shows the
                    // no-places snackbar and marks the state empty.
                    showErrorSnackbar()
                    viewModel.updateViewState(isEmpty = true, isError = false, isLoading = false)
                } else if (pendingResult.result() is SearchResultState.Error && !pendingResult.isInitial) {
                    viewModel.updateViewState(isError = true)
                    if (messageDisplayer.isShown) {
                        // Returning here also skips the setEmptyVisible call below for this
                        // emission.
                        return@observe
                    }
                    val error = pendingResult.result() as SearchResultState.Error
                    messageDisplayer.show(error.message())
                } else {
                    viewModel.updateViewState(isError = false)
                }
                // In every other case, the empty view is shown while the result is the initial one
                // or more results are loading.
                setEmptyVisible(pendingResult.isInitial || pendingResult.isLoadingMore)
            }
        }
    }

    private fun observeMapViewState() {
        viewModel.mapViewState().observe(viewLifecycleOwner) { mapViewState ->
            placesMapViews.setMapFeatures(mapViewState.mapFeatures())
        }
    }

    private fun observeSearchAreaButton() {
        // Seeded from the current value, so a first emission that matches it is ignored.
        var showSearchButton: Boolean? = viewModel.mapViewState().value?.isSearchAreaVisible
        viewModel.mapViewState().observe(viewLifecycleOwner) { mapViewState ->
            if (showSearchButton == mapViewState.isSearchAreaVisible) {
                return@observe
            }
            if (!mapViewState.isUserMoving && mapViewState.isSearchAreaVisible) {
                // A visible button is reset in the view model while the user is not moving.
                // showSearchButton stays unchanged, so the emission that follows is compared with
                // the last state actually shown.
                viewModel.updateViewState(isSearchAreaVisible = false)
                return@observe
            }
            showSearchButton = mapViewState.isSearchAreaVisible
            if (mapViewState.isSearchAreaVisible) {
                placesMapViews.showSearchAreaButton(true)
            } else {
                placesMapViews.hideSearchAreaButton()
            }
        }
    }

    private fun createLocationHelper() = LocationHelper(this, binding, viewModel)

    private fun createPlacesAdapter(): PlacesAdapter {
        return PlacesAdapter(this)
    }

    private fun initPlacesMapViews(onCompleted: () -> Unit) {
        val context = requireContext()
        placesMapViews = PlacesMapViews(
            lifecycleScope = lifecycleScope,
            viewModel = viewModel,
            binding = binding,
            locationHelper = createLocationHelper(),
            onBack = { navigationService.navigateBack() },
            autocompleteListener = this,
            appBarListener = { visible -> applyAppBarStyle(transparent = visible) },
            listener = this,
            navigationService = navigationService,
            context = context,
            navigateToPlace = { urlId -> navigateToPlace(urlId) }
        )
        placesMapViews.startMap {
            // If the fragment is no longer ready when the map finishes, neither initMap nor
            // onCompleted runs.
            if (!isReady()) return@startMap
            viewModel.initMap(MapInitArgs(placesMapViews.mapView, requireContext()))
            onCompleted()
        }
    }

    private fun applyAppBarStyle(transparent: Boolean) {
        // Throws if the view model holds no app bar configurator.
        viewModel.appBarConfigurator!!
            .style(
                if (transparent) AppBarConfigurator.Style.TRANSPARENT else AppBarConfigurator.Style.OPAQUE
            )
    }

    private fun navigateToPlace(urlId: String) {
        // Drops the request unless this fragment is the one currently shown in mainActivity.
        if (currentFragment(mainActivity) != this) return
        lifecycleScope.launch {
            try {
                // A null search result opens nothing. getOrNull(0) passes the map's first owner as
                // userInfo, or null when there are no owners.
                PlaceSearcher(networkManager).search(urlId)?.let { item ->
                    navigationService.openPlace(
                        userInfo = item.map().ownersOf().getOrNull(0),
                        map = item.map(),
                        path = item.placeName()
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so lifecycleScope can cancel the coroutine, rather than it being
                // reported as a navigation error.
                throw e
            } catch (e: Throwable) {
                Log.e("PlacesMapFragment", "Error during navigation: ${e.message}", e)
                // Navigation failures are shown to the user while the fragment is ready
                if (isReady()) {
                    createSnackbar(
                        requireContext(), 0,
                        binding.root, "Error during navigation: ${e.message}", 0
                    ).show()
                }
            }
        }
    }

    private fun onPlacesMapReady(locationHelper: LocationHelper) {
        if (!isReady()) return
        // Shares the LocationViewModel owned by the activity.
        val locationViewModel by activityViewModels<LocationViewModel>()
        // The view model always receives the current location state, even when it is null.
        viewModel.setLocation(locationViewModel.state().value)
        // Reset map views and search state based on location or viewModel state.
        if (locationViewModel.state().value?.location() != null) {
            // Always reset the search text when location changes.
            binding.q.text.clear()
            resetPlacesMapViews()
            // Always load the location when available, but only if not currently searching.
            if (!viewModel.mapViewState().value!!.isSearchActive) {
                // The !! relies on the location having been checked as non-null just above.
                viewModel.loadPlace(locationState = locationViewModel.state().value!!)
            }
        } else if (viewModel.mapViewState().value?.selectedId() == null || locationViewModel.state().value?.isPending == true) {
            // Without a location, load through the location helper unless a place is selected
            // and no location is pending.
            binding.q.text.clear()
            resetPlacesMapViews()
            // When neither branch applies (a place is selected and no location is pending), no
            // load starts, but the sheet is still refreshed below.
            viewModel.loadPlace(locationHelper = locationHelper)
        }
        placesMapViews.refreshSheet()
        placesMapViews.onPlacesReady()
    }

    private fun resetPlacesMapViews() {
        // Shared by autocomplete selection and map readiness. It clears the selected id and the
        // search-area and loading flags before collapsing the sheet and resetting its scroll.
        viewModel.updateViewState(selectedId = null, isSearchAreaVisible = false, isLoading = false)
        placesMapViews.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        placesMapViews.resetSheetScroll()
    }

    private fun setupRecyclerView() {
        // performSearch is passed in as the adapter's search callback.
        footprintListAdapter = FootprintListAdapter(footprintSource(), ::performSearch, ListPresenter())
        binding.s.adapter = placesAdapter
        binding.s.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun performSearch(urlId: String) {
        // urlId is the search term. The display text falls back to R.string.empty_feed when
        // binding.q holds no text.
        val text = binding.q.text.toString().ifEmpty { ContextCompat.getString(requireContext(), R.string.empty_feed) }
        navigationService.startSearch(
            searchTerm = urlId, displayText = text,
            saved = true
        )
    }

    override fun onSetupNavigation() = Unit

    override fun onReleaseResources() = Unit

    override fun onMapReset() {
        placesMapViews.setSheetState(BottomSheetBehavior.STATE_COLLAPSED)
        placesMapViews.resetSheetScroll()
        // Brings the footprint list back to its first item with an animated scroll.
        footprintRecyclerView.smoothScrollToPosition(0)
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        viewModel.firstLoad()
    }

    override fun onResume() {
        super.onResume()
        // placesMapViews is assigned in onCreateView, which comes before onResume in the
        // lifecycle.
        placesMapViews.resume()
    }

    private fun showErrorSnackbar() {
        // Repeated calls while a snackbar is shown or queued are ignored.
        if (snackbar?.isShownOrQueued == true) return
        snackbar = createSnackbar(
            requireContext(), 0,
            binding.root, requireContext().getString(R.string.snackbar_no_places), 0
        )
        snackbar!!.show()
    }
}
