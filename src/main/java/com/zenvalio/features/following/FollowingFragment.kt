/*
 * Shows the list of accounts a user follows, read from a local content provider and filled in from
 * the network page by page. A CursorLoader queries the "following" rows for the user id from the
 * navigation args, and onLoadFinished puts each cursor into the adapter, picks the empty, offline
 * or list state, and starts the first network request. loadPage asks storage for a page, and the
 * result arrives through onNotification or onEvent for request type 270, which clear the loading
 * flag and update the paging fields. Scrolling near the end fetches the next page, and onResume
 * retries a load that was put off while offline.
 */
package com.zenvalio.features.following

import app.ui.actionbar.ActionBarHelper
import app.follow.ui.FollowListAdapter
import app.followers.FollowersFragmentArgs
import app.liststate.ListStateViewModel
import app.ui.binding.PenguinDetailAltBinding
import app.ui.fragments.UserActionFragment
import app.data.repository.DatabaseManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.navigation.fragment.navArgs
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.FollowUser
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showMessage
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView

class FollowingFragment : UserActionFragment() {
    /**
     * Set when the cursor came back empty while offline, so onResume retries once a connection
     * exists; cleared whenever a request is actually sent.
     */
    private var reloadPending: Boolean = false
    private var hasMorePages: Boolean = false
    /**
     * Blocks overlapping requests: set in loadPage and cleared only by onNotification or onEvent
     * for request type 270.
     */
    private var loading: Boolean = false
    /**
     * Set by a network reply so the next cursor delivery, not the reply itself, stops the refresh
     * spinner.
     */
    private var responseReceived: Boolean = false
    /**
     * Stays 0 until the first page reply arrives, and scroll paging is off while it is 0.
     */
    private var currentPage: Int = 0
    private var initialLoad: Boolean = true
    private val loaderId = 0 // fixed: the fragment made anew after a rotation finds its loader again
    private val argsViewModel by navArgs<FollowersFragmentArgs>()

    private val userId: String
        get() = argsViewModel.userId

    /**
     * True when the signed-in user's id equals the user id from the args; it picks which empty
     * view shows and is passed to the adapter.
     */
    private val isMyWall: Boolean
        get() = DatabaseManager.getInstance().getCurrentUser().id == userId

    private val followViewModel by viewModels<ListStateViewModel>()

    override fun getAppBarProvider(): ListStateViewModel = followViewModel

    private lateinit var binding: PenguinDetailAltBinding

    private val scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            when (scrollState) {
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> if (NetworkUtils.isConnected(requireContext())) setVisible(
                    binding.footerNoConnection, false
                )
            }
        }

        override fun onScroll(
                view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int
        ) {
            // Pages only after a first reply, while more pages are expected, and with no request
            // in flight.
            if (currentPage == 0 || hasMorePages == false || loading) {
                return
            }
            val lastVisibleItem = firstVisibleItem + visibleItemCount
            // Math.round(15f) is 15, so this fires within 15 rows of the end but not at it; e.g.
            // total 60, first 40, visible 10 gives last 50, which is below 60 and above 45, so
            // page currentPage + 1 is requested.
            if (lastVisibleItem < totalItemCount && lastVisibleItem > totalItemCount - Math.round(15.toFloat())) {
                loadPage(silentError = true, isSwipeRefresh = false, page = currentPage + 1)
            }
        }
    }
    private val loaderCallbacks: LoaderManager.LoaderCallbacks<android.database.Cursor> = object :
            LoaderManager.LoaderCallbacks<android.database.Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<android.database.Cursor> {
            // The selection binds "following" and the user id from the bundle built in
            // onCreateView, sorted by id.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.FOLLOWING_URI,
                FollowUser.PROJECTION,
                "type=? and user_id=?",
                arrayOf("following", args?.getString("com.zenvalio.app.EXTRA_USER_ID")),
                "id ASC"
            )
        }

        // A closed or null cursor is ignored, so the views and flags keep their last state.
        override fun onLoadFinished(loader: Loader<android.database.Cursor>, cursor: android.database.Cursor?) {
            if (cursor != null && !cursor.isClosed) {
                adapter.swapCursor(cursor)
                if (responseReceived) {
                    binding.refreshLayout.isRefreshing = false
                    responseReceived = false
                }
                if (initialLoad) {
                    initialLoad = false
                    // The first delivery always starts a page 1 fetch; an empty cache takes the
                    // swipe-refresh path so the spinner shows.
                    loadPage(isSwipeRefresh = cursor.count == 0, silentError = false)
                }
                // Rows win over the offline footer; the offline footer and reloadPending appear
                // only when the list is empty and there is no connection.
                if (cursor.count > 0) {
                    binding.emptyView.visibility = View.GONE
                    binding.rowTwo.visibility = View.GONE
                    binding.footerNoConnection.visibility = View.GONE
                    reloadPending = false
                } else if (NetworkUtils.isConnected(requireContext()) == false) {
                    binding.emptyView.visibility = View.GONE
                    binding.rowTwo.visibility = View.GONE
                    binding.footerNoConnection.visibility = View.VISIBLE
                    reloadPending = true
                } else {
                    // On the user's own list rowTwo is shown; on someone else's list emptyView is
                    // shown instead.
                    binding.emptyView.visibility = if (isMyWall) View.GONE else View.VISIBLE
                    binding.rowTwo.visibility = if (isMyWall) View.VISIBLE else View.GONE
                    binding.footerNoConnection.visibility = View.GONE
                    reloadPending = false
                }
                if (NetworkUtils.isConnected(requireContext()) == false) {
                    // Offline, hasMorePages is guessed from the cached rows: 30 or more means
                    // another page may exist. Online, onNotification sets it.
                    hasMorePages = cursor.count >= 30
                }
            }
        }

        override fun onLoaderReset(loader: Loader<android.database.Cursor>) {
            adapter.swapCursor(null)
        }
    }

    /**
     * Lazy because it needs a context and isMyWall; it starts with a null cursor until the loader
     * delivers one.
     */
    private val adapter: FollowListAdapter by lazy {
        FollowListAdapter(
            requireContext(),
            FollowListAdapter.MODE_ALL,
            R.layout.follower_row,
            null,
            0,
            isMyWall,
            this
        )
    }
    override val screenName: String = "following"

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // An error for the following request ends the loading state and the spinner; the message
        // is shown for every request type.
        if (requestType == 270) {
            loading = false
            binding.refreshLayout.isRefreshing = false
        }
        coreUtil.showMessage(message)
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            270 -> {
                responseReceived = true
                loading = false
                // A page of 30 or more entries means more may follow, e.g. count 30 gives true and
                // 12 gives false; a missing page value counts as page 1.
                hasMorePages = metaData.getInt("count", 0) >= 30
                currentPage = metaData.getInt("page", 1)
            }
            else -> super.onNotification(requestType, metaData)
        }
    }

    private fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val cursor = adapter.cursor
        if (cursor.isClosed) {
            return
        }
        // List positions include header views, so they are subtracted to get the cursor row.
        val fixedPosition = position - binding.listView.headerViewsCount
        if (cursor.moveToPosition(fixedPosition) == false || cursor.isAfterLast) {
            return
        }
        // After the opened account changes something, refreshAfterUpdate reloads page 1 without
        // the spinner.
        navigator.openAccount(
            FollowUser(cursor).userInfo, ::refreshAfterUpdate
        )
    }

    private fun refreshAfterUpdate() {
        loadPage(isSwipeRefresh = false, silentError = true)
    }

    private fun onSwipeRefresh() {
        loadPage(isSwipeRefresh = true, silentError = true)
    }

    private fun onEmptyActionClick(view: View) {
        mainActivity.selectSecondTab()
    }

    /**
     * The connection check comes before the loading check, so an offline call with silentError
     * true shows a generic error and stops the spinner even while a request is running. Page
     * defaults to 1.
     */
    private fun loadPage(isSwipeRefresh: Boolean, silentError: Boolean, page: Int = 1) {
        if (NetworkUtils.isConnected(requireContext()) == true) {
            setVisible(binding.footerNoConnection, false)
        } else {
            if (silentError) {
                coreUtil.showGenericError()
                binding.refreshLayout.isRefreshing = false
            }
            return
        }
        if (loading) {
            return
        }
        loading = true
        if (isSwipeRefresh == false) {
            storage.requestFollowing(userId, page)
            reloadPending = false
        } else binding.refreshLayout.postDelayed({
            binding.refreshLayout.isRefreshing = true
            storage.requestFollowing(userId, page)
            reloadPending = false
        }, 100.toLong())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PenguinDetailAltBinding.inflate(inflater, container, false)
        getAppBarProvider().mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.headerBinding.appBar
            )
        ).applyConfigDefaults(title = context?.resources?.getString(R.string.following))
        binding.listView.adapter = adapter
        binding.listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }
        binding.listView.setOnScrollListener(scrollListener)
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(
                requireContext(), R.color.progress_circle
            )
        )
        binding.refreshLayout.setOnRefreshListener { onSwipeRefresh() }
        binding.refreshLayout.setColorSchemeResources(R.color.penguin_blue)
        binding.actionButton.setOnClickListener { view -> onEmptyActionClick(view) }
        // The bundle carries the user id to onCreateLoader; initLoader reuses an existing loader
        // with this id instead of making a new one.
        val args = Bundle()
        args.putString("com.zenvalio.app.EXTRA_USER_ID", userId)
        LoaderManager.getInstance(this).initLoader(loaderId, args, loaderCallbacks)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (NetworkUtils.isConnected(requireContext())) {
            setVisible(binding.footerNoConnection, false)
            if (reloadPending) {
                // Retries only when connected, using the spinner path if the list is still empty.
                loadPage(isSwipeRefresh = adapter.count == 0, silentError = true)
            }
        }
    }

    companion object
}
