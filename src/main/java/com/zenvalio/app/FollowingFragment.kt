/*
 * Shows the users a given user follows. Rows come from a content provider through a cursor loader
 * and are refreshed page by page from the network. The loader's first result sends a page-1
 * network request, and scrolling near the end of the list requests the next page. Request results
 * arrive through onRequestSuccess and onRequestError, which update the paging flags that the
 * scroll listener and loadPage read. needsReload records that an empty list was shown offline, so
 * onResume can fetch again once connected.
 */
package com.zenvalio.app

import session.SessionManager
import adapter.FollowUserAdapter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.FollowUser
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.isNetworkConnected
import com.zenvalio.util.setVisible
import com.zenvalio.view.ListStateViewModel
import databinding.FragmentFollowingBinding

class FollowingFragment : AppBaseFragment() {

    companion object

    private lateinit var binding: FragmentFollowingBinding

    override val viewModel: ListStateViewModel by viewModels()

    override val analyticsScreenID = "following"

    /**
     * Set when an empty cursor was shown without a connection, and cleared whenever a request is
     * sent or rows exist.
     */
    private var needsReload = false
    /**
     * Prevents overlapping page requests: loadPage sets it, and only a type 270 request result
     * clears it.
     */
    private var isLoadingMore = false
    /**
     * Set by a successful page request so that the next loader result stops the swipe spinner.
     */
    private var isRefreshing = false
    /**
     * True when the last page had at least 30 rows, so another page may exist.
     */
    private var hasMore = false
    /**
     * Last page number reported by the network. It stays 0 until the first success, which blocks
     * paging.
     */
    private var page = 0

    private val args: FollowingFragmentArgs by navArgs()
    /**
     * Lazy because building the adapter needs requireContext, which only works once the fragment
     * is attached.
     */
    private val cursorAdapter by lazy { createCursorAdapter() }
    private val userId: String
        get() = args.userId
    /**
     * Makes onLoadFinished send the first network request only once, after cached rows are shown.
     */
    private var isInitialLoad = true
    /**
     * Each instance gets a fresh id, so each fragment keeps its own loader.
     */
    private val loaderId = LoaderIds.nextId()


    private val scrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            // State 0 is the idle scroll state; the offline footer is hidden once connectivity is
            // back.
            if (scrollState == 0 && requireContext().isNetworkConnected()) {
                binding.footerNoConnection.setVisible(false)
            }
        }

        override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
        ) {
            // must have at least one page to fetch additional data
            if (page != 0 && hasMore && !isLoadingMore) {
                val lastVisible = firstVisibleItem + visibleItemCount

                // Requests the next page when the last visible row is within 15 of the end but not
                // at it. For example, with 60 rows, first 40 and 10 visible, the sum is 50, which
                // is above 45 and below 60.
                if (lastVisible < totalItemCount && lastVisible > totalItemCount - Math.round(15f)) {
                    loadPage(true, false, page + 1)
                }
            }
        }
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            // A null or closed cursor is ignored, and the adapter keeps its current data.
            if (data == null || data.isClosed) return

            cursorAdapter.j(data)

            if (isRefreshing) {
                binding.swipeRefresh.isRefreshing = false

                isRefreshing = false
            }

            if (isInitialLoad) {
                isInitialLoad = false
                // The spinner is shown only when nothing is cached yet.
                loadPage(showError = false, showProgress = data.count == 0)
            }

            // show the list, the offline footer or the matching empty state
            when {
                data.count > 0 -> {
                    binding.emptyViewOther.visibility = View.GONE
                    binding.emptyViewOwn.visibility = View.GONE
                    binding.footerNoConnection.visibility = View.GONE

                    needsReload = false
                }
                !requireContext().isNetworkConnected() -> {
                    binding.emptyViewOther.visibility = View.GONE
                    binding.emptyViewOwn.visibility = View.GONE
                    binding.footerNoConnection.visibility = View.VISIBLE

                    needsReload = true
                }
                else -> {
                    binding.emptyViewOther.visibility = if (isCurrentUserId) View.GONE else View.VISIBLE
                    binding.emptyViewOwn.visibility = if (!isCurrentUserId) View.GONE else View.VISIBLE
                    binding.footerNoConnection.visibility = View.GONE

                    needsReload = false
                }
            }

            // Offline, no request reports a count, so paging is estimated from cached rows: 30 or
            // more allows another page.
            if (!requireContext().isNetworkConnected()) {
                hasMore = data.count >= 30
            }
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Selects 'following' rows for the user id passed in the loader bundle, ordered by
            // ascending id.
            return CursorLoader(
                    requireContext(),
                    ZenvaLioContentProvider.FOLLOW_USER_URI,
                    FollowUser.PROJECTION,
                    "type=? and user_id=?",
                    arrayOf("following", args?.getString("com.zenvalio.app.EXTRA_USER_ID")),
                    "id ASC"
            )
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            cursorAdapter.j(null)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentFollowingBinding.inflate(inflater, container, false)

        binding.apply {
            viewModel.bindAppBar(AppBarConfigurator(mainActivity, binding.appBarInclude.appBar))
                    .configure(title = context?.resources?.getString(2132018262))

            list.adapter = cursorAdapter

            list.setOnItemClickListener { _, _, position, _ ->
                cursorAdapter.cursor.let { cursor ->
                    if (cursor.isClosed) return@setOnItemClickListener
                    // Header rows are subtracted so the list position maps to the matching cursor
                    // row.
                    if (cursor.moveToPosition(position - list.headerViewsCount)
                            && !cursor.isAfterLast
                    ) {
                        navigationService.showUserProfile(FollowUser(cursor).userInfo)
                    }
                }
            }
            list.setOnScrollListener(scrollListener)

            swipeRefresh.apply {
                setProgressBackgroundColorSchemeColor(
                        ContextCompat.getColor(requireContext(), 2131099689)
                )
                // Pull to refresh always restarts at page 1, the default.
                setOnRefreshListener { loadPage(showError = true, showProgress = true) }
                setColorSchemeResources(2131099804)
            }

            emptyActionButton.setOnClickListener { mainActivity.showUserSearch() }
        }

        // The user id goes into the bundle because onCreateLoader reads it from there.
        val bundle = Bundle()
        bundle.putString("com.zenvalio.app.EXTRA_USER_ID", userId)
        LoaderManager.getInstance(this).d(loaderId, bundle, loaderCallbacks)

        return binding.root
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        // Only request type 270 is handled here. Clearing the flag lets scrolling or refresh try
        // again.
        if (requestType == 270) {
            isLoadingMore = false
            binding.swipeRefresh.isRefreshing = false
        }
        messageDisplayer.showMessage(message)
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        if (requestType == 270) {
            isRefreshing = true
            isLoadingMore = false
            // 30 or more rows suggest more may follow. Metadata without a page key counts as page
            // 1.
            hasMore = metaData.getInt("count", 0) >= 30
            page = metaData.getInt("page", 1)
        } else {
            // Other request types are passed to the base class.
            super.onRequestSuccess(requestType, metaData)
        }
    }

    override fun onResume() {
        super.onResume()

        if (requireContext().isNetworkConnected()) {
            binding.footerNoConnection.setVisible(false)

            // Retries a load that was skipped while offline, showing a spinner only if the list is
            // empty.
            if (needsReload) {
                loadPage(true, cursorAdapter.count == 0)
            }
        }
    }

    private fun createCursorAdapter(): FollowUserAdapter {
        return FollowUserAdapter(
                requireContext(),
                2131558573,
                null,
                0,
                isCurrentUserId,
                this
        )
    }

    private fun loadPage(
            showError: Boolean, showProgress: Boolean, page: Int = 1
    ) {
        if (requireContext().isNetworkConnected()) {
            binding.footerNoConnection.setVisible(false)

            // A request already in flight wins, so this call is dropped rather than queued.
            if (isLoadingMore) return

            isLoadingMore = true

            if (showProgress) {
                // The spinner and request start after 100 ms. isLoadingMore is already set, so
                // calls made in between are dropped.
                binding.swipeRefresh.postDelayed({
                    binding.swipeRefresh.isRefreshing = true
                    networkManager.loadFollowing(userId, page)
                    needsReload = false
                }, 100)
            } else {
                networkManager.loadFollowing(userId, page)
                needsReload = false
            }

        } else if (showError) {
            // Offline, nothing happens unless showError is set; then a no-connection message
            // appears and the spinner stops.
            messageDisplayer.showNoConnection()
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * Re-evaluated against the session's current user on each access. It decides which empty view
     * is shown.
     */
    private val isCurrentUserId
        get() = SessionManager.getInstance().currentUser.userId == userId
}
