/*
 * Runs a two-tab search screen, people at position 0 and trips at position 1, inside a
 * pull-to-refresh list. Typed text passes through normalizeQuery and then triggerQuery. A null
 * query shows the signed-in user's recent items, read from shared preferences with a header and
 * sometimes a footer. A non-null query first shows results cached in the view model, then calls
 * storage.search. Results come back through onNotification with request type 170 and reach
 * showResults, which draws them only if their type matches currentTab and a query is still set.
 * currentTab, appBarProvider.query and the list's header and footer views are shared by all of
 * these paths.
 */
package com.zenvalio.features.search

import app.ui.actionbar.ActionBarHelper
import app.follow.ui.MediaAttachmentHost
import app.follow.ui.TextCallback
import app.follow.ui.TripListAdapter
import app.follow.ui.UserListAdapter
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import appbar.AppBarOptions
import com.zenvalio.R
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.DebouncedSearchListener
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import app.data.repository.DatabaseManager
import app.ui.binding.ListTabsBinding
import extensions.toScrollState
import app.ui.fragments.BaseFragment
import app.api2.JsonResponseCallback
import org.json.JSONArray
import org.json.JSONException
import app.recent.SearchViewModel
import app.recent.addRecentTrip
import app.recent.addRecentUser
import app.recent.removeRecentTrips
import app.recent.removeRecentUsers

class SearchFragment : BaseFragment(true),
    ZenvaLioSwipeRefreshLayout.ChildScrollUpCallback 
{

    override val screenName: String = "search"

    override val appBarProvider: SearchViewModel by viewModels()

    private lateinit var binding: ListTabsBinding
    // Selected tab: 0 for people, 1 for trips, and -1 after setupTabs so that the next tab
    // selection is not skipped by the equality guards in selectPeopleTab and selectTripsTab.
    private var currentTab = 0
    // Inflated once in setupTabs and added to the list only while recent items are shown;
    // showResults removes it again.
    private var headerView: View? = null
    // Added only under a non-empty recent-users list; triggerQuery removes it at the start of
    // every query.
    private var footerView: ViewGroup? = null

    // The adapter most recently built by showResults or triggerQuery; other classes can read it,
    // but only this class sets it.
    var adapter: ArrayAdapter<*>? = null 
        private set

    private fun setupSwipeRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            // A refresh re-runs the current query, so with a null query it reloads the recent
            // items instead of searching.
            triggerQuery(appBarProvider.query)
        }
        binding.refreshLayout.setColorSchemeResources(R.color.brand_blue)
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(
            requireContext().getColor(R.color.background_secondary)
        )
        // canScrollVertically(-1) is false only at the top of the list, so pull-to-refresh is
        // enabled only there and does not steal upward scrolls.
        binding.list.setOnScrollChangeListener { _, _, _, _, _ ->
            binding.refreshLayout.isEnabled = !binding.list.canScrollVertically(-1)
        }
    }

    private fun setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> selectPeopleTab()
                    1 -> selectTripsTab()
                }
            }

            // Reselection calls the same methods, which return at once unless currentTab is -1;
            // this lets restoreTab's select() of an already selected tab still load it.
            override fun onTabReselected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> selectPeopleTab()
                    1 -> selectTripsTab()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })

        // Header shown above the recent items
        headerView = LayoutInflater.from(context).inflate(R.layout.search_trip_header, null)

        // Footer for discovery link
        footerView = LayoutInflater.from(context).inflate(R.layout.search_discover_footer, null) as ViewGroup
        // The discover link exists both in the footer and in the root layout, and both open the
        // same screen.
        footerView!!.findViewById<View>(R.id.discover_trips_link).setOnClickListener {
            navigator.openDiscover()
        }
        binding.root.findViewById<View>(R.id.discover_trips_link).setOnClickListener {
            navigator.openDiscover()
        }

        // -1 matches neither tab, so restoreTab takes its select branch and the selected tab loads
        // its content.
        currentTab = -1 // Force reload
    }

    // Given to TripListAdapter; the string it reports is removed from the recent trips.
    private val tripsListener = object : TextCallback 
    {
        override fun onSelected(s: String?) {
            this@SearchFragment.removeRecentTrips(s)
        }
    }

    // Given to UserListAdapter: showError removes a recent user, uploadFilesWithMode forwards to
    // storage.unfollowUserWithCallback and uploadFiles forwards to storage.followUserWithCallback.
    private val peopleListener = object : MediaAttachmentHost 
    {
        override fun showError(userId: String) {
            this@SearchFragment.removeRecentUsers(userId)
        }

        override fun uploadFilesWithMode(requestId: String?, mode: Int, uris: Array<Uri>?, mediaType: JsonResponseCallback?) {
            storage.unfollowUserWithCallback(requestId, mode, uris, mediaType)
        }

        override fun uploadFiles(requestId: String?, uris: Array<Uri>?, mediaType: JsonResponseCallback?) {
            storage.followUserWithCallback(requestId, uris, mediaType)
        }
        override fun getLoginPrompt() = coreUtil
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // binding must exist before the setup steps, and setupTabs must run before restoreTab so
        // that its listener and the -1 reset are in place when a tab is selected.
        binding = ListTabsBinding.inflate(inflater, container, false)

        setupTabs()
        setupSwipeRefresh()
        setupSearchView()
        restoreTab()

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()
        // Clears the spinner so that a request still in flight does not leave it showing.
        setRefreshing(false)
    }

    override fun onPause() {
        super.onPause()
        setRefreshing(false)
    }

    override fun onResume() {
        super.onResume()
        // Drops focus from the search field when the screen comes back.
        appBarProvider.appBarConfigurator?.searchView?.let { it.clearFocus() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Any exception here, such as reading binding before onCreateView has set it, is dropped
        // and the saved list state is left as it was.
        try {
            appBarProvider.setListState(binding.list.toScrollState())
        } catch (e: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        // Saves the scroll state into the view model so that onViewCreated can restore it when the
        // view is rebuilt.
        appBarProvider.setListState(binding.list.toScrollState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        appBarProvider.listState?.let { scrollState ->
            binding.list.onRestoreInstanceState(scrollState.bundle)
        }
    }

    fun selectPeopleTab() {
        // Clearing the adapter and the empty view before querying keeps the other tab's rows and
        // empty message from showing while the new content loads.
        if (currentTab == 0) return
        currentTab = 0
        binding.list.adapter = null
        binding.contentFrame.visibility = View.GONE
        binding.emptyText.visibility = View.GONE
        binding.list.emptyView = null
        triggerQuery(appBarProvider.query)
    }

    fun selectTripsTab() {
        if (currentTab == 1) return
        currentTab = 1
        binding.list.adapter = null
        binding.contentFrame.visibility = View.GONE
        binding.emptyText.visibility = View.GONE
        binding.list.emptyView = null
        triggerQuery(appBarProvider.query)
    }

    private fun restoreTab() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The tab saved by triggerQuery; 0 is the default when nothing is stored.
        val selectedTab = prefs.getInt("com.zenvalio.app.SHARED_PREF_SEARCH_TAB", 0)
        // When the tab already matches, only an empty query is reloaded; otherwise selecting the
        // tab fires the listener, which runs the query. A missing tab (getTabAt null) is ignored.
        if (currentTab != -1 && selectedTab == currentTab) {
            if (appBarProvider.query == null) {
                triggerQuery(null)
            }
        } else {
            try {
                binding.tabLayout.getTabAt(selectedTab)!!.select()
            } catch (e: NullPointerException) {
            }
        }
    }

    private fun setupSearchView() {
        val actionBarHelper = ActionBarHelper(mainActivity, binding.headerBinding.appBarLayout)

        actionBarHelper.applyActionBarConfig(
            AppBarOptions(),
            searchVisible = true
        )

        // The helper merged here supplies the searchView used in onResume and below.
        appBarProvider.mergeAppBarConfigurator(actionBarHelper)
        // Open at once: the field shows its hint beside the magnifier (not a lone button).
        appBarProvider.appBarConfigurator!!.searchView?.setIconifiedByDefault(false)

        // normalizeQuery is the filter and triggerQuery the trigger; a blank query is handled
        // inside normalizeQuery by calling triggerQuery(null) directly.
        appBarProvider.appBarConfigurator!!.searchView?.setOnQueryTextListener(
            DebouncedSearchListener(
                lifecycle = lifecycle,
                filter = ::normalizeQuery,
                trigger = ::triggerQuery
            )
        )
    }

    // Trims characters up to ' ' (spaces and control characters). It returns null when the text is
    // blank, when the device is offline, or when the text equals the stored last query ignoring
    // case; for example "  Rome " becomes "Rome", but gives null if "rome" is stored.
    private fun normalizeQuery(query: String?): String? {
        val current = query?.trim { it <= ' ' }?.takeIf { it.isNotEmpty() } ?: run {
            triggerQuery(null)
            return null
        }

        if (!NetworkUtils.isConnected(requireContext())) {
            coreUtil.showGenericError()
            return null
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val lastQuery = preferences.getString("com.zenvalio.app.SHARED_PREF_QUERY", null)
        if (lastQuery != null && lastQuery.equals(current, ignoreCase = true)) {
            return null
        }

        return current
    }

    private fun handleResult(notification: Boolean, metaData: Bundle?) {
        // Only notifications carry results; onEvent passes false, so it only stops the spinner.
        if (notification && metaData != null) {
            val type = metaData.getString("com.zenvalio.app.EXTRA_TYPE")
            val list = metaData.getParcelableArrayList<Parcelable>("com.zenvalio.app.EXTRA_SEARCH_LIST")
            showResults(type, list)
        }
        stopRefreshing()
    }

    private fun openTrip(trip: Map) {
        // Records the trip as recent before navigating, so it appears in the recents list on
        // return.
        addRecentTrip(trip)
        navigator.openTripMain(null, trip)
    }

    private fun openUser(user: UserInfo) {
        addRecentUser(user)
        navigator.openDirectChat(user)
    }

    private fun submitQuery(query: String?, tab: Int) {
        val context = requireContext()
        // Offline: shows the error and sends no request, leaving the cached results on screen.
        if (!NetworkUtils.isConnected(context)) {
            coreUtil.showGenericError()
            return
        }
        // The spinner starts only for a non-blank query.
        if (query?.trim { it <= ' ' }?.isNotEmpty() == true) {
            setRefreshing(true)
        }

        // The type string sent here is the one showResults later checks against currentTab; any
        // other tab value returns before a search is sent.
        val type = when (tab) {
            0 -> "people"
            1 -> "trips"
            else -> return
        }

        runSearch(query, type)
    }

    private fun runSearch(query: String?, type: String) {
        // Nothing is returned here; results arrive later through onNotification.
        storage.search(query, type, null)
    }

    private fun showResults(type: String?, list: ArrayList<*>?) {
        // Late results are dropped once the query has been cleared and recent items are shown.
        if (list == null || appBarProvider.query == null) return
        // The header belongs to the recent items, so it is taken off before results are drawn.
        if (binding.list.headerViewsCount > 0) {
            binding.list.removeHeaderView(headerView)
        }

        // Results for the other tab are ignored, for example trips arriving while people is
        // selected, though the visibility changes below still run.
        if (TextUtils.equals(type, "people") && currentTab == 0) {
            // The first visible row is saved and restored around the adapter swap so that the
            // scroll position holds when results refresh.
            val pos = binding.list.firstVisiblePosition
            @Suppress("UNCHECKED_CAST")
            adapter = UserListAdapter(requireContext(), list as List<UserInfo?>, R.layout.search_user_row, false, peopleListener)
            binding.list.adapter = adapter
            // Cached so that triggerQuery can show these results at once on the next query or tab
            // switch, before the new response arrives.
            appBarProvider.userResults = list
            binding.list.setOnItemClickListener { _, _, i, _ ->
                openUser(list[i] as UserInfo)
            }
            binding.list.setSelectionFromTop(pos, 0)
        } else if (TextUtils.equals(type, "trips") && currentTab == 1) {
            val pos = binding.list.firstVisiblePosition
            @Suppress("UNCHECKED_CAST")
            adapter = TripListAdapter(requireContext(), list as ArrayList<Map>, false, tripsListener)
            binding.list.adapter = adapter
            appBarProvider.tripResults = list
            binding.list.setOnItemClickListener { _, _, i, _ ->
                val trip = list[i] as Map
                openTrip(trip)
            }
            binding.list.setSelectionFromTop(pos, 0)
        }
        binding.contentFrame.visibility = View.GONE
        binding.emptyText.visibility = View.GONE
        // When there are no results, emptyText is shown; recent items use contentFrame instead.
        binding.list.emptyView = binding.emptyText
    }

    private fun stopRefreshing() {
        setRefreshing(false)
    }

    fun setRefreshing(refreshing: Boolean) {
        // Guards calls from onPause or onDetach that arrive before onCreateView has set binding.
        if (this::binding.isInitialized) {
            binding.refreshLayout.isRefreshing = refreshing
        }
    }

    fun triggerQuery(newQueryIn: String?) {
        // An empty string is treated as null, so both mean "show recent items".
        val newQuery = if (newQueryIn != null && newQueryIn.isEmpty()) null else newQueryIn
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Saves the tab on every query for restoreTab to read next time.
        prefs.edit().putInt("com.zenvalio.app.SHARED_PREF_SEARCH_TAB", currentTab).apply()
        appBarProvider.query = newQuery

        if (binding.list.footerViewsCount > 0) {
            binding.list.removeFooterView(footerView)
        }

        if (newQuery == null) {
            stopRefreshing()
            binding.contentFrame.visibility = View.GONE
            binding.emptyText.visibility = View.GONE
            // An empty recents list shows contentFrame, not the no-results text.
            binding.list.emptyView = binding.contentFrame

            when (currentTab) {
                0 -> {
                    try {
                        // The key is per signed-in user; the "[]" default gives an empty list when
                        // nothing is stored.
                        val usersString = prefs.getString(
                            "com.zenvalio.app.SHARED_PREF_RECENT_USERS.${DatabaseManager.getInstance().loggedUserId}",
                            "[]"
                        )
                        val recentUsersJSON = JSONArray(usersString)
                        val users = arrayListOf<UserInfo>()
                        // Walks backward, so the last stored entry is listed first.
                        for (i in recentUsersJSON.length() - 1 downTo 0) {
                            try {
                                // An entry that fails to parse is skipped rather than dropping the
                                // whole list.
                                users.add(UserInfo(recentUsersJSON.getJSONObject(i)))
                            } catch (e: JSONException) {
                            }
                        }
                        adapter = UserListAdapter(
                            requireContext(),
                            users,
                            R.layout.search_recent_user_row,
                            true,
                            peopleListener
                        )
                        binding.list.setOnItemClickListener { _, _, position, _ ->
                            try {
                                // The header takes position 0, so position 1 maps to users[0]; a
                                // click on the footer gives an index past the end and is ignored.
                                val user = users[position - binding.list.headerViewsCount]
                                openUser(user)
                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                        binding.list.adapter = adapter
                        if (users.isNotEmpty()) {
                            if (binding.list.headerViewsCount == 0) {
                                headerView!!.visibility = View.VISIBLE
                                // Added as not selectable, so the header does not react to clicks.
                                binding.list.addHeaderView(headerView, null, false)
                            }
                            if (binding.list.footerViewsCount == 0) {
                                // Only the people tab gets the discover footer.
                                binding.list.addFooterView(footerView, null, false)
                            }
                        }
                    } catch (e: JSONException) {
                        // If the stored array itself cannot be parsed, the list is left without an
                        // adapter.
                        binding.list.adapter = null
                    }
                }
                1 -> {
                    try {
                        val tripsString = prefs.getString(
                            "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS.${DatabaseManager.getInstance().loggedUserId}",
                            "[]"
                        )
                        val recentTripsJSON = JSONArray(tripsString)
                        val trips = arrayListOf<Map>()
                        for (i in recentTripsJSON.length() - 1 downTo 0) {
                            try {
                                trips.add(Map(recentTripsJSON.getJSONObject(i)))
                            } catch (e: JSONException) {
                            }
                        }
                        adapter = TripListAdapter(
                            requireContext(),
                            trips,
                            true,
                            tripsListener
                        )
                        binding.list.setOnItemClickListener { _, _, position, _ ->
                            try {
                                val trip = trips[position - binding.list.headerViewsCount]
                                openTrip(trip)
                            } catch (e: IndexOutOfBoundsException) {
                            }
                        }
                        binding.list.adapter = adapter
                        // Trips get the header but no footer.
                        if (trips.isNotEmpty() && binding.list.headerViewsCount == 0) {
                            binding.list.addHeaderView(headerView, null, false)
                        }
                    } catch (e: JSONException) {
                        binding.list.adapter = null
                    }
                }
            }
        } else {
            // Cached results are shown first, and submitQuery then fetches fresh ones.
            if (currentTab == 0) {
                showResults("people", appBarProvider.userResults)
            } else if (currentTab == 1) {
                showResults("trips", appBarProvider.tripResults)
            }
            submitQuery(newQuery, currentTab)
        }
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // Passes false, so this only stops the refresh spinner.
        handleResult(false, metaData)
    }

    override fun isSearchEnabled(): Boolean = true

    override fun onNotification(requestType: Int, metaData: Bundle) {
        // Only request type 170 is treated as search results; every other type goes to the base
        // class.
        if (requestType == 170) {
            handleResult(true, metaData)
        } else {
            super.onNotification(requestType, metaData)
        }
    }

    companion object
}
