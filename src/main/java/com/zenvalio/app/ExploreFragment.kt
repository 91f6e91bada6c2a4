/*
 * Hosts the explore screen. onCreateView inflates the binding, adds an ExploreView to its content
 * area, makes the swipe-refresh helper the view's listener, and sets up a searchable, collapsible
 * app bar through the view model. The view model keeps the list scroll states across pauses:
 * onPause saves them and onCreateView restores them. The search focus listener is attached in
 * onResume and removed in onPause. Network calls go through networkManager, and request results
 * switch the view's login state.
 */
package com.zenvalio.app

import refresh.SwipeRefreshHelper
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
import com.zenvalio.view.ExploreView
import com.zenvalio.view.ExploreViewModel
import com.google.android.material.appbar.AppBarLayout
import databinding.FragmentExploreBinding
import network.ResponseCallback

class ExploreFragment : BaseFragment(), ListScrollable {

    private lateinit var binding: FragmentExploreBinding

    override val viewModel: ExploreViewModel by viewModels()

    private lateinit var swipeRefreshLayoutWrapper: SwipeRefreshHelper
    private lateinit var exploreView: ExploreView

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val binding = FragmentExploreBinding.inflate(inflater, container, false)
        this.binding = binding
        swipeRefreshLayoutWrapper = SwipeRefreshHelper(binding.swipeRefresh)
        // Inflated with attachToRoot false so the call returns the ExploreView itself for the
        // cast; it is then attached explicitly with addView.
        exploreView = inflater.inflate(R.layout.explore, binding.content, false) as ExploreView
        exploreView.setListener(swipeRefreshLayoutWrapper)
        exploreView.setFragment(this)
        binding.content.addView(exploreView)
        val appBarConfigurator = AppBarBinder.bind(viewModel,
                AppBarConfigurator(mainActivity, exploreView.findViewById<AppBarLayout>(R.id.app_bar)))
        appBarConfigurator.configure(
                AppBarConfigurator.BarStyle.OPAQUE_NO_HAIRLINE,
                isSearchEnabled = true, showNavigationIcon = true, isCollapsible = true)
        appBarConfigurator.navigationIcon?.setOnClickListener(this::onClearClick)

        // Scroll states exist only after an earlier onPause saved them; on first creation this is
        // null and the view keeps its defaults.
        viewModel.exploreRecyclerStates?.let {
            exploreView.recyclerViewStates = it
        }

        return binding.root
    }

    /**
     * Focusing the search field works as an exit: gaining focus clears the query and goes back,
     * while losing focus does nothing.
     */
    private fun onSearchFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            clearQueryAndExit()
        }
    }

    private fun onClearClick(view: View) {
        clearQueryAndExit()
    }

    fun clearQueryAndExit() {
        // Putting null removes the saved query key. apply writes in the background, so navigating
        // back is not held up by the write.
        PreferenceManager.getDefaultSharedPreferences(requireContext())
                .edit()
                .putString("com.zenvalio.app.SHARED_PREF_QUERY", null)
                .apply()
        navigationService.navigateBack()
    }

    override fun onPause() {
        super.onPause()

        // Removing the listener here pairs with adding it in onResume, so focus changes while
        // paused do not trigger clearQueryAndExit.
        viewModel.appBarConfigurator?.searchView?.setOnQueryTextFocusChangeListener(null)
        // Scroll states are read before onStopListening runs, and onCreateView restores them when
        // the view is rebuilt.
        viewModel.exploreRecyclerStates = exploreView.recyclerViewStates
        exploreView.onStopListening()
    }

    override fun onResume() {
        super.onResume()

        viewModel.appBarConfigurator?.searchView?.setOnQueryTextFocusChangeListener(this::onSearchFocusChange)
    }

    fun loadUserData(userId: String, uriToNotifyChange: Array<out Uri?>, callback: ResponseCallback) {
        networkManager.fetchUser(userId, uriToNotifyChange, callback)
    }

    fun refreshNetworkData() {
        networkManager.refresh()
    }

    /**
     * A failed request of any type marks the view as logged out.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        exploreView.setLoginState(false)
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        when (requestType) {
            25 -> {
                // The context check avoids requireContext throwing if the result arrives after the
                // fragment has detached.
                if (context != null) {
                    exploreView.setLoginState(true)
                    NotificationManagerCompat.from(requireContext()).cancelAll()
                }
            }

            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    fun updateFollowState(userId: String, followingStateOnFail: Int, uriToNotifyChange: Array<out Uri?>, callback: ResponseCallback) {
        networkManager.updateFollow(userId, followingStateOnFail, uriToNotifyChange, callback)
    }

    /**
     * Here stopping a refresh only scrolls the explore list to the top.
     */
    override fun stopRefreshing() {
        exploreView.scrollToTop(false)
    }

    /**
     * The list counts as at the top exactly when the view reports it is not scrolled.
     */
    override fun isListAtTop(): Boolean = !exploreView.isScrolled

    override fun getAnalyticsScreenID() = "explore"

}
