/*
 * Shows one trip as a scrolling list of footprints, with a small map preview above it that pins
 * under the app bar once the header scrolls past it. A CursorLoader queries the trip's footprints
 * in the trip's saved date order, and each result passes through showCursorData into the view
 * model and the adapter. Scroll callbacks run onVisibleItemsChanged, which switches the app bar
 * config, pins or unpins the map through updateMapSticky, and selects the footprint at the current
 * list position on the map. The map's camera state is stored in the view model when the view is
 * destroyed and restored by setUpMap. The menu provider is added in onResume and removed in
 * onStop, and the header, options sheet and menu callbacks hand their actions to the navigator or
 * to dialogs.
 */
package com.zenvalio.features.trip

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.actionbar.ActionBarHelper
import app.ui.actionbar.showWordBesideIcon
import appbarconfig.ActionBarDefaultConfig
import appbarconfig.ActionBarIconConfig
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.FootprintCoordinate
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.vibrateHeavy
import com.zenvalio.core.util.dpToPx
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.buildPrefixedKey
import com.zenvalio.core.util.smoothScrollTo
import com.zenvalio.features.trip.tripHeader.TripHeaderViewHolder
import com.zenvalio.features.webView.WebViewLauncher
import com.zenvalio.ui.MainActivity
import com.zenvalio.ui.view.SwipeRefreshHelper
import com.zenvalio.ui.view.TripProgressOverlay
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import app.footprint4.CoordinateToModel
import app.data.repository.DatabaseManager
import app.ui.binding.TripListBinding
import app.editroute.EditRouteArgs
import app.footprint.ui.FootprintListFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.dialog.MapOptionsSheet
import app.map.FootprintMapController
import app.map.centerOnUserLocation
import app.map.createMapView
import app.map.setPinTranslation
import app.map.spinCameraWithCallback
import navargs.ActivityModel
import app.navigation.ResultListener
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import app.sharevideo.ShareVideoDialogFragment
import app.trip.edit.NewEditTripSharedViewModel
import app.trip.share.TripShareDialogFragment
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Trip list screen built on FootprintListFragment; this class supplies the recycler view, page
 * size, refresh hooks and notification handling that the base class calls.
 */
class TripFragment :
    FootprintListFragment<TripAdapter, TripViewModel>() {

    private lateinit var binding: TripListBinding
    /**
     * Scroll distance in px, 75dp converted in onCreateView; while the first item is scrolled less
     * than this, the back-icon app bar config is kept.
     */
    private var mapSettingsThresholdTopToolbarOffset: Int = 0
    /**
     * Becomes true 500 ms after onCreateView; before that, app bar updates are not animated and
     * pinning the map does not vibrate.
     */
    private var isMapReady: Boolean = false
    private val activityModel: ActivityModel by navArgs()

    /**
     * Koin builds the view model with activityModel.args as its parameter; sessionState reads
     * those args back from the view model.
     */
    override val viewModel: TripViewModel by viewModel {
        parametersOf(activityModel.args)
    }

    private lateinit var mapboxView: MapView
    private lateinit var mapboxMapManager: FootprintMapController
    /**
     * The frameTwo view found inside the first list child; its top becomes
     * headerOffsetYFromToolbar. It is looked up only while still null.
     */
    private var headerView: View? = null
    private val pageSize: Int = 30
    private var mapSettingsDialog: MapOptionsSheet? = null
    private var refreshTopOfPage: Boolean = true
    /**
     * True while the map container is pinned under the app bar; it decides whether the current
     * footprint is selected on the map or the selection is cleared, and whether the progress
     * overlay may show.
     */
    private var mapVisible: Boolean = false
    private var headerOffsetYFromToolbar: Int = 0
    /**
     * Last adapter position drawn into the progress overlay and map; the initial -1 makes the
     * first scroll callback draw.
     */
    private var lastDrawnPagePosition: Int = -1
    /**
     * Used only for drawing coordinates; its pending callbacks are cleared before each new post,
     * so only the latest loader result is drawn.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    private val tripCursorLoaderId = SequenceCounter.next()

    // Reserved loader id, not used by this screen
    private val reservedLoaderId = SequenceCounter.next()
    private val footprintCoordinatesLoaderId = SequenceCounter.next()

    private val sessionState
        get() = viewModel.args

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    /**
     * Gives "trip/self" when the session user is the account owner, otherwise "trip", including
     * when the user is null.
     */
    override val screenName: String
        get() = "trip${if (sessionState.user?.isAccountOwner == true) "/self" else ""}"

    /**
     * Equals pageSize (30), so onNotification treats a request type of 30 as this screen's own
     * page response.
     */
    override val requestType: Int
        get() = pageSize

    val trip: Map
        get() = viewModel.trip

    /**
     * Read fresh from the trip on every access, so it follows setTrip; it may be null, in which
     * case the loader falls back to ASC and requests pass null.
     */
    private val sortOrder: Map.SortOrder?
        get() = trip.getSortOrder(requireContext(), trip.id)

    private val loaderCallback: LoaderManager.LoaderCallbacks<Cursor> =
        object : LoaderManager.LoaderCallbacks<Cursor> {

            override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
                // The trip id is appended as a path segment to the footprints-per-map URI, e.g.
                // trip id 42 gives the base URI followed by "/42".
                val uri = Uri.parse(ZenvaLioContentProvider.FOOTPRINTS_MAPS_URI.toString() + "/" + trip.id)

                // With no saved order the SQL sort becomes "fp_date_utc" plus the ASC value.
                val currentSortOrder = sortOrder?.value ?: Map.SortOrder.ASC.value
                val sortOrder = "fp_date_utc $currentSortOrder"
                return CursorLoader(
                    requireContext(), uri, Map.MAP_FOOTPRINT_PROJECTION, null, null, sortOrder
                )
            }

            override fun onLoadFinished(
                cursorLoader: Loader<Cursor>,
                cursor: Cursor?,
            ) {
                // Every finished load, including restarts after a sort change, goes through
                // showCursorData.
                showCursorData(cursor)
            }

            override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Reset so that, for the new view, the first scroll callback runs the pinning branch of
        // updateMapSticky again.
        mapVisible = false
        mapSettingsThresholdTopToolbarOffset = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 75f, resources.displayMetrics
        ).roundToInt()
        // The fragment is checked again when the delayed call runs, so the flag is not set for a
        // fragment that is no longer active.
        Handler(Looper.getMainLooper()).postDelayed({
            if (this@TripFragment.isFragmentActive()) {
                isMapReady = true
            }
        }, 500L)
        binding = TripListBinding.inflate(inflater, parent, false)
        binding.also {
            progressIndicator = SwipeRefreshHelper(it.refreshLayout)
            // Marked incomplete so onVisibleItemsChanged returns early until showCursorData sets
            // it back to true.
            viewModel.updateInitialLoadComplete(false)
            // A cursor the view model kept from an earlier view is shown at once, without waiting
            // for the loader.
            viewModel.cursor?.let { existingCursor ->
                showCursorData(existingCursor)
            }

            viewModel.viewStateLiveData.observe(viewLifecycleOwner, ::onStateEvent)

            viewModel.setOffline(!NetworkUtils.isOnline(requireContext()))

            // When the MainActivity's bottom nav has no top Y yet (0), reading it is posted until
            // after the root view's layout; otherwise the current value is passed on now.
            if (activity is MainActivity && mainActivity.bottomNavTopY == 0) {
                it.root.post(this::loadTripFootprints)
            } else {
                this.viewModel.setBottomTabsLocationY(mainActivity.bottomNavTopY)
            }

            // Starts with the back icon and the trip name as title; onStateEvent keeps the title
            // in step with later trip changes.
            viewModel.mergeAppBarConfigurator(ActionBarHelper(
                activity = mainActivity, appBar = it.toolbarInclude.appBar
            )).applyActionBarConfig(
                ActionBarIconConfig(iconResource = R.drawable.common_back_icon),
                title = trip.name
            )

            refreshTopOfPage = true

            it.progressView.setScrollRecyclerView(
                it.recyclerView,
                TripProgressOverlay.ScrollDirection.VERTICAL
            )

            it.progressView.setTripProgressBarAlignment(TripProgressOverlay.ProgressAlignment.BOTTOM)
        }

        // Runs after inflation because setUpMap adds the map view to binding.frameOne.
        setUpMap()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The camera is kept in the view model so the next setUpMap restores it and skips
        // centering on the user's location.
        viewModel.updateMapState(cameraState = mapboxView.mapboxMap.cameraState)
    }

    override fun onResume() {
        super.onResume()
        // Added on every resume and removed in onStop, so the menu is present only while the
        // screen is visible.
        viewModel.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)
        mapboxMapManager.onResume()
    }

    override fun onStop() {
        super.onStop()
        mapboxMapManager.onPause()
        viewModel.appBarConfigurator!!.removeMenuProvider(menuProvider)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isEditMode is set after the share dialog opens, so a recreated view for the same view
        // model does not open it again; isAdmin guards the edit dialog the same way.
        if (sessionState.openShareDialog && viewModel.isEditMode.not()) {
            // An inactive fragment returns here, which also skips the edit-dialog check below.
            this@TripFragment.isFragmentActive().let {
                if (it.not()) return
            }
            showShareDialog(trip)
            viewModel.setEditMode(true)
        }

        if (sessionState.openEditTripDialog && viewModel.isAdmin.not()) {
            this@TripFragment.isFragmentActive().let {
                if (it.not()) return
            }
            showEditRouteDialog()
            viewModel.setAdmin(true)
        }
    }

    override fun initViews() {
        // Starts the trip cursor loader, or reconnects to an existing one; results arrive in
        // loaderCallback.onLoadFinished.
        LoaderManager.getInstance(this).initLoader(tripCursorLoaderId, null, loaderCallback)
    }

    /**
     * Allows more loading only while online, and only when this trip's last request time (stored
     * per trip id, default 0) is older than the login time or more than 60000 ms old. Example:
     * logged in before a request at time t, and now is t+30000, so this returns false.
     */
    override fun canLoadMore(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val lastRequestTimestamp = prefs.getLong(
            "com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST.${trip.id}", 0L
        )
        return (lastRequestTimestamp < DatabaseManager.getInstance()
            .getLoggedInTimestamp() || Calendar.getInstance().timeInMillis > lastRequestTimestamp + 60000L) &&
                NetworkUtils.isOnline(requireContext())
    }

    override fun onRefreshStarted() {
        // A refresh passes the adapter's last footprint id to the request, whereas loadInitialData
        // passes null.
        storage.requestMapFootprints(
            trip.id, sortOrder?.value, recyclerViewAdapter.getLastFootprintId()
        )
    }

    override fun loadInitialData() {
        storage.requestMapFootprints(trip.id, sortOrder?.value, null)
    }

    override fun onVisibleItemsChanged(firstVisibleItemPosition: Int, visibleItemCount: Int) {
        // Returns while the view state is null or the first cursor has not been shown yet.
        val isLoaded = viewModel.getViewState().value?.initialLoadComplete ?: return
        if (isLoaded.not()) {
            return
        }

        val appBarConfig = viewModel.appBarConfigurator!!
        // A height of 0 means the app bar has not been laid out yet; the handler retries every 50
        // ms through updateVisibleItemsDataIfPossible, which re-reads the visible positions.
        if (appBarConfig.appBarHeight == 0) {
            val fragment = this
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    fragment.updateVisibleItemsDataIfPossible()
                }, 50
            )
            return
        }

        // If the list has no child yet, these defaults stand, so the map is treated as pinned with
        // offset 0.
        var headerOffsetYFromTop = 0
        var isBelowMapSettingThreshold = true
        binding.let { itBinding ->
            itBinding.recyclerView.getChildAt(0)?.let { child ->
                if (headerView == null) {
                    child.findViewById<View?>(R.id.frameTwo)?.let { foundFrameTwo ->
                        headerView = foundFrameTwo
                    }
                }

                headerView?.let { headerView ->
                    this.headerOffsetYFromToolbar = headerView.top
                }

                // How far the first child has scrolled above the list top, e.g. a child top of -40
                // gives 40.
                headerOffsetYFromTop = -child.top
                if (headerOffsetYFromTop > 0) {
                    // Example at density 2, where the threshold is 150px: position 0 scrolled 100
                    // keeps the back icon, while 200, or any later first position, switches to the
                    // animated default config.
                    val updateConfig =
                        if (firstVisibleItemPosition == 0 && headerOffsetYFromTop < mapSettingsThresholdTopToolbarOffset) {
                            ActionBarIconConfig(iconResource = R.drawable.common_back_icon)
                        } else {
                            ActionBarDefaultConfig(animate = true)
                        }
                    appBarConfig.updateConfig(
                        config = updateConfig,
                        animateUpdates = isMapReady
                    )
                }

                // The scroll distance at which frameTwo reaches the bottom of the app bar, e.g.
                // frameTwo top 600 and app bar 150 give 450; the progress overlay also uses it as
                // its sticky position.
                val afterPinnedMapOffset =
                    headerOffsetYFromToolbar - appBarConfig.appBarHeight
                itBinding.progressView.tripMapStickyPosition = afterPinnedMapOffset
                // Once the first item has left the screen, the map always counts as pinned; on
                // position 0 it pins once the scroll reaches the offset above.
                isBelowMapSettingThreshold =
                    if (firstVisibleItemPosition != 0) true else headerOffsetYFromTop >= (afterPinnedMapOffset)
            }

        }
        val isMapPinned = updateMapSticky(isBelowMapSettingThreshold, headerOffsetYFromTop)

        // Skips one item past the first visible one when several are visible, and never points
        // into the header rows. Examples: first 3 with 5 visible gives 4; first 0 with 1 visible
        // and a header count of 2 gives 2.
        val pagePosition = (firstVisibleItemPosition + if (visibleItemCount <= 1) 0 else 1)
            .coerceAtLeast(recyclerViewAdapter.getHeaderCount())
        // Also redraws when the map has just been pinned or unpinned, even if the position did not
        // change.
        if ((lastDrawnPagePosition != pagePosition)
            || isMapPinned
        ) {
            lastDrawnPagePosition = pagePosition
            // Falls back to the previous position when the adapter has no footprint at
            // pagePosition.
            val fp =
                recyclerViewAdapter.getFootprint(pagePosition) ?: recyclerViewAdapter.getFootprint(
                    pagePosition - 1
                )
            // The overlay is shown only while the map is pinned, the trip counts days and the
            // footprint has a non-empty day; the last argument tells it whether the list is sorted
            // descending.
            fp?.let { ith ->
                binding.progressView.setTripProgress(
                    ith, if (mapVisible && trip.countDays == true && ith.day.isNullOrEmpty()
                            .not()
                    ) TripProgressOverlay.ProgressVisibility.VISIBLE
                    else TripProgressOverlay.ProgressVisibility.GONE, sortOrder == Map.SortOrder.DESC
                )

                if (mapVisible) {
                    showFootprintOnMap(ith)
                } else {
                    resetMapFootprint()
                }
            }
        }
    }

    /**
     * Type 121 stores the new trip and refreshes an open options sheet; 260 leaves the screen;
     * this screen's own request type runs the page-response steps; other types only clear the
     * in-flight flag before super runs.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            121 -> {
                metaData.getParcelable<Map>("com.zenvalio.app.EXTRA_MAP")?.let { tripArg ->
                    viewModel.setTrip(tripArg)
                    mapSettingsDialog?.let { mapSettingsDialog ->
                        mapSettingsDialog.setMap(tripArg)
                        mapSettingsDialog.updateStatusViews()
                    }
                }
            }

            260 -> {
                findNavController().popBackStack()
                // Returning here means super.onNotification is skipped for this type.
                return
            }

            else -> {
                if (requestType == this.requestType) {
                    if (metaData.getBoolean(
                            "com.zenvalio.app.EXTRA_SHOW_CATEGORIES",
                            false
                        )
                    ) {
                        // The categories page opens one second after the response, and only when
                        // the response bundle asks for it.
                        lifecycleScope.launch {
                            delay(1000L)
                            navigator.openWebUrl(
                                "https://travelapp.example/account/trips/${trip.id}/categories?ref=auto",
                                trip.name,
                                true,
                                true,
                                false,
                                true,
                            )
                        }
                    }

                    // Without an offset extra, a further request for the user's footprints on this
                    // trip is sent.
                    if (!metaData.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")) {
                        storage.requestUserMapFootprints(null, trip.id)
                    }
                }
                // Cleared for every type that reaches the else branch, not only for this screen's
                // own request type.
                isRequestInFlight = false
            }
        }
        super.onNotification(requestType, metaData)
    }

    private fun setUpMap() {
        // Restores the camera from the saved map state when there is one, and uses a texture view.
        this.mapboxView = createMapView(
            requireContext(),
            viewModel.mapStateLiveData.value?.cameraState,
            useTextureView = true,
            onStyleLoaded = {}
        )
        mapboxMapManager = FootprintMapController(requireContext(), mapboxView)

        val xPos = dpToPx(2f, requireContext())
        val yPos = dpToPx(3f, requireContext())
        // Moves the pin by 2dp horizontally and 3dp vertically.
        setPinTranslation(
            mapView = this@TripFragment.mapboxView, xPosition = xPos, yPosition = yPos
        )
        // With every gesture turned off, the map acts as a fixed preview; a tap reaches
        // onMapTapped instead.
        mapboxView.gestures.apply {
            rotateEnabled = false
            pinchToZoomEnabled = false
            scrollEnabled = false
            pitchEnabled = false
        }

        // Without a saved camera, the map centers on the user and then onMapViewReady spins the
        // camera and zooms the layers; with a saved camera, only the layers are redrawn, after
        // layout, and the camera is kept.
        if (viewModel.mapStateLiveData.value?.cameraState == null) {
            centerOnUserLocation(requireContext(), mapboxView,
                onComplete = {
                    onMapViewReady()
                }
            )
        } else {
            mapboxView.post {
                if (!this@TripFragment.isFragmentActive()) {
                    return@post
                }
                mapboxMapManager.refreshLayers()
            }
        }

        binding.frameOne.addView(mapboxView)
        mapboxView.mapboxMap.addOnMapClickListener { onMapTapped(it) }
    }

    private fun onMapViewReady() {
        // Guards the callback from centerOnUserLocation, which can arrive after the view is gone.
        if (!this@TripFragment.isFragmentActive()) {
            return
        }
        mapboxView.mapboxMap.getStyle { style ->
            setupMapAfterStyle(style)
        }
    }

    private fun setupMapAfterStyle(style: Style) {
        // Layers are refreshed with zoomToPoint only after the camera spin finishes.
        spinCameraWithCallback(mapboxView.mapboxMap) {
            refreshMap()
        }
    }

    private fun refreshMap() {
        mapboxMapManager.refreshLayers(zoomToPoint = true)
    }

    /**
     * Opens the full map at the current camera with the selected footprint; returning false leaves
     * the click unconsumed.
     */
    private fun onMapTapped(point: Point): Boolean {
        showMapFootprints(mapboxView.mapboxMap.cameraState, mapboxMapManager.selectedFootprint)
        return false
    }

    override fun getAppBarProvider() = viewModel

    /**
     * A loader stays registered with the LoaderManager once created, so later loadCoordinates
     * calls, one from each showCursorData on a trip with country stats, return early.
     */
    private fun isCoordinateLoaderRunning(): Boolean =
        LoaderManager.getInstance(this).getLoader<Cursor>(footprintCoordinatesLoaderId) != null

    private fun loadCoordinates() {
        if (isCoordinateLoaderRunning()) {
            return
        }
        LoaderManager.getInstance(this).initLoader(
            footprintCoordinatesLoaderId,
            null,
            object : LoaderManager.LoaderCallbacks<Cursor> {
                override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
                    // Loads this trip's coordinates, oldest update first.
                    return CursorLoader(
                        requireContext(),
                        ZenvaLioContentProvider.FOOTPRINT_COORDINATES_URI,
                        FootprintCoordinate.PROJECTION,
                        "map_id = ?",
                        arrayOf(trip.id),
                        "updated_on ASC"
                    )
                }

                override fun onLoadFinished(
                    cursorLoader: Loader<Cursor>,
                    cursor: Cursor?,
                ) {
                    // An empty cursor still yields an empty list, which is passed to the view
                    // model.
                    if (cursor != null && !cursor.isClosed) {
                        val list = ArrayList<FootprintCoordinate>()
                        if (cursor.moveToFirst()) {
                            do {
                                list.add(FootprintCoordinate(cursor))
                            } while (cursor.moveToNext())
                        }

                        viewModel.setFootprintCoordinates(list)
                        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                        // The stored path key combines the logged-in user id with buildPrefixedKey
                        // of the trip id; if nothing is stored, the path array is null.
                        val pathJson = prefs.getString(
                            "com.zenvalio.app.DrawerFragment.SHARED_PREF_PATH_JSON." + DatabaseManager.getInstance()
                                .getLoggedUserId() + "." + buildPrefixedKey(
                                mapId = trip.id
                            ), null
                        )

                        val pathJsonArray = if (pathJson != null) {
                            JSONArray(pathJson)
                        } else {
                            null
                        }

                        // Earlier pending draws are dropped and the draw waits 100 ms; the
                        // isInitialized check skips it if the map controller has not been created.
                        mHandler.removeCallbacksAndMessages(null)
                        mHandler.postDelayed({
                            if (!this@TripFragment::mapboxMapManager.isInitialized) {
                                return@postDelayed
                            }
                            // Draws from the view model's live data rather than the local list, so
                            // the value in live data when the post runs is the one drawn.
                            mapboxMapManager.showCoordinatesWithoutUpdatingRoute(
                                viewModel.footprintCoordinatesLiveData.value?.toList(),
                                pathJsonArray,
                                map = trip,
                            )
                            mapboxMapManager.refreshWhenStyleReady()
                        }, 100L)
                    }
                }

                override fun onLoaderReset(cursorLoader: Loader<Cursor>) {}
            })
    }

    /**
     * Each state goes to the adapter, and the title follows the trip name in that state.
     */
    private fun onStateEvent(it: TripViewModel.TripViewState) {
        recyclerViewAdapter.setViewState(it)
        viewModel.appBarConfigurator?.setTitle(it.trip.name)
    }

    private fun loadTripFootprints() {
        viewModel.setBottomTabsLocationY(mainActivity.bottomNavTopY)
    }

    private fun showCursorData(cursor: Cursor?) {
        if (this@TripFragment.isFragmentActive().not()) {
            return
        }
        // Captured before setTrip, because the trip read from the cursor can change what sortOrder
        // returns.
        val oldSortOrder = sortOrder
        viewModel.updateInitialLoadComplete(true)
        // A null, closed or empty cursor clears the adapter but still counts as the first load
        // being complete.
        if (cursor == null || cursor.isClosed || !cursor.moveToFirst()) {
            applyCursor(null)
            updateVisibleItemsDataIfPossible()
            return
        }
        // If the trip cannot be built from the first row, the current trip is kept.
        val deserializeTrip = try {
            Map(cursor)
        } catch (exception: Exception) {
            trip
        }
        viewModel.setTrip(deserializeTrip)
        viewModel.setOffline(!NetworkUtils.isOnline(requireContext()))
        progressIndicator?.setRefreshing(false)

        // Five rows or fewer hide the loading footer; a larger count leaves it as it was.
        if (cursor.count <= 5) {
            viewModel.updateShowLoadingFooter(false)
        }

        viewModel.updateSortDescending(sortOrder == Map.SortOrder.DESC)
        // The cursor sits on its first row after moveToFirst; a null fp_id_api there means the
        // adapter gets no cursor.
        if (cursor.getString(cursor.getColumnIndexOrThrow("fp_id_api")) != null) {
            applyCursor(cursor)
        } else {
            applyCursor(null)
        }

        // Position 0 is rebound so the header shows the updated trip.
        recyclerViewAdapter.notifyItemChanged(0)
        updateVisibleItemsDataIfPossible()

        if (trip.hasStatsCountries()) {
            loadCoordinates()
        }

        // True only when the order was null before and is set now; the reload then sorts by the
        // stored order instead of the ASC fallback.
        if (oldSortOrder == null && oldSortOrder != sortOrder) {
            LoaderManager.getInstance(this).restartLoader(tripCursorLoaderId, null, loaderCallback)
        }
    }

    /**
     * Works only online; choosing the order already in use does nothing. Otherwise it saves the
     * order, jumps to the top, reloads the cursor and requests data again.
     */
    private fun issueSortRequest(sortDescending: Boolean) {
        if (NetworkUtils.isOnline(requireContext())) {
            val currentSortOrder = sortOrder
            val newSortOrder =
                sortDescending.pick(Map.SortOrder.DESC, Map.SortOrder.ASC)
            if (currentSortOrder != newSortOrder) {
                trip.saveSortOrder(context, trip.id, newSortOrder)
                recyclerView.scrollToPosition(0)
                LoaderManager.getInstance(this@TripFragment)
                    .restartLoader(tripCursorLoaderId, null, loaderCallback)
                requestData(true)
            }
        } else {
            coreUtil.showGenericError()
        }
    }

    /**
     * Callbacks from the options sheet. Each runs the action shown in its body, and the network
     * calls among them need a connection.
     */
    private val settingsListener: MapOptionsSheet.OptionsListener =
        object : MapOptionsSheet.OptionsListener {

            override fun onDuplicateRequested() {
                openTravelbookEditor()
            }

            override fun onOpenRequested() {
                showEditRouteDialog()
            }

            override fun onShareRequested() {
                if (NetworkUtils.isOnline(requireContext())) {
                    storage.bookmarkMap(trip)
                } else {
                    coreUtil.showGenericError()
                }
            }

            override fun onFavoriteChanged(checked: Boolean) {
                if (NetworkUtils.isOnline(requireContext())) {
                    storage.deleteMap(trip.id, checked)
                } else {
                    coreUtil.showGenericError()
                }
            }

            // Only routes can use this; it opens the profile flow with the trip as edit-route
            // args, and a result from that flow requests data again.
            override fun onRemoveRequested() {
                if (!this@TripFragment.isFragmentActive()) return
                if (trip.route == false) {
                    coreUtil.showMessageRes(R.string.message_only_routes)
                    return
                }
                val sharedArgs = EditRouteArgs.EditRouteSharedArgs(trip)

                val result = ResultListener("EDIT_ROUTE_FRAGMENT_LISTENER_RESULT") { _, _ ->
                    requestData()
                }

                navigator.openProfileFlow(
                    sessionKey = sharedArgs,
                    resultListener = result,
                )
            }

            override fun onRenameRequested() {
                showShareDialog(trip)
            }

            override fun onSortChanged(sortDescending: Boolean) {
                issueSortRequest(sortDescending)
            }
        }

    private fun resetMapFootprint() {
        mapboxMapManager.clearSelection(includeOffset = true)
    }

    /**
     * Returns true only when the pinned state flips. Pinning moves the container down by the app
     * bar height, raises frameTwo by 1.5dp on the map background, and vibrates once the map is
     * ready. Unpinning flattens frameTwo to white and makes the container follow the header, e.g.
     * 600 - 200 = 400px.
     */
    private fun updateMapSticky(isBelowMapSettingThreshold: Boolean, headerOffsetYFromTop: Int): Boolean {
        val displayMetrics = resources.displayMetrics
        var settingsChanged = false

        if (isBelowMapSettingThreshold) {
            if (mapVisible.not()) {
                mapVisible = true
                val appBarConfig = viewModel.appBarConfigurator!!
                binding.tripMapContainer.translationY = appBarConfig.appBarHeight.toFloat()
                binding.frameTwo.elevation = (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 1.5f, displayMetrics
                ))
                binding.frameTwo.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.map_background_color
                    )
                )
                if (isMapReady) {
                    vibrateHeavy(requireContext())
                }
                settingsChanged = true
            }

            // The container's 2dp elevation is set only while it is still 0.
            if (binding.tripMapContainer.elevation == 0f) {
                binding.tripMapContainer.elevation = (TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2f, displayMetrics
                ))
            }

        } else {
            if (mapVisible) {
                mapVisible = false
                binding.frameTwo.elevation = 0f
                binding.frameTwo.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(), R.color.white
                    )
                )
                settingsChanged = true
            }

            binding.tripMapContainer.translationY =
                (headerOffsetYFromToolbar - headerOffsetYFromTop).toFloat()
        }

        // The container is made visible on every call, in either state.
        binding.tripMapContainer.setVisible(true)
        return settingsChanged
    }

    private fun showShareDialog(trip: Map) {
        // Any exception while creating or showing the dialog is caught and dropped, so the screen
        // stays where it is.
        try {
            val fragment =
                TripShareDialogFragment.newInstance(trip)
            fragment.show(
                childFragmentManager, "share_trip_dialog_fragment"
            )
        } catch (ignored: Exception) {
        }
    }

    private fun showTripSettingsDialog() {
        // Returns only when the fragment is not added and the activity is not a MainActivity.
        if (!isAdded && activity !is MainActivity) {
            return
        }
        try {
            val dialog = MapOptionsSheet.newInstance()
            dialog.setListener(settingsListener)
            dialog.setMap(trip)
            dialog.show(mainActivity.supportFragmentManager, "trip_settings_dialog_fragment")
            // Kept so that a type 121 notification can push the new trip into the open sheet.
            mapSettingsDialog = dialog
        } catch (ignored: Exception) {
        }
    }

    private fun showFootprintOnMap(fp: Footprint) {
        mapboxMapManager.selectFootprint(fp)
    }

    private fun showMapFootprints(state: CameraState, selectedFootprint: Footprint?) {
        // Coordinates are converted one by one with CoordinateToModel; they are null if the
        // coordinate loader has not delivered yet.
        navigator.openMapView(
            user = sessionState.user,
            map = trip,
            positionState = state,
            focusedFootprint = selectedFootprint,
            allCoordinates =
                viewModel.footprintCoordinatesLiveData.value?.map { CoordinateToModel().convert(it) }
        )
    }

    private fun showEditRouteDialog() {
        val sharedArgs = NewEditTripSharedViewModel.NewEditTripSharedArgs(trip)

        // A result under "110" whose bundle holds a Map replaces the trip; any other result
        // requests data again.
        val listeners = listOf(
            ResultListener(requestType = "110") { _, b ->
                b.getParcelable<Parcelable?>("com.zenvalio.app.EXTRA_MAP").let {
                    if (it is Map) {
                        viewModel.setTrip(it)
                    } else {
                        requestData()
                    }
                }
            }
        )

        navigator.openNewEditTrip(sharedArgs, listeners)
    }

    private fun openTravelbookEditor() {
        // The editor page URL ends with the trip id and opens through WebViewLauncher with the
        // edit title.
        val travelbookUrl = "https://travelapp.example/travelbook/new/" + trip.id

        val extras = WebViewLauncher.AdditionalWebViewData.create(
            title = getString(R.string.title_edit_travel)
        )
        val launcher = WebViewLauncher(
            mainActivity = mainActivity, baseUrl = travelbookUrl
        )
        launcher.openInBrowser(messageDisplayer = coreUtil, additionalWebViewData = extras)
    }

    private val tripHeaderListener = object : TripHeaderViewHolder.TripHeaderCallbacks {
        override fun onBookPressed() {
            openTravelbookEditor()
        }

        override fun onVideoPressed() {
            ShareVideoDialogFragment.newInstance(map = trip)
                .show(childFragmentManager, "create_video_dialog")
        }

        override fun onImageLoaded() {
            viewModel.setSharing(true)
        }

        override fun getContext(): Context = requireContext()

        override fun onMorePressed() {
            try {
                // Scrolls to position 1, offset by the map height plus the app bar bottom; any
                // exception is sent to Crashlytics and not rethrown.
                val mapHeightInto = resources.getDimension(R.dimen.map_thread_height).toInt()
                val yOffset = mapHeightInto + binding.toolbarInclude.appBar.bottom
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    layoutManager.smoothScrollTo(recyclerView, 1, yOffset)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        // The header starts on the page the view model remembers, or 0 when none is stored.
        override fun getInitialPage(): Int = viewModel.headerStateLiveData.value?.selectedPage ?: 0

        override fun onPageSelected(page: Int) {
            viewModel.setSelectedPage(page)
        }

        override fun onFollowPressed() {
            navigator.openTripSheet(
                trip = viewModel.tripUsers,
                showFollowers = true,
                allowRemovePeople = true
            )
        }

        override fun onOptionPressed() {
            navigator.openTripNaming(
                theUserId = trip.userId,
                mapId = trip.id,
                mapName = trip.name,
            )
        }

        override fun onExtraPressed() {
            navigator.openTripSheet(
                trip = viewModel.tripUsers
            )
        }

        override fun onSharePressed() {
            navigator.openTripMenu(tripMap = trip)
        }
    }

    private val tripListListener = object : TripEmptyViewHolder.EmptyTripListener {
        override fun onShareTripClick() {
            showShareDialog(trip)
        }

        override fun onNewFootprintClick() {
            openNewFootprintActivity()
        }
    }

    private var menuProvider: MenuProvider = object : MenuProvider {
        override fun onMenuItemSelected(menuItem: MenuItem) =
            when (menuItem.itemId) {
                R.id.menu_map_share -> {
                    showShareDialog(trip)
                    true
                }

                R.id.menu_map_options -> {
                    showTripSettingsDialog()
                    true
                }

                else -> false
            }

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.footprint_list_menu, menu)
        }

        override fun onPrepareMenu(menu: Menu) {
            // When the app bar uses a custom config, the white icon variants are used; otherwise
            // the regular ones.
            val surprise = viewModel.appBarConfigurator!!.isCustomConfig
            menu.findItem(R.id.menu_map_share).icon =
                ResourcesCompat.getDrawable(
                    resources, if (surprise) {
                        R.drawable.share_icon_small_white
                    } else {
                        R.drawable.share_icon_small
                    }, null
                )

            menu.findItem(R.id.menu_map_options).icon =
                ResourcesCompat.getDrawable(
                    resources, if (surprise) {
                        R.drawable.map_options_icon_white
                    } else {
                        R.drawable.map_options_icon
                    }, null
                )
            // The words go below their icons, so the trip's name keeps its room in the app bar.
            for (item in listOf(menu.findItem(R.id.menu_map_share), menu.findItem(R.id.menu_map_options))) {
                // The action view is cast to TextView so the icon can be set as its top drawable.
                item.showWordBesideIcon(::onMenuItemSelected)
                (item.actionView as TextView).setCompoundDrawablesRelativeWithIntrinsicBounds(null, item.icon, null, null)
            }
        }
    }

    private fun openNewFootprintActivity() {
        navigator.openCreateSheet(isCreatePage = false)
    }

    /**
     * Runs before onCreateView, so the adapter exists when onCreateView shows a saved cursor.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A frozen view model keeps its current trip instead of taking the trip from the
        // navigation args.
        if (viewModel.isFrozen.not()) {
            viewModel.setTrip(sessionState.trip)
        }

        recyclerViewAdapter = TripAdapter(
            callbacksFootprint = callbacks,
            callbacksHeader = tripHeaderListener,
            callbacksNewFootprint = object : NewFootprintViewHolder.NewFootprintListener {
                override fun onNewFootprintClick() = openNewFootprintActivity()
            },
            callbacksEmptyTripOwner = tripListListener,
            editable = viewModel.isSharing,
            footprintStateList = viewModel.footprintStates,
        )
        // A cursor the view model kept from before is handed to the new adapter at once.
        viewModel.cursor?.let {
            recyclerViewAdapter.swapCursor(it)
        }
    }

    enum class PendingAction {
        OPEN_SHARE_DIALOG, OPEN_EDIT_DIALOG, POP_ENTIRE_STACK
    }

    /**
     * Re-runs the scroll handler with the current first visible position and child count; this
     * also serves as the 50 ms retry from onVisibleItemsChanged.
     */
    private fun updateVisibleItemsDataIfPossible() {
        if (this@TripFragment.isFragmentActive().not()) {
            return
        }
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        onVisibleItemsChanged(layoutManager.findFirstVisibleItemPosition(), layoutManager.childCount)
    }

    companion object
}
