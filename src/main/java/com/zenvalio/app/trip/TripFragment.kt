/*
 * Shows one trip as a scrolling list of footprints under a header, with a Mapbox map behind the
 * header that pins below the toolbar once the header scrolls away. A content-provider cursor,
 * loaded through LoaderManager with footprints ordered by date in the stored sort order, reaches
 * onTripLoaded. That method stores the map in TripViewModel, hands the cursor to the adapter and,
 * once the trip is fully loaded, starts a second loader whose coordinates are drawn as the map
 * path. Network paging goes out through requestFirstPage and requestNextPage, and results come
 * back in onRequestSuccess. TripViewModel keeps the map, cursor, camera, handled flags and app bar
 * configurator across view recreation, and scroll events drive the app bar style, the map's sticky
 * state and the footprint the map centres on.
 */
package com.zenvalio.app.trip

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.MenuProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseListFragment
import com.zenvalio.app.MainActivity
import com.zenvalio.app.NewEditTripActivity
import com.zenvalio.app.editRoute.EditRouteActivity
import com.zenvalio.app.shared.TripProgressView
import com.zenvalio.app.trip.tripHeader.TripHeaderViewHolder
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.FootprintCoordinate
import com.zenvalio.datamodel.Map
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.UiFeedback
import com.zenvalio.util.ViewUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.gestures.addOnMapClickListener
import com.mapbox.maps.plugin.gestures.gestures
import databinding.FragmentTripBinding
import destinations.TripFragmentArgs
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import map.MapboxMapManager
import map.StyleLayers
import org.json.JSONArray
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import refresh.RefreshController
import session.SessionManager
import tripsettings.TripSettingsDialogFragment
import video.CreateVideoDialogFragment
import kotlin.math.roundToInt

/**
 * Fills in the hooks BaseListFragment needs (view model, list, request type, loader start, page
 * requests) and keeps only view-bound state in its own fields.
 */
class TripFragment : BaseListFragment<TripAdapter, TripViewModel>() {

    companion object

    /**
     * Created in setupMap during onCreateView. onDestroyView reads its camera state, so it must be
     * initialised by then.
     */
    private lateinit var mapboxView: MapView
    /**
     * Wraps mapboxView. The delayed path-drawing block checks isInitialized before using it.
     */
    private lateinit var mapboxMapManager: MapboxMapManager
    /**
     * Looked up once inside the first list child and then cached. Its top gives headerTop.
     */
    private var headerView: View? = null
    private var settingsDialog: TripSettingsDialogFragment? = null
    /**
     * Reset to false in onCreateView and changed only by updateStickyMap, which reports each flip
     * to onListScrolled.
     */
    private var isMapSticky: Boolean = false
    /**
     * Top of the cached header view inside the first item. It is the threshold at which the map
     * pins, and in the non-sticky state it sets how far down the map container sits.
     */
    private var headerTop: Int = 0
    private lateinit var binding: FragmentTripBinding
    /**
     * 75dp in pixels, computed in onCreateView. At a density of 2.0 it is 150 px.
     */
    private var transparentTitleThreshold: Int = 0
    /**
     * Becomes true 500 ms after onCreateView. Until then, style changes are passed false and
     * sticking the map gives no UiFeedback, so the first layout passes stay quiet.
     */
    private var delayElapsed: Boolean = false
    private val args: TripFragmentArgs by navArgs()
    /**
     * Koin builds the view model with the navigation args' params, which launchParams() later
     * reads back.
     */
    private val tripViewModel: TripViewModel by viewModel { parametersOf(args.params) }
    private val pageSize: Int = 30
    private var needsMapRefresh: Boolean = true
    /**
     * Starts at -1 so the first scroll pass always counts as a change and binds the progress view
     * and the map.
     */
    private var lastCenteredIndex: Int = -1
    /**
     * Shared so loadCoordinates can cancel its own pending draw with removeCallbacksAndMessages
     * before posting a new one. Nothing else in this class posts to it.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * The three loader ids are drawn from LoaderIds.nextId when the fragment instance is
     * constructed.
     */
    private val tripLoaderId: Int = LoaderIds.nextId()
    private val reservedLoaderId: Int = LoaderIds.nextId()
    private val coordinatesLoaderId: Int = LoaderIds.nextId()

    /**
     * Loads the trip row joined with its footprints. The result always goes to onTripLoaded.
     */
    val tripLoaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> =
        object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onCreateLoader(
                id: Int,
                bundle: Bundle?,
            ): Loader<Cursor> {
                val context = requireContext()
                // The map id is appended as a path segment. For example, id "42" gives MAPS_URI +
                // "/42".
                val uri = Uri.parse(ZenvaLioContentProvider.MAPS_URI.toString() + "/" + currentMap().id)
                // The sort clause is built from sortOrder(), so it reads "fp_date_utc ASC" or
                // "fp_date_utc DESC" depending on the stored preference at the time the loader is
                // created.
                return CursorLoader(
                    context,
                    uri,
                    Map.PROJECTION_WITH_FOOTPRINTS,
                    null,
                    null,
                    "fp_date_utc " + sortOrder(),
                )
            }

            override fun onLoadFinished(
                loader: Loader<Cursor>,
                data: Cursor?,
            ) {
                onTripLoaded(data)
            }

            override fun onLoaderReset(loader: Loader<Cursor>) = Unit
        }

    /**
     * Handles the edit-trip result. Any result other than RESULT_OK is ignored.
     */
    private val editTripLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The safe cast means a missing extra, or a Parcelable of another type, falls
                // through to reload().
                val map = result.data?.extras?.getParcelable<Parcelable>("com.zenvalio.app.EXTRA_MAP") as? Map
                if (map != null) {
                    setMap(map)
                } else {
                    reload()
                }
            }
        }

    /**
     * Reloads after a route edit only when the activity reports RESULT_OK.
     */
    private val editRouteLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                reload()
            }
        }

    private val tripHeaderListener =
        object : TripHeaderViewHolder.Listener {
            override fun onEditTripClick() = openEditTrip()

            override fun onTravelbookClick() = openTravelbook()

            // Returns 0 until the header state has emitted a value.
            override fun headerCount(): Int = listViewModel().headerState().value?.count ?: 0

            override fun onOwnerDetailsClick() = getNavigationService().openProfile(listViewModel().tripUser(), true, true)

            override fun onOverviewClick() = getNavigationService().openTripOverview(currentMap())

            override fun onOwnerClick() = getNavigationService().openProfile(listViewModel().tripUser())

            override fun onPeopleClick() {
                getNavigationService().openTripPeople(currentMap().userId, currentMap().id, currentMap().name)
            }

            override fun onTabSelected(position: Int) = listViewModel().selectTab(position)

            override fun onExpandClick() {
                listViewModel().setExpanded(true)
            }

            override fun onCreateVideoClick() {
                CreateVideoDialogFragment
                    .newInstance(map = currentMap())
                    .show(childFragmentManager, "create_video_dialog")
            }

            // Scrolls so adapter position 1, the first item after the header, lands just below the
            // toolbar. Any exception is sent to Crashlytics instead of crashing.
            override fun onScrollToFootprints() {
                try {
                    // Header compensation dimension
                    val offset = resources.getDimension(2131166234).toInt()
                    // The offset adds the toolbar's bottom edge to the dimension. For example, 48
                    // px plus a toolbar bottom of 168 px gives 216 px.
                    val scrollOffset = offset + binding.appBar.toolbar.bottom
                    val layoutManager = recyclerView().layoutManager
                    if (layoutManager != null) {
                        ViewUtils.scrollToPosition(layoutManager, recyclerView(), 1, scrollOffset)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            override val context: Context
                get() = requireContext()
        }

    private val settingsListener =
        object : TripSettingsDialogFragment.Listener {
            override fun onShareClick() = shareTrip(currentMap())

            override fun onEditRouteClick() {
                // The dialog can outlive this fragment's view, so each action first checks that
                // the fragment is still alive.
                if (!ViewUtils.isFragmentAlive(this@TripFragment)) {
                    return
                }

                // Only an explicit false blocks the route editor. A null route value is allowed
                // through.
                if (currentMap().route != null && currentMap().route == false) {
                    getMessageDisplayer().showMessage(2132018144)
                    return
                }

                val intent = Intent(requireContext(), EditRouteActivity::class.java)
                intent.putExtra("com.zenvalio.app.EXTRA_MAP", currentMap())
                editRouteLauncher.launch(intent)
            }

            override fun onSyncClick() {
                val context = requireContext()
                // Sync runs only when online. Otherwise the shared no-connection message is shown.
                if (ConnectivityUtils.isConnected(context)) {
                    getNetworkManager().syncMap(currentMap())
                } else {
                    getMessageDisplayer().showNoConnection()
                }
            }

            override fun onOptionToggled(isOn: Boolean) {
                val context = requireContext()
                if (ConnectivityUtils.isConnected(context)) {
                    getNetworkManager().setMapOption(currentMap().id, isOn)
                } else {
                    getMessageDisplayer().showNoConnection()
                }
            }

            override fun onEditTripClick() = openEditTrip()

            override fun onTravelbookClick() = openTravelbook()

            // isOn maps to "DESC" and off to "ASC". Nothing happens when the new value equals the
            // stored one or when the device is offline.
            override fun onSortOrderChanged(isOn: Boolean) {
                val context = requireContext()
                if (ConnectivityUtils.isConnected(context)) {
                    val oldSortOrder =
                        Map.getSortOrder(
                            this@TripFragment.context,
                            currentMap().id,
                            SessionManager.getInstance().currentUserId(),
                        )
                    val newSortOrder = ViewUtils.pick(isOn, "DESC", "ASC")
                    // Update preference and reload stream if different
                    if (oldSortOrder != newSortOrder) {
                        // The preference is written before the loader call and reload, because
                        // both onCreateLoader and requestFirstPage read the order back through
                        // sortOrder().
                        Map.setSortOrder(
                            this@TripFragment.context,
                            currentMap().id,
                            SessionManager.getInstance().currentUserId(),
                            newSortOrder,
                        )

                        recyclerView().u1(0)

                        LoaderManager.getInstance(this@TripFragment).f(tripLoaderId, null, tripLoaderCallbacks)

                        // Runs after the preference write, so any page request it triggers uses
                        // the new order.
                        reload(true)
                    }
                } else {
                    getMessageDisplayer().showNoConnection()
                }
            }
        }

    private val footprintsActionListener =
        object : TripActionsViewHolder.Listener {
            override fun onShareClick() = shareTrip(currentMap())

            override fun onAddFootprintClick() = openNewFootprintActivity()
        }

    /**
     * Added in onResume and removed in onStop, so the menu shows only while this fragment is at
     * least started.
     */
    private var menuProvider: MenuProvider =
        object : MenuProvider {
            override fun onCreateMenu(
                menu: Menu,
                menuInflater: MenuInflater,
            ) {
                menuInflater.inflate(2131689490, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                when (menuItem.itemId) {
                    // Settings item
                    2131363279 -> {
                        openSettingsDialog()
                        true
                    }

                    // Share item
                    2131363290 -> {
                        shareTrip(currentMap())
                        true
                    }

                    else -> false
                }

            override fun onPrepareMenu(menu: Menu) {
                // Picks the icon variant that matches whether the app bar is currently
                // transparent. The !! assumes setupAppBar has already run in onCreateView.
                val shareIcon = if (listViewModel().appBarConfigurator!!.state().isTransparent()) 2131231393 else 2131231392
                menu
                    .findItem(2131363290)
                    .setIcon(ResourcesCompat.getDrawable(resources, shareIcon, null))
                val settingsIcon = if (listViewModel().appBarConfigurator!!.state().isTransparent()) 2131231380 else 2131231379
                menu
                    .findItem(2131363279)
                    .setIcon(ResourcesCompat.getDrawable(resources, settingsIcon, null))
            }
        }

    override fun listViewModel(): TripViewModel = tripViewModel

    override fun recyclerView(): RecyclerView = binding.recyclerView

    /**
     * The request type is the page size itself, so onRequestSuccess recognises footprint page
     * responses by comparing against 30.
     */
    override fun listRequestType(): Int = pageSize

    /**
     * A refresh is due when the stored request time for this map is before the last sign-in or
     * more than 60 s old, and only while online. A missing entry reads as 0, so a first visit
     * refreshes when connected.
     */
    override fun isRefreshNeeded(): Boolean {
        val lastRequest =
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong(
                "com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST." + currentMap().id,
                0L,
            )
        // For example, a last request at 1,000,000 ms checked at 1,070,000 ms is 70 s old, which
        // is past the 60 s window.
        if (lastRequest < SessionManager.getInstance().lastSignInTime() ||
            Calendar.getInstance().timeInMillis > lastRequest + 60000L
        ) {
            if (ConnectivityUtils.isConnected(requireContext())) {
                return true
            }
        }
        return false
    }

    override fun getAnalyticsScreenID(): String {
        val user = launchParams().user
        // Produces "trip", or "trip/self" when the launching user is the account owner.
        val suffix = if (user != null && user.isAccountOwner) "/self" else null
        return "trip" + (suffix ?: "")
    }

    override fun getViewModel(): ViewModel = listViewModel()

    override fun startLoader() {
        // Registers the trip loader under tripLoaderId with the shared tripLoaderCallbacks.
        LoaderManager.getInstance(this).d(tripLoaderId, null, tripLoaderCallbacks)
    }

    /**
     * Does nothing until the list state reports loaded. From scroll positions it sets the app bar
     * style, decides whether the map sticks, and rebinds the progress view and map camera when the
     * centred footprint or the sticky state changes.
     */
    override fun onListScrolled(
        firstVisibleItem: Int,
        visibleItemCount: Int,
    ) {
        val binding = binding

        val listState = listViewModel().listState().value
        if (listState != null && listState.isLoaded) {
            val appBarConfigurator = listViewModel().appBarConfigurator!!
            // A toolbar height of 0 means layout is not done yet, so the whole pass is retried
            // through updateScrollState 50 ms later.
            if (appBarConfigurator.toolbarHeight() == 0f) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (ViewUtils.isFragmentAlive(this)) {
                        updateScrollState()
                    }
                }, 50L)
            } else {
                val firstChild: View? = binding.recyclerView.getChildAt(0)

                val currentHeaderTop: Int
                val shouldStickMap: Boolean
                if (firstChild != null) {
                    if (headerView == null) {
                        // Header view inside the first list item
                        val view = firstChild.findViewById<View?>(2131363278)
                        if (view != null) {
                            headerView = view
                        }
                    }

                    headerView?.let {
                        headerTop = it.top
                    }

                    // The first child's top turns negative as it scrolls off screen. A top of -120
                    // gives a scroll distance of 120 px.
                    currentHeaderTop = -firstChild.top
                    if (currentHeaderTop > 0) {
                        // Transparent only while the first item is visible and has scrolled less
                        // than the 75dp threshold. With a 150 px threshold, 120 px stays
                        // transparent and 200 px turns opaque.
                        val titleMode =
                            if (firstVisibleItem == 0 &&
                                currentHeaderTop < transparentTitleThreshold
                            ) {
                                AppBarConfigurator.Style.TRANSPARENT_NO_TITLE
                            } else {
                                AppBarConfigurator.Style.OPAQUE
                            }
                        appBarConfigurator.setStyle(
                            titleMode,
                            delayElapsed,
                        )
                    }

                    // The map sticks once the first item has gone, or once the scroll distance
                    // reaches headerTop minus the toolbar height. With headerTop 600 and a 168 px
                    // toolbar, it sticks at 432 px.
                    shouldStickMap = firstVisibleItem != 0 || currentHeaderTop >= headerTop - appBarConfigurator.toolbarHeight()
                } else {
                    // With no child laid out, the map is treated as sticky with a zero offset.
                    shouldStickMap = true
                    currentHeaderTop = 0
                }
                val stickyMapChanged = updateStickyMap(shouldStickMap, currentHeaderTop)

                // Takes the item after the first visible one when more than one is visible, capped
                // at the footprint count. First 4 with 6 visible gives 5, and with only 3
                // footprints the cap gives 3.
                val centeredIndex =
                    (firstVisibleItem + (if (visibleItemCount <= 1) 0 else 1)).coerceAtMost(adapter().footprintCount())
                // The progress view and camera are updated only on a change, not on every scroll
                // event.
                if (centeredIndex != lastCenteredIndex || stickyMapChanged) {
                    lastCenteredIndex = centeredIndex

                    val initialFootprint = adapter().getFootprint(centeredIndex)

                    binding.tripProgressView.bind(
                        initialFootprint,
                        if (isMapSticky && currentMap().countDays == true) {
                            TripProgressView.Visibility.VISIBLE
                        } else {
                            TripProgressView.Visibility.GONE
                        },
                    )

                    // A null footprint leaves the camera as it is.
                    initialFootprint?.let {
                        if (isMapSticky) {
                            centerOnFootprint(it)
                        } else {
                            showFullRoute()
                        }
                    }
                }
            }
        }
    }

    override fun requestFirstPage() {
        // The first page passes a null offset. The next page passes the adapter's last offset, and
        // both use the current stored sort order.
        getNetworkManager().fetchFootprints(currentMap().id, sortOrder(), null)
    }

    override fun requestNextPage() {
        getNetworkManager().fetchFootprints(currentMap().id, sortOrder(), adapter().lastOffset())
    }

    /**
     * Reports true whenever a loader with that id is registered with the manager, not only while
     * it is loading.
     */
    private fun isLoaderRunning(loaderId: Int): Boolean = LoaderManager.getInstance(this).getLoader<Cursor>(loaderId) != null

    /**
     * Reads every coordinate of this map in updated_on order, then draws them as the path together
     * with the user's saved path JSON for this map.
     */
    private fun loadCoordinates() {
        if (isLoaderRunning(coordinatesLoaderId)) {
            return
        }

        LoaderManager.getInstance(this).d(
            coordinatesLoaderId,
            null,
            object : LoaderManager.LoaderCallbacks<Cursor> {
                override fun onCreateLoader(
                    id: Int,
                    bundle: Bundle?,
                ): Loader<Cursor> =
                    CursorLoader(
                        requireContext(),
                        ZenvaLioContentProvider.COORDINATES_URI,
                        FootprintCoordinate.PROJECTION,
                        "map_id = ?",
                        arrayOf(currentMap().id),
                        "updated_on ASC",
                    )

                override fun onLoadFinished(
                    loader: Loader<Cursor>,
                    data: Cursor?,
                ) {
                    // A null or closed cursor is ignored and leaves the current path as it is.
                    if (data != null && !data.isClosed) {
                        val coordinatesMatchingFilters = ArrayList<FootprintCoordinate>()
                        if (data.moveToFirst()) {
                            do {
                                coordinatesMatchingFilters.add(FootprintCoordinate(data))
                            } while (data.moveToNext())
                        }
                        // The preference key combines the current user id and the formatted map
                        // id. A missing entry passes null to setCoordinates.
                        val showPathPreference =
                            PreferenceManager.getDefaultSharedPreferences(
                                requireContext(),
                            ).getString(
                                "com.zenvalio.app.DrawerFragment.SHARED_PREF_PATH_JSON." +
                                    SessionManager.getInstance().currentUser().userId + "." +
                                    ViewUtils.formatId(id = currentMap().id),
                                null,
                            )
                        val showPathPreferenceJson = if (showPathPreference != null) JSONArray(showPathPreference) else null

                        // Drops any draw that is still pending, so when loads arrive within 100 ms
                        // only the latest coordinate list is drawn.
                        mainHandler.removeCallbacksAndMessages(null)
                        mainHandler.postDelayed(
                            {
                                // Guards against the map manager not yet being created when the
                                // delayed block runs.
                                if (this@TripFragment::mapboxMapManager.isInitialized) {
                                    mapboxMapManager.setCoordinates(coordinatesMatchingFilters, showPathPreferenceJson, currentMap())
                                    mapboxMapManager.drawPath()
                                }
                            },
                            100L,
                        )
                    }
                }

                override fun onLoaderReset(loader: Loader<Cursor>) = Unit
            },
        )
    }

    /**
     * With no arguments, opens the full map with defaults. A map click passes its camera state and
     * the selected footprint.
     */
    private fun openMap(
        cameraState: CameraState? = null,
        initialFootprint: Footprint? = null,
    ) {
        getNavigationService().openMap(launchParams().user, currentMap(), cameraState, initialFootprint)
    }

    private fun openNewFootprintActivity() {
        getNavigationService().openNewFootprint()
    }

    private fun openTravelbook() {
        // Opens an external page whose path ends in the current map id.
        getLauncherService().openUrl("https://travel.example/travelbook/new/" + currentMap().id, true)
    }

    private fun showFullRoute() {
        mapboxMapManager.resetCamera(true)
    }

    private fun centerOnFootprint(footprint: Footprint) {
        mapboxMapManager.showFootprint(footprint)
    }

    /**
     * Returns true only when the sticky state flips. While sticky, the map container sits at the
     * toolbar height. Otherwise it follows the header, for example headerTop 600 at 200 px of
     * scroll gives a translation of 400 px.
     */
    private fun updateStickyMap(
        shouldStickMap: Boolean,
        currentHeaderTop: Int,
    ): Boolean {
        var stickyMapChanged = false

        val binding = binding
        val displayMetrics =
            resources.displayMetrics
        if (shouldStickMap) {
            if (!isMapSticky) {
                isMapSticky = true
                binding.tripMapContainer.translationY = listViewModel().appBarConfigurator!!.toolbarHeight()
                binding.stickyHeader.elevation =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1.5f,
                        displayMetrics,
                    )
                // Sticky header background color
                binding.stickyHeader.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        2131099694,
                    ),
                )
                // Feedback is skipped during the first 500 ms so the initial layout does not
                // trigger it.
                if (delayElapsed) {
                    UiFeedback.perform(requireContext())
                }
                stickyMapChanged = true
            }
            // Set once, on the first sticky pass, and not cleared when the map unsticks.
            if (binding.tripMapContainer.elevation == 0f) {
                binding.tripMapContainer.elevation =
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        displayMetrics,
                    )
            }
        } else {
            if (isMapSticky) {
                isMapSticky = false
                binding.stickyHeader.elevation = 0f
                // Non-sticky header background color
                binding.stickyHeader.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        2131099695,
                    ),
                )
                stickyMapChanged = true
            }
            binding.tripMapContainer.translationY = (headerTop - currentHeaderTop).toFloat()
        }

        // Runs on every call, in both states.
        ViewUtils.setVisible(binding.tripMapContainer, true)

        return stickyMapChanged
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launch map is used only when the view model has none, so a recreated fragment keeps
        // the map it last received.
        if (!listViewModel().hasMap()) {
            setMap(launchParams().initialMap)
        }
        setListAdapter(
            TripAdapter(
                imageLoader(),
                tripHeaderListener,
                ::openNewFootprintActivity,
                footprintsActionListener,
                listViewModel().headerConfig(),
                listViewModel().listConfig(),
            ),
        )
        // A cursor kept in the view model across recreation is reattached to the new adapter.
        val cursor = listViewModel().cursor()
        if (cursor != null) {
            adapter().changeCursor(cursor)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Resets view-bound state, because the fragment instance can outlive its previous view.
        isMapSticky = false
        transparentTitleThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75f, resources.displayMetrics).roundToInt()
        Handler(Looper.getMainLooper()).postDelayed({
            if (ViewUtils.isFragmentAlive(this)) {
                delayElapsed = true
            }
        }, 500L)
        val binding = FragmentTripBinding.inflate(inflater, container, false)
        // Assigned before anything below reads the binding through recyclerView() or
        // updateScrollState.
        this.binding = binding

        setRefreshController(RefreshController(binding.swipeRefreshLayout))

        // Cleared here, then set again by onTripLoaded when a cached cursor is replayed.
        listViewModel().setDataLoaded(false)

        listViewModel().cursor()?.let { cursor ->
            onTripLoaded(cursor)
        }

        listViewModel().contentState().observe(viewLifecycleOwner) { mapInitState: TripViewModel.ContentState ->
            adapter().setContentState(mapInitState)
        }

        listViewModel().setOffline(!ConnectivityUtils.isConnected(requireContext()))
        // When the main activity reports an inset of 0, it is read again in a post on the root,
        // after the next layout pass.
        if (activity is MainActivity && getMainActivity().bottomInset() == 0) {
            binding.root.post { listViewModel().setBottomInset(getMainActivity().bottomInset()) }
        } else {
            listViewModel().setBottomInset(getMainActivity().bottomInset())
        }

        // Starts with a transparent, untitled app bar carrying the trip name. onListScrolled
        // switches styles from here on.
        listViewModel()
            .setupAppBar(AppBarConfigurator(getMainActivity(), binding.appBar.toolbar))
            .configure(
                AppBarConfigurator.Style.TRANSPARENT_NO_TITLE,
                currentMap().name,
            )

        needsMapRefresh = true

        setupMap()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        listViewModel().updateMapState(
            cameraState = mapboxView.getMapboxMap().cameraState,
        )
    }

    override fun onResume() {
        super.onResume()

        val appBarConfigurator = listViewModel().appBarConfigurator
        if (appBarConfigurator != null) {
            // Removing before adding prevents a second copy of the provider when onResume runs
            // again.
            appBarConfigurator.removeMenuProvider(menuProvider)
            appBarConfigurator.addMenuProvider(menuProvider, viewLifecycleOwner)
        }

        mapboxMapManager.onResume()
    }

    override fun onStop() {
        super.onStop()

        mapboxMapManager.onStop()

        // The !! assumes onCreateView has already set up the app bar.
        listViewModel().appBarConfigurator!!.removeMenuProvider(menuProvider)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Share on open and edit on open fire once each. The handled flags live in the view model,
        // so recreation does not repeat them.
        if (launchParams().shareOnOpen && !listViewModel().isShareHandled()) {
            // Returning here also skips the edit-on-open check below.
            if (!ViewUtils.isFragmentAlive(this@TripFragment)) {
                return
            }

            shareTrip(currentMap())

            listViewModel().setShareHandled(true)
        }

        if (launchParams().editOnOpen && !listViewModel().isEditHandled()) {
            if (!ViewUtils.isFragmentAlive(this@TripFragment)) {
                return
            }

            openEditTrip()

            listViewModel().setEditHandled(true)
        }
    }

    private fun launchParams(): TripScreen.Params = listViewModel().params()

    private fun openSettingsDialog() {
        // The dialog reference is kept so onRequestSuccess can push an updated map into it.
        if (!isAdded && activity !is MainActivity) {
            return
        }

        try {
            val dialog: TripSettingsDialogFragment = TripSettingsDialogFragment.newInstance()
            dialog.setListener(settingsListener)
            dialog.setMap(currentMap())
            dialog.show(getMainActivity().supportFragmentManager, "trip_settings_dialog_fragment")
            settingsDialog = dialog
        } catch (e: Exception) {
        }
    }

    private fun openEditTrip() {
        val intent = Intent(requireContext(), NewEditTripActivity::class.java)
        intent.putExtra("com.zenvalio.app.EXTRA_MAP", currentMap())
        editTripLauncher.launch(intent)
    }

    /**
     * Every callback reads the map through the view model, so each one sees the latest map set by
     * setMap.
     */
    fun currentMap(): Map = listViewModel().map()

    private fun setMap(map: Map) {
        listViewModel().setMap(map)
    }

    /**
     * Returns the stored order for this map, "ASC" or "DESC" as written by onSortOrderChanged.
     */
    private fun sortOrder(): String = Map.getSortOrder(requireContext(), currentMap().id)

    private fun updateScrollState() {
        if (!ViewUtils.isFragmentAlive(this@TripFragment)) {
            return
        }

        // Runs the scroll logic without a scroll event. The cast requires the list to use a
        // LinearLayoutManager.
        val layoutManager = recyclerView().layoutManager as LinearLayoutManager
        onListScrolled(layoutManager.m2(), layoutManager.Z())
    }

    /**
     * Ignored once the fragment is no longer alive. A first row updates the map, offline flag,
     * paging and sort flags, then the adapter cursor. No row, or a closed cursor, clears the
     * adapter cursor.
     */
    private fun onTripLoaded(data: Cursor?) {
        if (!ViewUtils.isFragmentAlive(this)) {
            return
        }

        listViewModel().setDataLoaded(true)
        if (data != null && !data.isClosed && data.moveToFirst()) {
            setMap(Map(data))
            listViewModel().setOffline(!ConnectivityUtils.isConnected(requireContext()))
            refreshController()?.setLoading(false)
            // Five rows or fewer turns off loading more pages.
            if (data.count <= 5) {
                listViewModel().setCanLoadMore(false)
            }
            listViewModel().setDescending(sortOrder() == "DESC")
            // The adapter gets the cursor only when the first row has an fp_id_api value.
            // Otherwise it gets null, but the map is still taken from that row.
            if (data.getString(data.getColumnIndexOrThrow("fp_id_api")) != null) {
                swapCursor(data)
            } else {
                swapCursor(null)
            }
            // Item 0 is the header, which shows the freshly parsed map.
            adapter().notifyItemChanged(0)
            updateScrollState()
            // Coordinates are loaded only once the map reports it is fully loaded, and at most
            // once while that loader stays registered.
            if (currentMap().isFullyLoaded()) {
                loadCoordinates()
            }
            return
        }
        swapCursor(null)
        updateScrollState()
    }

    private fun setupMap() {
        mapboxView =
            StyleLayers.createMapView(
                requireContext(),
                listViewModel().mapState.value
                    ?.camera,
                logoMarginStart = true,
            )

        mapboxMapManager =
            MapboxMapManager(requireContext(), mapboxView)

        mapboxView.gestures.c(false)
        mapboxView.gestures.C(false)
        mapboxView.gestures.F(false)
        mapboxView.gestures.o(false)

        // Without a saved camera, the camera is fitted after both the style and the map finish
        // loading. With one, it is fitted after a post on the view.
        if (listViewModel().mapState.value?.camera == null) {
            // No previous camera state, so fit the camera once the map has loaded
            StyleLayers.loadStyle(
                requireContext(),
                mapboxView,
            ) {
                if (ViewUtils.isFragmentAlive(this)) {
                    StyleLayers.whenMapLoaded(mapboxView.getMapboxMap()) {
                        mapboxMapManager.fitCamera(true)
                    }
                }
            }
        } else {
            mapboxView.post {
                if (ViewUtils.isFragmentAlive(this)) {
                    mapboxMapManager.fitCamera(false)
                }
            }
        }

        binding.mapFrame.addView(mapboxView)

        // Opens the full map on any tap and returns false. The camera and footprint are passed
        // only when a footprint is selected.
        mapboxView.getMapboxMap().addOnMapClickListener { _ ->
            if (mapboxMapManager.selectedFootprint() != null) {
                openMap(mapboxView.getMapboxMap().cameraState, mapboxMapManager.selectedFootprint())
            } else {
                openMap()
            }
            false
        }
    }

    override fun onRequestSuccess(
        requestType: Int,
        metaData: Bundle,
    ) {
        // Type 121 only updates the map in the view model and the open settings dialog. Type 260
        // returns before super.onRequestSuccess and before setRefreshing.
        if (requestType != 121) {
            if (requestType == 260) {
                findNavController().S()
                return
            }
            if (requestType == listRequestType()) {
                // When the response flags categories, the categories web page opens after 1 s.
                // lifecycleScope cancels the delay if the fragment is destroyed first.
                if (metaData.getBoolean(
                        "com.zenvalio.app.EXTRA_SHOW_CATEGORIES",
                        false,
                    )
                ) {
                    lifecycleScope.launch {
                        delay(1000L)
                        getNavigationService().openWebPage(
                            "https://travel.example/account/trips/" + currentMap().id + "/categories?ref=auto",
                            currentMap().name,
                            true,
                            true,
                            false,
                            true,
                        )
                    }
                }

                // Pagination requests always pass an offset
                if (!metaData.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")) {
                    getNetworkManager().fetchCoordinates(null, currentMap().id)
                }
            }

            setRefreshing(false)
        } else {
            // An absent map in the metadata leaves the view model and the dialog unchanged.
            val map: Map? = metaData.getParcelable("com.zenvalio.app.EXTRA_MAP")
            if (map != null) {
                setMap(map)
                settingsDialog?.let {
                    it.setMap(map)
                    it.refresh()
                }
            }
        }

        super.onRequestSuccess(requestType, metaData)
    }
}
