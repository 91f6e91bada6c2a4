/*
 * A search screen scoped to one profile: text typed in the app-bar search view is checked,
 * debounced and then either sent to storage as a search or turned back into the list of recent
 * items. Search results come back through onNotification with request type 170, and showResults
 * puts trips and then footprints into the adapter. The view model holds the current query, the
 * last results and the list scroll state, so a recreated view shows them again. Tapping a result
 * saves it to a recent list kept in shared preferences per logged user and per profile, capped at
 * five entries, and then opens it.
 */
package com.zenvalio.features.searchProfile

import app.ui.actionbar.ActionBarHelper
import app.follow.ui.SearchResultsAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.DebouncedSearchListener
import com.zenvalio.core.util.isOnline
import com.zenvalio.core.util.hideKeyboardFromView
import app.data.repository.DatabaseManager
import app.ui.binding.ListPanelBinding
import extensions.toScrollState
import app.ui.fragments.BaseFragment
import navargs.ArgsHolder
import org.json.JSONArray
import org.json.JSONException
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Besides showing results, it exposes removeRecentFootprint and removeRecentTrip, which edit the
 * stored recent lists and then reload them into the list.
 */
class SearchProfileFragment : BaseFragment(true) {

    override val screenName: String = "profile_search"
    private lateinit var binding: ListPanelBinding
    private lateinit var searchRecent: View

    /**
     * The sharedArgs from these navigation args are passed as parameters when Koin builds the view
     * model below.
     */
    private val args: ArgsHolder by navArgs()

    override val appBarProvider: SearchProfileViewModel by viewModel {
        parametersOf(args.sharedArgs)
    }

    /**
     * The profile being searched, found by casting the view model's getViewModel() result to
     * SearchProfileSharedArgs; the cast throws if that object is of another type. Its id is part
     * of every recent-items key, so each profile keeps its own recents.
     */
    private val userInfo: UserInfo
        get() = (appBarProvider.getViewModel() as SearchProfileFactory.SearchProfileSharedArgs).user

    private lateinit var adapter: SearchResultsAdapter

    /**
     * Any event hides the list and the media frame and shows the top layout.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        binding.list.visibility = View.GONE
        binding.mediaFrame.visibility = View.GONE
        binding.topLayout.visibility = View.VISIBLE
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            /** A search is complete  */
            170 -> {
                // Results are shown only if they belong to the query still in force, so a late
                // response for an older query can't replace newer results. This check is
                // case-sensitive, while queryMapper compares case-insensitively.
                if (currentQuery == metaData.getString("com.zenvalio.app.EXTRA_QUERY")) {
                    @Suppress("DEPRECATION")
                    val tripList = metaData.getParcelableArrayList<Map>("com.zenvalio.app.EXTRA_SEARCH_LIST_TRIPS")!!

                    @Suppress("DEPRECATION")
                    val footprintList = metaData.getParcelableArrayList<Footprint>("com.zenvalio.app.EXTRA_SEARCH_LIST_FOOTPRINTS")!!

                    // false marks these as search results, so footerText becomes the list's empty
                    // view and the recent header is taken away.
                    showResults(tripList, footprintList, false)
                }
            }

            else -> super.onNotification(requestType, metaData)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ListPanelBinding.inflate(inflater, container, false)
        this.binding = binding

        val appBarConfigurator = appBarProvider.mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.appBarInclude.appBarLayout)
        )
        val title = getString(R.string.search_profile_title)
        appBarConfigurator.configure(showSearchView = true, title = title)

        // Tapping this "search more" footer switches the main activity to its second tab.
        val footerView = inflater.inflate(R.layout.header_search_more, LinearLayout(requireContext()))
        footerView.setOnClickListener { mainActivity.selectSecondTab() }
        binding.list.addFooterView(footerView)
        // Inflated once here; showResults adds it as a header only while non-empty recents are
        // shown.
        searchRecent = inflater.inflate(R.layout.header_search_recent, LinearLayout(requireContext()))

        val adapter = SearchResultsAdapter(this)
        this.adapter = adapter
        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { adapterView: AdapterView<*>, _: View?, position: Int, _: Long ->
            val item = adapterView.adapter.getItem(position)
            if (item is Footprint) {
                // The item is saved to the recents before the screen that opens it takes over.
                saveRecentFootprint(item)
                navigator.openFootprint(item)
            } else if (item is Map) {
                saveRecentTrip(item)
                navigator.openTripMain(userInfo, item)
            }
        }

        // mergeAppBarConfigurator above is expected to have set appBarConfigurator; the assertion
        // throws if it is still null.
        val searchView = appBarProvider.appBarConfigurator!!.searchView
        if (searchView != null) {
            // Open at once: the field shows its hint beside the magnifier (not a lone button).
            searchView.setIconifiedByDefault(false)
            // Maps the typed text to the query to search, or null when nothing new should be searched
            val queryMapper: (String?) -> String? = { query ->
                val text = if (query != null && query.trim { it <= ' ' }.length >= 3) query.trim { it <= ' ' } else null
                if (text == null) {
                    // Called directly rather than through the listener's trigger, so clearing or
                    // shortening the text brings the recents back at once.
                    triggerQuery(null)
                    null
                } else if (!isOnline(requireContext())) {
                    showOfflineState()
                    null
                } else if (currentQuery != null && currentQuery.equals(text, ignoreCase = true)) {
                    null
                } else {
                    text
                }
            }
            searchView.setOnQueryTextListener(
                DebouncedSearchListener(
                    lifecycle = lifecycle,
                    filter = queryMapper,
                    trigger = this::triggerQuery
                )
            )
        }

        // When the view is rebuilt and the view model still holds both lists and a query, the old
        // results are shown again instead of the recents.
        if (appBarProvider.getFootprints() == null || appBarProvider.getTrips() == null || currentQuery == null)
            loadRecentSearches()
        else @Suppress("UNCHECKED_CAST") showResults(
            appBarProvider.getTrips() as ArrayList<Map>, appBarProvider.getFootprints() as ArrayList<Footprint>, false
        )

        return binding.root
    }

    override fun onResume() {
        super.onResume()

        val searchView = appBarProvider.appBarConfigurator?.searchView

        if (searchView != null) {
            // Runs on every resume, so coming back to this screen doesn't raise the keyboard over
            // the list.
            searchView.hideKeyboardFromView()
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Any exception here, for example from binding not being set yet, is ignored so that
        // saving state can't crash the fragment.
        try {
            appBarProvider.setListState(binding.list.toScrollState())
        } catch (_: Exception) {
        }
    }

    override fun onStop() {
        super.onStop()
        // The scroll position is also saved on stop, so onViewCreated can restore it when the view
        // is rebuilt.
        appBarProvider.setListState(binding.list.toScrollState())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the scroll state that onStop or onSaveInstanceState stored in the view model.
        appBarProvider.listState?.let { state ->
            binding.list.onRestoreInstanceState(state.bundle)
        }
    }

    private fun triggerQuery(query: String?) {
        // The query is stored first, so that the check in onNotification compares incoming results
        // against this query.
        setQuery(query)

        if (query == null) {
            loadRecentSearches()
        } else {
            // The call doesn't return results; they arrive later as notification 170 carrying this
            // query.
            storage.search(query, "profile", userInfo)
        }
    }

    private fun showOfflineState() {
        binding.list.visibility = View.GONE
        binding.topLayout.visibility = View.VISIBLE
    }

    private fun showResults(
        tripList: ArrayList<Map>,
        footprintList: ArrayList<Footprint>,
        recent: Boolean,
    ) {
        // The view changes run on the UI thread; if the fragment has no activity they are skipped,
        // but the lists are still stored in the view model below.
        activity?.runOnUiThread {
            binding.list.visibility = View.VISIBLE
            binding.mediaFrame.visibility = View.GONE

            adapter.apply {
                clear()
                setShowActions(recent)
                // Trips always come before footprints, both for search results and for recents.
                addAll(tripList)  // results / recents
                addAll(footprintList)  // results / recent
                notifyDataSetChanged()
            }

            if (recent && (footprintList.isNotEmpty() || tripList.isNotEmpty())) {
                searchRecent.visibility = View.VISIBLE
                // The header count check keeps the header from being added twice; it is removed
                // again when there are no recents to show.
                if (binding.list.headerViewsCount == 0) {
                    binding.list.addHeaderView(searchRecent, null, false)
                }
            } else {
                searchRecent.visibility = View.GONE
                if (binding.list.headerViewsCount > 0) {
                    binding.list.removeHeaderView(searchRecent)
                }
            }

            // Search results use footerText as the empty view, while the recents view hides both
            // topLayout and footerText.
            if (!recent) {
                binding.list.emptyView = binding.footerText
            } else {
                binding.topLayout.visibility = View.GONE
                binding.footerText.visibility = View.GONE
            }
        }

        // Runs right away, possibly before the posted UI block, so the view model's copy doesn't
        // wait for the view update.
        appBarProvider.setTripsAndFootprints(tripList, footprintList)
    }

    private fun loadRecentSearches() {
        val settings = PreferenceManager.getDefaultSharedPreferences(requireContext())

        try {
            // The key joins the logged user id and the profile id, so recents are kept apart per
            // account and per searched profile.
            val recentTripsKeyPrefix =
                "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." + DatabaseManager.getInstance().loggedUserId + "." + userInfo.id
            val jsonStringTripsArray = settings.getString(recentTripsKeyPrefix, "[]")
            val recentTripsArray = JSONArray(jsonStringTripsArray)
            val tripList = ArrayList<Map>()

            // Saves append new entries at the end, so reading from the end lists the newest first.
            // An entry that fails to parse is skipped on its own.
            for (i in recentTripsArray.length() - 1 downTo 0) {
                try {
                    tripList.add(Map(recentTripsArray.getJSONObject(i)))
                } catch (_: JSONException) {
                }
            }

            val recentFootStringKeyPrefix =
                "com.zenvalio.app.SHARED_PREF_RECENT_FOOTPRINTS." + DatabaseManager.getInstance().loggedUserId + "." + userInfo.id
            val jsonStringFootprintsArray = settings.getString(recentFootStringKeyPrefix, "[]")
            val recentFootprintsArray = JSONArray(jsonStringFootprintsArray)
            val footprintList = ArrayList<Footprint>()

            for (i in recentFootprintsArray.length() - 1 downTo 0) {
                try {
                    footprintList.add(Footprint(recentFootprintsArray.getJSONObject(i)))
                } catch (_: JSONException) {
                }
            }

            // Only reached if both stored strings parse as JSON arrays; otherwise the catch below
            // ends the method and nothing is shown.
            showResults(tripList, footprintList, true)


        } catch (_: JSONException) {
        }
    }

    /**
     * The query is held in the view model through its selected-profile-id accessors, so it
     * survives when the view is rebuilt.
     */
    private val currentQuery: String?
        get() = appBarProvider.getSelectedProfileId()

    private fun setQuery(query: String?) {
        appBarProvider.setSelectedProfileId(query)
    }

    private fun saveRecentFootprint(footprint: Footprint) {
        try {
            val settings = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val recentFootStringKeyPrefix =
                "com.zenvalio.app.SHARED_PREF_RECENT_FOOTPRINTS." + DatabaseManager.getInstance().loggedUserId + "." + userInfo.id
            val jsonStringFootprintsArray = settings.getString(recentFootStringKeyPrefix, "[]")
            val recentFootprintsArray = JSONArray(jsonStringFootprintsArray)

            // The new entry goes to the end, where the newest entries sit.
            recentFootprintsArray.put(footprint.toJsonSummary())

            // Keep no more than 5 recent searches
            val history: MutableList<String?> = ArrayList()
            // Walking from newest to oldest keeps the first five distinct ids and removes the
            // rest. Removing from the end leaves lower indices valid. Example: stored [a,b,c,d,e],
            // tapping b gives [a,b,c,d,e,b]; the old b is dropped, leaving [a,c,d,e,b].
            for (i in recentFootprintsArray.length() - 1 downTo 0) {
                try {
                    val f = Footprint(recentFootprintsArray.getJSONObject(i))
                    if (history.size < 5 && !history.contains(f.localId)) {
                        history.add(f.localId)
                    } else {
                        recentFootprintsArray.remove(i)
                    }
                } catch (_: JSONException) {
                    // Entries that can't be parsed are also dropped, so bad data doesn't stay in
                    // the stored list.
                    recentFootprintsArray.remove(i)
                }
            }

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            settings.edit()
                .putString(recentFootStringKeyPrefix, recentFootprintsArray.toString()).apply()

        } catch (_: JSONException) {
        }
    }

    private fun saveRecentTrip(map: Map) {
        try {
            val settings = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val recentTripsKeyPrefix =
                "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." + DatabaseManager.getInstance().loggedUserId + "." + userInfo.id
            val jsonStringTripsArray = settings.getString(recentTripsKeyPrefix, "[]")
            val recentTripsArray = JSONArray(jsonStringTripsArray)

            // Trips are stored with toJson, unlike footprints, which use toJsonSummary; each form
            // must still be readable by the Map or Footprint constructor in loadRecentSearches.
            recentTripsArray.put(map.toJson())

            // Keep no more than 5 recent searches
            val history: MutableList<String?> = ArrayList()
            for (i in recentTripsArray.length() - 1 downTo 0) {
                try {
                    val m = Map(recentTripsArray.getJSONObject(i))
                    if (history.size < 5 && !history.contains(m.id)) {
                        history.add(m.id)
                    } else {
                        recentTripsArray.remove(i)
                    }
                } catch (_: JSONException) {
                    recentTripsArray.remove(i)
                }
            }

            settings.edit().putString(recentTripsKeyPrefix, recentTripsArray.toString()).apply()

        } catch (_: JSONException) {
        }
    }

    /**
     * Removes every stored footprint whose localId matches, together with any entry that can't be
     * parsed, then shows the recents again.
     */
    fun removeRecentFootprint(footprintId: String) {
        try {
            val settings = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val recentFootStringKeyPrefix =
                "com.zenvalio.app.SHARED_PREF_RECENT_FOOTPRINTS." + DatabaseManager.getInstance().loggedUserId + "." + userInfo.id
            adapter.clear()
            val jsonStringFootprintsArray = settings.getString(recentFootStringKeyPrefix, "[]")
            val recentFootprintsArray = JSONArray(jsonStringFootprintsArray)

            for (i in recentFootprintsArray.length() - 1 downTo 0) {
                try {
                    val f = Footprint(recentFootprintsArray.getJSONObject(i))
                    if (f.localId == footprintId) recentFootprintsArray.remove(i)
                } catch (_: JSONException) {
                    recentFootprintsArray.remove(i)
                }
            }

            settings.edit()
                .putString(recentFootStringKeyPrefix, recentFootprintsArray.toString()).apply()

            // loadRecentSearches reads the value just written, since apply() has already updated
            // the in-memory preferences.
            loadRecentSearches()
        } catch (_: JSONException) {
        }
    }

    /**
     * Works like removeRecentFootprint, matching trips by id under the trips key.
     */
    fun removeRecentTrip(tripId: String) {
        try {
            val settings = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val recentTripsKeyPrefix =
                "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS." + DatabaseManager.getInstance().loggedUserId + "." + userInfo.id
            // The adapter is emptied first; loadRecentSearches at the end fills it again from the
            // edited list.
            adapter.clear()
            val jsonStringTripsArray = settings.getString(recentTripsKeyPrefix, "[]")
            val recentTripsArray = JSONArray(jsonStringTripsArray)

            for (i in recentTripsArray.length() - 1 downTo 0) {
                try {
                    val f = Map(recentTripsArray.getJSONObject(i))
                    if (f.id == tripId) recentTripsArray.remove(i)
                } catch (_: JSONException) {
                    recentTripsArray.remove(i)
                }
            }

            settings.edit().putString(recentTripsKeyPrefix, recentTripsArray.toString()).apply()

            loadRecentSearches()
        } catch (_: JSONException) {
        }
    }
}
