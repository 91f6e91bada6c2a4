/*
 * Searches a profile's trips and footprints as the user types, and shows recently opened items
 * when there is no usable query. Text from the app bar search view goes through a debounced
 * listener to validateQuery and triggerQuery, which sends a network search. A matching
 * onRequestSuccess then passes the lists to showResults, which fills the adapter and stores them
 * in the view model. Tapping a result saves it to a per-user JSON list in shared preferences
 * before navigating. loadRecentSearches reads those lists back, newest first. The query, results
 * and list scroll state live in the view model, so a recreated view can show the previous results
 * again.
 */
package com.zenvalio.app.searchProfile

import session.SessionManager

import adapters.ResultsAdapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager

import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.DebouncedQueryListener
import com.zenvalio.util.ViewUtils
import com.zenvalio.view.AppBarBinder
import com.zenvalio.view.ListStateHelper
import com.zenvalio.view.SearchProfileViewModel

import databinding.SearchProfileBinding

import navargs.SearchProfileFragmentArgs

import org.json.JSONArray
import org.json.JSONException
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SearchProfileFragment : BaseFragment(true) {

    private val args: SearchProfileFragmentArgs by navArgs()
    /**
     * Koin builds the view model with the navigation argument profile as its parameter, so each
     * profile gets its own state.
     */
    override val viewModel: SearchProfileViewModel by viewModel { parametersOf(args.profile) }
    private val analyticsScreenId = "profile_search"

    private lateinit var binding: SearchProfileBinding
    private lateinit var adapter: ResultsAdapter
    private lateinit var searchRecentView: View

    /**
     * The query is read from and written to the view model rather than a field, so it outlives the
     * fragment's view.
     */
    private fun getCurrentQuery(): String? = viewModel.getQuery()
    private fun setCurrentQuery(value: String?) {
        viewModel.setQuery(value)
    }
    /**
     * The user is read from the session on every access, so the preference keys and search
     * requests always use the current session's user.
     */
    private val user get() = viewModel.getSession().user

    override fun getAnalyticsScreenID(): String {
        return analyticsScreenId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SearchProfileBinding.inflate(inflater, container, false)

        //app bar
        AppBarBinder.bind(viewModel, AppBarConfigurator(mainActivity, binding.appBar.appBarLayout))
            .configure(hasSearch = true, searchHint = getString(R.string.search_users_profiles))

        // footer
        binding.resultsList.addFooterView(
            inflater.inflate(R.layout.result_list_item_footer, LinearLayout(requireContext())).apply {
                // Tapping the list footer leaves this screen for the app's general search tab.
                setOnClickListener {
                    mainActivity.openSearchTab()
                }
            }
        )

        //header
        searchRecentView = inflater.inflate(R.layout.search_header, LinearLayout(requireContext()))

        //list view
        adapter = ResultsAdapter(this)
        binding.resultsList.setAdapter(adapter)

        //setListeners
        binding.resultsList.setOnItemClickListener { parent, _, position, _ ->
            val item = parent.adapter.getItem(position)
            // Only Footprint and Map items react to a tap. Each is saved to recents before
            // navigating, so the next recent list already shows it. The header is added as
            // non-selectable, so it never reaches this branch.
            if (item is Footprint) {
                saveRecentFootprint(item)
                navigationService.openFootprint(item)
            } else if (item is Map) {
                saveRecentTrip(item)
                navigationService.openMap(user, item)
            }
        }

        // validateQuery decides whether the text should be searched, and triggerQuery runs the
        // search or resets the screen to recents.
        viewModel.appBarConfigurator!!.searchView?.setOnQueryTextListener(
            DebouncedQueryListener(lifecycle, onValidate = ::validateQuery, onSearch = ::triggerQuery)
        )

        // Cached results are reused only when both lists and a query are present. For example,
        // after the user returns from an opened footprint, the earlier search reappears without a
        // new request; otherwise the recents are shown.
        if (viewModel.footprintResults != null && viewModel.tripResults != null && getCurrentQuery() != null) {
            val trips = viewModel.tripResults!!
            val footprints = viewModel.footprintResults!!
            showResults(trips, footprints, false)
        } else {
            loadRecentSearches()
        }

        return binding.root
    }

    private fun validateQuery(query: String?): String? {
        // Characters up to and including space are trimmed, and anything under 3 characters counts
        // as no query. For example, "  ab " becomes "ab", has length 2, and so clears the query
        // and shows recents.
        val trimmed = query?.trim { it <= ' ' }?.takeIf { it.length >= 3 }
        if (trimmed == null) {
            triggerQuery(null)
            return null
        }

        // When offline, the error view is shown, no request is sent and the current query stays
        // unchanged.
        if (!ConnectivityUtils.isNetworkAvailable(requireContext())) {
            showOfflineState()
            return null
        }

        // A case-insensitive repeat of the current query is not sent again. For example, with
        // "Rome" current, typing "rome" makes no request.
        if (getCurrentQuery()?.equals(trimmed, ignoreCase = true) == true) return null

        return trimmed
    }

    private fun triggerQuery(s: String?) {
        setCurrentQuery(s)
        if (s == null) {
            loadRecentSearches()
        } else {
            // The response comes back later through onRequestSuccess, which checks it against the
            // query stored just above.
            networkManager.requestSearch(s, "profile", user)
        }
    }

    private fun showOfflineState() {
        binding.resultsList.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Request type 170 is handled here, and all other types go to the base class. A response
        // is shown only if its query equals the current one exactly, so a late reply to an older
        // query cannot replace newer results.
        if (requestType == 170) {
            if (getCurrentQuery() == metaData.getString("com.zenvalio.app.EXTRA_QUERY")) {
                showResults(
                    metaData.getParcelableArrayList("com.zenvalio.app.EXTRA_SEARCH_LIST_TRIPS")!!,
                    metaData.getParcelableArrayList("com.zenvalio.app.EXTRA_SEARCH_LIST_FOOTPRINTS")!!,
                    false
                )
            }
        } else {
            super.onRequestSuccess(requestType, metaData)
        }
    }

    /**
     * Any request error, whatever its type, replaces the list and spinner with the error view.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        binding.resultsList.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        binding.errorView.visibility = View.VISIBLE
    }

    private fun showResults(trips: ArrayList<Map>, footprints: ArrayList<Footprint>, recent: Boolean) {
        // The UI update runs on the activity's UI thread. If the fragment has no activity, it is
        // skipped, but the results are still stored in the view model.
        activity?.runOnUiThread {
            applyResultsToUi(recent, trips, footprints)
        }
        viewModel.setResults(trips, footprints)
    }

    private fun applyResultsToUi(recent: Boolean, trips: ArrayList<Map>, footprints: ArrayList<Footprint>) {
        binding.resultsList.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        // Trips are added before footprints, so they appear first in the list.
        adapter.clear()
        adapter.setRecent(recent)
        adapter.addAll(trips)
        adapter.addAll(footprints)
        adapter.notifyDataSetChanged()

        // The recents header is shown only for a non-empty recent list. headerViewsCount is used
        // to tell whether searchRecentView is attached, so it is added or removed at most once.
        if (!recent || (trips.isEmpty() && footprints.isEmpty())) {
            searchRecentView.visibility = View.GONE
            if (binding.resultsList.headerViewsCount > 0) {
                binding.resultsList.removeHeaderView(searchRecentView)
            }
        } else {
            searchRecentView.visibility = View.VISIBLE
            if (binding.resultsList.headerViewsCount == 0) {
                binding.resultsList.addHeaderView(searchRecentView, null, false)
            }
        }

        // Recents never show the error or empty view. Search results set emptyView so that the
        // ListView shows it when nothing matched.
        if (recent) {
            binding.errorView.visibility = View.GONE
            binding.emptyView.visibility = View.GONE
        } else {
            binding.resultsList.emptyView = binding.emptyView
        }
    }
    /**
     * Appends the trip, then walks from the newest entry to the oldest, keeping the first 5
     * distinct ids and removing duplicates, extras and unparsable entries. Walking backwards keeps
     * remove(i) from shifting entries not yet visited. For example, [A,B,C,D,E] plus B becomes
     * [A,C,D,E,B]. If the stored string is not a JSON array, nothing is written.
     */
    private fun saveRecentTrip(trip: Map) {
        try {
            val sprefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // The key combines the session's current user key with the profile user's id.
            // removeRecentTrip and loadRecentSearches build the same string and must match it.
            val sprefKey = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS.${SessionManager.getInstance().currentUserKey}.${user.userId}"
            val previousTripsList = sprefs.getString(sprefKey, "[]")
            val previousTripsJSONArray = JSONArray(previousTripsList)
            previousTripsJSONArray.put(trip.jsonObject)

            val insertedTrips = ArrayList<String?>()

            var i = previousTripsJSONArray.length() - 1
            var totalInserted = 0
            while (i >= 0) {
                try {
                    val prevTrip = Map(previousTripsJSONArray.getJSONObject(i))
                    if (totalInserted >= 5 || insertedTrips.contains(prevTrip.id)) {
                        previousTripsJSONArray.remove(i)
                    } else {
                        insertedTrips.add(prevTrip.id)
                        totalInserted++
                    }
                } catch (e: JSONException) {
                    previousTripsJSONArray.remove(i)
                }
                i--
            }
            // apply writes asynchronously, and the in-memory preferences see the new value
            // immediately.
            sprefs.edit().putString(sprefKey, previousTripsJSONArray.toString()).apply()
        } catch (e: JSONException) {
        }
    }

    /**
     * Works the same way as saveRecentTrip, but on the footprint key, with the same limit of 5
     * distinct ids.
     */
    private fun saveRecentFootprint(footprint: Footprint) {
        try {
            val sprefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val sprefKey = "com.zenvalio.app.SHARED_PREF_RECENT_FOOTPRINTS.${SessionManager.getInstance().currentUserKey}.${user.userId}"
            val previousFootprintsList = sprefs.getString(sprefKey, "[]")
            val previousFootprintsJSONArray = JSONArray(previousFootprintsList)
            previousFootprintsJSONArray.put(footprint.jsonObject)

            val insertedFootprints = ArrayList<String?>()

            var i = previousFootprintsJSONArray.length() - 1
            var totalInserted = 0
            while (i >= 0) {
                try {
                    val prevFootprint = Footprint(previousFootprintsJSONArray.getJSONObject(i))
                    if (totalInserted >= 5 || insertedFootprints.contains(prevFootprint.id)) {
                        previousFootprintsJSONArray.remove(i)
                    } else {
                        insertedFootprints.add(prevFootprint.id)
                        totalInserted++
                    }
                } catch (e: JSONException) {
                    previousFootprintsJSONArray.remove(i)
                }
                i--
            }
            sprefs.edit().putString(sprefKey, previousFootprintsJSONArray.toString()).apply()
        } catch (e: JSONException) {
        }
    }

    /**
     * Removes every stored trip with this id, and also drops unparsable entries. It then saves the
     * list and rebuilds the recent list, clearing the adapter first. An invalid stored array
     * leaves everything unchanged, with the adapter already cleared.
     */
    fun removeRecentTrip(tripId: String) {
        try {
            val sprefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val sprefKey = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS.${SessionManager.getInstance().currentUserKey}.${user.userId}"
            adapter.clear()

            val previousTripsList = sprefs.getString(sprefKey, "[]")
            val previousTripsJSONArray = JSONArray(previousTripsList)
            var i = previousTripsJSONArray.length() - 1
            while (i >= 0) {
                try {
                    val prevTrip = Map(previousTripsJSONArray.getJSONObject(i))
                    if (prevTrip.id == tripId) {
                        previousTripsJSONArray.remove(i)
                    }
                } catch (e: JSONException) {
                    previousTripsJSONArray.remove(i)
                }
                i--
            }
            sprefs.edit().putString(sprefKey, previousTripsJSONArray.toString()).apply()
            // Rebuilds the list from preferences, so it matches what was just saved.
            loadRecentSearches()
        } catch (e: JSONException) {
        }
    }

    /**
     * Works like removeRecentTrip, but on the footprint key.
     */
    fun removeRecentFootprint(footprintId: String) {
        try {
            val sprefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val sprefKey = "com.zenvalio.app.SHARED_PREF_RECENT_FOOTPRINTS.${SessionManager.getInstance().currentUserKey}.${user.userId}"
            adapter.clear()

            val previousFootprintsList = sprefs.getString(sprefKey, "[]")
            val previousFootprintsJSONArray = JSONArray(previousFootprintsList)
            var i = previousFootprintsJSONArray.length() - 1
            while (i >= 0) {
                try {
                    val prevFootprint = Footprint(previousFootprintsJSONArray.getJSONObject(i))
                    if (prevFootprint.id == footprintId) {
                        previousFootprintsJSONArray.remove(i)
                    }
                } catch (e: JSONException) {
                    previousFootprintsJSONArray.remove(i)
                }
                i--
            }
            sprefs.edit().putString(sprefKey, previousFootprintsJSONArray.toString()).apply()
            loadRecentSearches()
        } catch (e: JSONException) {
        }
    }

    /**
     * Reads both stored arrays from the end, so the most recently opened items come first.
     * Unparsable entries are skipped but left in storage. If either array fails to parse, nothing
     * is shown.
     */
    private fun loadRecentSearches() {
        val sprefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        try {
            val trips = ArrayList<Map>()
            val sprefTripsKey = "com.zenvalio.app.SHARED_PREF_RECENT_TRIPS.${SessionManager.getInstance().currentUserKey}.${user.userId}"
            val previousTripsList = sprefs.getString(sprefTripsKey, "[]")
            val previousTripsJSONArray = JSONArray(previousTripsList)

            var i = previousTripsJSONArray.length() -1
            while (i >= 0) {
                try {
                    trips.add(Map(previousTripsJSONArray.getJSONObject(i)))
                } catch (e: JSONException) {
                }
                i--
            }

            val footprints = ArrayList<Footprint>()
            val sprefFootprintsKey = "com.zenvalio.app.SHARED_PREF_RECENT_FOOTPRINTS.${SessionManager.getInstance().currentUserKey}.${user.userId}"
            val previousFootprintsList = sprefs.getString(sprefFootprintsKey, "[]")
            val previousFootprintsJSONArray = JSONArray(previousFootprintsList)

            i = previousFootprintsJSONArray.length() -1
            while (i >= 0) {
                try {
                    footprints.add(Footprint(previousFootprintsJSONArray.getJSONObject(i)))
                } catch (e: JSONException) {
                }
                i--
            }
            // Because this goes through showResults, the recent lists are also stored in the view
            // model as the current results.
            showResults(trips, footprints, true)
        } catch (e: JSONException) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restores the scroll position captured by onStop or onSaveInstanceState into the new
        // list.
        super.onViewCreated(view, savedInstanceState)
        //restore scroll position if it was saved previously
        viewModel.bundle?.let { binding.resultsList.onRestoreInstanceState(it.state) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Any exception is ignored, for example the lateinit binding not being set when the
            // view was never created.
            viewModel.setListState(ListStateHelper.capture(binding.resultsList))
        } catch (e: Exception) {}
    }

    override fun onResume() {
        super.onResume()
        viewModel.appBarConfigurator?.searchView?.let {
            // Hides the keyboard whenever the screen resumes, for example on returning from a
            // footprint or map.
            ViewUtils.hideKeyboard(it)
        }
    }

    override fun onStop() {
        super.onStop()
        // Captures the scroll position so that onViewCreated can restore it when the view is
        // rebuilt.
        viewModel.setListState(ListStateHelper.capture(binding.resultsList))
    }
}
