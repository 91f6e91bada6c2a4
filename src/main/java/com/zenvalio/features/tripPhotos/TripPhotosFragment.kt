/*
 * Shows a trip's photos in a grid with pull-to-refresh, driven by navigation arguments, a view
 * model and a TripPhotosLoader. The loader is built in onCreate and started in onCreateView;
 * request results arrive through onEvent and onNotification, which set the view model's load
 * state. Photo data reaches the view through the collector in observeState, which swaps the grid
 * for a status overlay when no data is present. Grid scroll position is kept both in the view
 * model, across view recreation, and in the saved-instance bundle.
 */
package com.zenvalio.features.tripPhotos

import app.ui.actionbar.ActionBarHelper
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout
import app.ui.binding.GridRefreshBinding
import extensions.toScrollState
import app.ui.fragments.BaseFragment
import app.gallery2.ListCache
import kotlin.math.max
import kotlinx.coroutines.launch
import tripphotos.LoadState
import tripphotos.TripPhotosAdapter
import tripphotos.TripPhotosFragmentArgs

/**
 * Displays a gallery of all photos associated with a specific {@link Map}.
 */
class TripPhotosFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    ZenvaLioSwipeRefreshLayout.ChildScrollUpCallback {
    /**
     * Created in onCreateView, so callers that can run without a view (onSaveInstanceState,
     * onStop) check isInitialized first.
     */
    private lateinit var binding: GridRefreshBinding
    private val screenKey = "trip/photos"
    /**
     * Holds the navigation arguments; tripId, tripName and userId are all read from here.
     */
    private val mapInfoViewModel: TripPhotosFragmentArgs by navArgs()
    private val viewModel: TripPhotosViewModel by viewModels()
    /**
     * Null until initGridAdapter runs; observeState reaches it through safe calls.
     */
    private var adapter: TripPhotosAdapter? = null
    /**
     * Built in onCreate, started in onCreateView, re-requested on refresh and torn down in
     * onDestroyView.
     */
    private lateinit var tripPhotosLoaderManager: TripPhotosLoader

    /**
     * Builds the map object handed to the photo viewer from the trip id and name arguments.
     */
    private fun buildMapInfo() = Map().apply {
        id = mapInfoViewModel.tripId
        name = mapInfoViewModel.tripName
    }

    private fun buildUserInfo() = UserInfo().apply {
        id = mapInfoViewModel.userId
    }

    private fun showEmptyState() {
        binding.gridView.visibility = View.GONE
        showStatusOverlay()
    }

    private fun showGrid() {
        binding.gridView.visibility = View.VISIBLE
        hideStatusOverlays()
    }

    private fun hideStatusOverlays() {
        binding.contentLayout.visibility = View.GONE
        binding.emptyText.visibility = View.GONE
    }

    /**
     * Starts with an empty list; the real photos arrive later through replacePhotos in
     * observeState.
     */
    private fun initGridAdapter() {
        adapter = TripPhotosAdapter(requireContext(), R.layout.feature_trip_photos_grid_item,
            emptyList(), mapInfoViewModel.tripId) { fp, photo ->
            navigator.openFootprint(fp, false, photo.filename, -1)
        }
        binding.gridView.adapter = adapter
        binding.gridView.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            // Header rows occupy a full row of grid positions each
            val realPos = position - (binding.gridView.headerViewCount * binding.gridView.numColumns)
            showViewerAt(max(0.0, realPos.toDouble()).toInt())
        }
    }

    private fun setupSwipeRefresh() {
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.app_card_background)
        )
        binding.refreshLayout.setOnRefreshListener(this)
        binding.refreshLayout.setColorSchemeResources(R.color.app_icons_secondary)
    }

    private fun observeState() {
        // Collecting in the view lifecycle scope stops the collector when the view is destroyed,
        // so it never touches a stale binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.photos.collect { data ->
                binding.refreshLayout.isRefreshing = false
                if (data != null) {
                    adapter?.replacePhotos(data.assets)
                    showGrid()
                } else {
                    adapter?.clear()
                    showEmptyState()
                }
            }
        }
    }

    /**
     * Only failures of request type 155 are handled here; other types are ignored.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // 155 is the request type of the trip photos load
        if (requestType != 155) return
        binding.refreshLayout.isRefreshing = false
        viewModel.setLoadState(LoadState.ERROR)
    }

    /**
     * A successful 155 request marks the state LOADED; every other notification goes to the base
     * class.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        if (requestType == 155) {
            viewModel.setLoadState(LoadState.LOADED)
        } else {
            super.onNotification(requestType, metaData)
        }
    }

    override fun getAppBarProvider(): TripPhotosViewModel = viewModel

    override val screenName: String get() = screenKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback's flag says whether the spinner should show; when offline it shows the
        // no-connection message, sets ERROR and stops the spinner instead.
        tripPhotosLoaderManager = TripPhotosLoader(
            mainActivity, requireContext(), storage, viewModel, mapInfoViewModel.tripId
        ) { requested ->
            if (NetworkUtils.isConnected(requireContext())) {
                if (requested) binding.refreshLayout.isRefreshing = true
            } else {
                coreUtil.showNoConnection()
                viewModel.setLoadState(LoadState.ERROR)
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GridRefreshBinding.inflate(inflater, container, false)
        // Loading starts before the adapter and collector exist; observeState runs after
        // initGridAdapter, so its first emission finds a non-null adapter.
        tripPhotosLoaderManager.loadTripPhotos()
        viewModel.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.toolbarInclude.appBar)
        ).applyActionBarConfig(
            title = mapInfoViewModel.tripName,
            logoVisible = false
        )
        initGridAdapter()
        setupSwipeRefresh()
        observeState()
        return binding.root
    }

    private fun showViewerAt(position: Int) {
        // The full asset list is copied into the shared cache for the viewer. The grid is only
        // visible once photos is non-null, so a click implies data is present.
        ListCache.getInstance().setList(ArrayList(viewModel.photos.value!!.assets))
        navigator.openPhotoViewer(buildMapInfo(), buildUserInfo(), position, true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::binding.isInitialized) {
            // The grid state is stored under screenName, which onViewCreated reads back.
            outState.putParcelable(screenName, binding.gridView.onSaveInstanceState())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model state is applied first; a saved bundle, when present, is applied after it
        // and wins.
        val scrollState = viewModel.listState
        if (scrollState != null) {
            binding.gridView.onRestoreInstanceState(scrollState.bundle)
        }
        if (savedInstanceState != null) {
            val gridState = savedInstanceState.getParcelable<Parcelable>(screenName)
            if (gridState != null) {
                binding.gridView.onRestoreInstanceState(gridState)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (this::binding.isInitialized) {
            // Saves the scroll position to the view model so a view rebuilt in the same fragment
            // instance returns to it.
            viewModel.setListState(binding.gridView.toScrollState())
        }
    }

    override fun onDestroyView() {
        // The loader is released before the base class tears the view down.
        tripPhotosLoaderManager.destroyLoader()
        super.onDestroyView()
    }

    override fun onRefresh() {
        tripPhotosLoaderManager.requestPhotos(true)
    }

    override fun canChildScrollUp(): Boolean {
        val grid = binding.gridView
        // True once the grid is scrolled. For example, with first visible position 0, first child
        // top -10 and padding 0, the result is true, so a swipe scrolls the grid and does not
        // trigger a refresh.
        return grid.childCount > 0 && (grid.firstVisiblePosition > 0 ||
            grid.getChildAt(0).top < grid.paddingTop)
    }

    private fun showStatusOverlay() {
        // Both overlays are hidden first; while LOADING nothing is shown, when offline the content
        // layout appears, and otherwise the empty text appears.
        hideStatusOverlays()
        if (viewModel.loadState.value == LoadState.LOADING) return
        if (!NetworkUtils.isConnected(requireContext())) {
            binding.contentLayout.visibility = View.VISIBLE
        } else {
            binding.emptyText.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Forms a per-map key by appending mapId to a fixed prefix.
         */
        @JvmStatic fun lastRequestPrefKey(mapId: String): String {
            return "com.zenvalio.app.lanreNix.LanreNixView.SHARED_PREF_LAST_REQUEST/" + mapId
        }
    }
}
