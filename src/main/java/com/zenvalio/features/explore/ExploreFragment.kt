/*
 * Shows an explore screen with two horizontal lists, one fed through a map-and-footprint adapter
 * and one through a map adapter, and opens the tapped item through the navigator. onCreateView
 * sets up the search bar, swipe refresh and lists, calls loadCachedExplore, and, when online, asks
 * storage for explore data if the last run is over ten minutes old or predates the current login.
 * The answer comes back through onNotification or onEvent, which clear the fetching flag and
 * either reload the cache or stop the spinner. On pause, the scroll positions are stored in the
 * view model and the search focus listener is removed; onResume attaches it again.
 */
package com.zenvalio.features.explore

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.repository.DatabaseManager
import app.follow.ui.MapFootprintAdapter
import app.follow.ui.MapListAdapter
import app.ui.actionbar.ActionBarHelper
import app.ui.actionbar.config.ActionBarConfig
import app.ui.binding.ListScreenBinding
import app.ui.fragments.BaseFragment
import app.ui.fragments.ScrollableFragment
import app.ui.maps.MapCallbacks
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.RemovedUsersStore
import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout
import java.util.Calendar

class ExploreFragment : BaseFragment(), ScrollableFragment,
    ZenvaLioSwipeRefreshLayout.ChildScrollUpCallback {

    override val screenName = "explore"

    lateinit var binding: ListScreenBinding

    var topAdapter: MapFootprintAdapter? = null
        private set
    var bottomAdapter: MapListAdapter? = null
        private set
    val leftItems = arrayListOf<MapListAdapter?>()

    /**
     * Set only when refreshIfStale sends a request and cleared in onDataLoaded; refreshIfVisible
     * reads it so a pull does not send a second request while that one is pending.
     */
    private var fetching = false
    val viewModel: ExploreViewModel by viewModels()

    /**
     * saveLayoutStates asserts that every entry and its layout manager are non-null, so a null
     * here makes saveState fall back to an empty state.
     */
    val recyclerViews = arrayListOf<RecyclerView?>()

    val callbacks = object: MapCallbacks {
        override fun getContext(): Context {
            return requireContext()
        }

        override fun onMapClicked(map: Map) {
            navigator.openTripMain(null, map)
        }

        override fun onFootprintClicked(footprint: Footprint) {
            navigator.openFootprint(footprint)
        }

    }
    companion object {
        /**
         * Ten minutes: 10 * 60 * 1000 = 600,000 ms.
         */
        private const val EXPLORE_REFRESH_INTERVAL_MS = 10 * 60 * 1000L
        private const val SHARED_PREF_LAST_RUN = "com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN"
        private const val SHARED_PREF_QUERY = "com.zenvalio.app.SHARED_PREF_QUERY"
    }

    private fun setClickListeners() {
        binding.actionButton.setOnClickListener {
            navigator.openPlaces(isFollowing = false, zoomToCurrentLocation = false)
        }
        binding.titleText.setOnClickListener {
            navigator.openPlaces(isFollowing = false, zoomToCurrentLocation = true)
        }
        binding.subtitleText.setOnClickListener{
            navigator.openDiscover()
        }
    }

    /**
     * Example: last run 1,000,000, login at 500,000, now 1,700,000; the gap of 700,000 exceeds
     * 600,000, so a request goes out without the spinner. With no usable previous run the stored
     * time becomes 0, the gap is always large, and the spinner is shown.
     */
    private fun refreshIfStale() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        var previousExploreRunTime = prefs.getLong(SHARED_PREF_LAST_RUN, 0L)

        // A run from before the current login counts as no run at all
        if (previousExploreRunTime <= DatabaseManager.getInstance().getLoggedInTimestamp()) {
            previousExploreRunTime = 0L
        }

        if ((Calendar.getInstance().timeInMillis - previousExploreRunTime) > EXPLORE_REFRESH_INTERVAL_MS) {
            // The spinner appears only when no valid earlier run exists, so a refresh over already
            // cached content stays silent.
            if (previousExploreRunTime == 0L) {
                setRefreshing(true)
            }
            fetching = true
            storage.requestExplore()
        }
    }

    /**
     * Every error event ends the load as failed, so the spinner stops and the cache is not
     * reloaded.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, errorMessage: String) {
        onDataLoaded(false)
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // 25: explore request finished
        if (requestType == 25) {
            // With no context the fragment is detached, so the reload is skipped.
            context?.let {
                onDataLoaded(true)
            }
        } else {
            super.onNotification(requestType, metaData)
        }
    }

    /**
     * Captures the layout state of both lists, the tag strip's horizontal scroll and the extra
     * lists, and hands them to the view model. Any exception, such as from the assertions in
     * saveLayoutStates, stores an empty state instead.
     */
    fun saveState() {
        try {
            val topLayoutManager = binding.primaryList.layoutManager?.onSaveInstanceState()
            val bottomLayoutManager = binding.secondaryList.layoutManager?.onSaveInstanceState()
            val tagScrollPosition = binding.tagScroll.scrollX
            val layoutManagers = saveLayoutStates()

            val state = ExploreViewModel.RecyclerViewStates(topLayoutManager, bottomLayoutManager, tagScrollPosition, layoutManagers)
            getAppBarProvider().setRecyclerViewStates(state)

        } catch (e: Exception) {
            getAppBarProvider().setRecyclerViewStates(ExploreViewModel.RecyclerViewStates())
        }
    }

    private fun saveLayoutStates(): List<Parcelable> {
        // mapNotNull drops layout managers that return no state, so this list can be shorter than
        // recyclerViews and its indices need not match.
        return recyclerViews.mapNotNull { it!!.layoutManager!!.onSaveInstanceState() }.toList()
    }

    private fun onDataLoaded(isSuccessful: Boolean) {
        fetching = false
        if (isSuccessful) {
            RemovedUsersStore.clearRemovedUsers(context)
            loadCachedExplore()
        } else {
            stopRefreshing()
        }
    }

    private fun setUpViews() {
        setClickListeners()
        setUpLists()
        // The cache is loaded before any request, so stored content shows at once; when offline no
        // request is made and the banner is left as it is.
        loadCachedExplore()
        if (NetworkUtils.isOnline(requireContext())) {
            refreshIfStale()
            // Passing GONE hides the banner and shows the main container, as setContentVisibility
            // does for any value other than VISIBLE.
            setContentVisibility(View.GONE)
        }
    }

    private fun setUpLists() {
        binding.primaryList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        topAdapter = MapFootprintAdapter(callbacks)
        binding.primaryList.adapter = topAdapter

        binding.secondaryList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        bottomAdapter = MapListAdapter(callbacks)
        binding.secondaryList.adapter = bottomAdapter
    }

    private fun setUpSwipeRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            refreshIfVisible()
        }
        binding.refreshLayout.setColorSchemeResources(R.color.zenvaLioRed)
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(requireContext().getColor(R.color.white))
        binding.refreshLayout.isEnabled = true
    }

    private fun refreshIfVisible() {
        // Pulls are acted on only while the main container is shown, that is, when
        // setContentVisibility was last given something other than VISIBLE.
        if (binding.mainContainer.visibility == View.VISIBLE && context != null) {
            if (NetworkUtils.isOnline(requireContext())) {
                if (!fetching) {
                    storage.requestExplore()
                }
            } else {
                // Offline, the spinner started by the pull is switched off after the no-connection
                // notice.
                coreUtil.showNoConnection()
                setRefreshing(false)
            }
        }
    }

    /**
     * Writing null through the preferences editor removes the stored query key; afterwards the
     * trips home screen opens. Both the nav icon and search focus lead here.
     */
    private fun clearSearchQuery() {
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .edit { putString(SHARED_PREF_QUERY, null) }
        navigator.openTripsHome()
    }

    private fun setRefreshing(refreshing: Boolean) {
        binding.refreshLayout.isRefreshing = refreshing
    }

    private fun setUpSearchBar() {
        // Merges a helper for this toolbar into the view model's app bar setup, then turns on the
        // menu button, search field and icon with the metro hint.
        getAppBarProvider().mergeAppBarConfigurator(ActionBarHelper(mainActivity, binding.appBarLayout.toolbar)).also { bar ->
            val searchHint = getString(R.string.plc_metro_hint)
            bar.applyActionBarConfig(
                config = ActionBarConfig(),
                menuButtonVisible = true,
                searchVisible = true,
                iconVisible = true,
                searchHint = searchHint
            )

            bar.navIcon?.setOnClickListener {
                clearSearchQuery()
            }
            // Open at once: the field shows its hint beside the magnifier (not a lone button).
            bar.searchView?.setIconifiedByDefault(false)
        }
    }

    override fun getAppBarProvider(): ExploreViewModel = viewModel

    /**
     * True once the scroll view has moved below its top; a scrollY of 0 means the top is showing.
     */
    override fun canScrollUp(): Boolean {
        return binding.scrollView.scrollY > 0
    }

    /**
     * Uses the same test as canScrollUp.
     */
    override fun canScrollUpNow(): Boolean {
        return binding.scrollView.scrollY > 0
    }

    override fun scrollToTop() {
        binding.scrollView.smoothScrollTo(0, 0)
    }

    fun stopRefreshing() {
        binding.refreshLayout.isRefreshing = false
    }

    /**
     * VISIBLE shows the banner, hides the main container and stops the spinner; any other value is
     * applied to the banner and the main container is shown.
     */
    fun setContentVisibility(visibility: Int) {
        binding.bannerFrame.visibility = visibility
        if (visibility == View.VISIBLE) {
            binding.mainContainer.visibility = View.GONE
            setRefreshing(false)
        } else {
            binding.mainContainer.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding is lateinit and every setup call below reads it, so it must be assigned first.
        binding = ListScreenBinding.inflate(inflater, container, false)

        setUpSearchBar()
        setUpSwipeRefresh()
        setUpViews()

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The focus listener exists only between onResume and onPause, so focusing the search
        // field clears the query only while the screen is resumed.
        getAppBarProvider().appBarConfigurator?.searchView?.setOnQueryTextFocusChangeListener(null)
        saveState()
        // Stops any running spinner.
        setRefreshing(false)
    }

    override fun onResume() {
        super.onResume()
        // Gaining focus on the search field clears the stored query and opens trips home; losing
        // focus does nothing.
        getAppBarProvider().appBarConfigurator?.searchView?.setOnQueryTextFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearSearchQuery()
            }
        }
    }
}
