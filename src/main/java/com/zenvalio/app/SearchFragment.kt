/*
 * Runs a search screen. It inflates a SearchView into the fragment's root layout and attaches a
 * debounced listener to the app bar search field, which runs validateQuery before the view's
 * triggerQuery. The query, the result lists and the captured list state are kept in
 * SearchViewModel, so they outlive the fragment's views. Network work goes through networkManager,
 * and request callbacks hand their metadata back to the SearchView through restoreState.
 * onCreateView must run before any lifecycle method that touches searchView.
 */
package com.zenvalio.app

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.viewModels
import androidx.preference.PreferenceManager
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.view.AppBarBinder
import com.zenvalio.view.SearchView
import com.zenvalio.view.SearchViewModel
import com.google.android.material.appbar.AppBarLayout
import databinding.SearchFragmentBinding
import network.RequestCallback
import swiperefresh.SwipeRefreshHelper

class SearchFragment : BaseFragment(true) {
    /**
     * Reports the constant SCREEN_ID, so every instance has the same analytics id.
     */
    override val analyticsScreenID: String = SCREEN_ID
    override val viewModel: SearchViewModel by viewModels()
    
    private var binding: SearchFragmentBinding? = null
    /**
     * Assigned only in onCreateView; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var searchView: SearchView
    private lateinit var swipeRefreshLayoutWrapper: SwipeRefreshHelper

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        
        val currentBinding = SearchFragmentBinding.inflate(inflater, container, false)
        binding = currentBinding

        // Created before searchView because setCallbacks takes this wrapper.
        swipeRefreshLayoutWrapper = SwipeRefreshHelper(currentBinding.swipeRefreshLayout)
        val layoutInflater = LayoutInflater.from(requireContext())
        
        searchView =
                layoutInflater.inflate(R.layout.layout_search, currentBinding.rootLayout, false)
                        as SearchView
                        
        searchView.setCallbacks(swipeRefreshLayoutWrapper, this)
        currentBinding.rootLayout.addView(searchView)

        // Binds an app bar configurator to the view model and styles the app bar
        val appBarConfigurator = AppBarBinder.bind(viewModel, AppBarConfigurator(mainActivity, searchView.findViewById<AppBarLayout>(R.id.app_bar_layout)))
        appBarConfigurator.configure(style = AppBarConfigurator.Style.OPAQUE_NO_HAIRLINE, showSearchView = true)

        // The !! throws if AppBarBinder.bind left the view model's appBarConfigurator null.
        val config = viewModel.appBarConfigurator!!
        config.searchView?.setOnQueryTextListener(
            com.zenvalio.util.DebouncedQueryListener(
                lifecycleScope = lifecycle,
                validate = { query -> validateQuery(query) },
                trigger = searchView::triggerQuery
            )
        )

        return currentBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restore the saved list state
        viewModel.bundle?.let {
            // Runs only when the view model holds a bundle; otherwise the list starts in its
            // default state.
            searchView.list.onRestoreInstanceState(it.state)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Any exception from capturing is discarded, so saving continues.
            viewModel.listState = com.zenvalio.view.ListStateHelper.capture(searchView.list)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        searchView.onResume()
    }

    /**
     * Captures the list on every stop as well, including stops where onSaveInstanceState is not
     * called.
     */
    override fun onStop() {
        super.onStop()
        // Capture list state on stop
        viewModel.listState = com.zenvalio.view.ListStateHelper.capture(searchView.list)
    }

    override fun onResume() {
        super.onResume()
        // Does nothing if the configurator or its search field is null.
        viewModel.appBarConfigurator?.searchView?.let { com.zenvalio.util.ViewUtils.clearFocus(it) }
    }

    fun sendUserRequest(userId: String?, uriToNotifyChange: Array<Uri>, callback: RequestCallback) {
        networkManager.requestUser(userId, uriToNotifyChange, callback)
    }

    // UTILITY: query validation
    private fun validateQuery(query: String?): String? {
        // Trims characters up to ' ' at both ends, which covers spaces and control characters: "
        // cats\n" becomes "cats". A null query stays null.
        val trimmed = query?.trim { it <= ' ' }
        
        // A null or blank query resets the view through triggerQuery(null) and returns null, so
        // nothing is searched.
        if (trimmed.isNullOrEmpty()) {
             searchView.triggerQuery(null)
             return null
        }
        // When offline, the message displayer is shown and no query is returned.
        if (!com.zenvalio.util.ConnectivityUtils.isOnline(requireContext())) {
            getMessageDisplayer().show()
            return null
        }
        // Skip a query equal to the stored one
        if (PreferenceManager
                .getDefaultSharedPreferences(requireContext())
                .getString("com.zenvalio.app.SHARED_PREF_QUERY", null)
                .equals(trimmed, ignoreCase = true)) {
            // The match ignores case, so a stored "Cats" suppresses "cats". A missing stored value
            // never matches, because null.equals(...) returns false.
            return null
        }
        return trimmed
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        // Passes false so the view restores itself as a failed request.
        searchView.restoreState(false, metaData)
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        // Only requestType 170 is sent to the SearchView; all other types go to the base class.
        // Notifications are cleared after either branch.
        if (requestType == 170) {
            searchView.restoreState(true, metaData)
        } else {
            super.onRequestSuccess(requestType, metaData)
        }

        // Clear all notifications
        NotificationManagerCompat.from(
            requireContext()
        ).cancelAll()
    }

    fun requestSearch(query: String, type: String) {
        // Passes null as the third argument.
        networkManager.search(query, type, null)
    }

    fun sendFollowRequest(
            userId: String?,
            followingStateOnFail: Int,
            uriToNotifyChange: Array<Uri>,
            callback: RequestCallback) {
        networkManager.follow(userId, followingStateOnFail, uriToNotifyChange, callback)
    }

    // ACCESSORS

    fun getCurrentQuery(): String? {
        // Like the other accessors, reads from the view model, so the value survives the view
        // being recreated.
        return viewModel.query
    }

    fun setCurrentQuery(currentQuery: String?) {
        viewModel.query = currentQuery
    }

    fun getResultList(): ArrayList<*> {
        return viewModel.resultList
    }

    fun setResultList(resultList: ArrayList<*>) {
        viewModel.resultList = resultList
    }

    fun getFilteredResults(): ArrayList<*> {
        return viewModel.filteredResults
    }

    fun setFilteredResults(filteredResults: ArrayList<*>) {
        viewModel.filteredResults = filteredResults
    }

    companion object {
        /**
         * Used as analyticsScreenID.
         */
        private const val SCREEN_ID = "search"
        
    }
}
