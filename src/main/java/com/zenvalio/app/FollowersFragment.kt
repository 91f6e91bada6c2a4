/*
 * Shows the followers of the user given in the navigation arguments as a list backed by a
 * content-provider cursor, while network fetches fill that data page by page. The cursor loader
 * delivers rows to the adapter, and its first delivery triggers the first fetch. Scroll events
 * near the list end request the next page. Request callbacks update the shared flags loading,
 * hasMore, currentPage and refreshPending, which gate later fetches and tell the next cursor
 * delivery to stop the refresh spinner.
 */
package com.zenvalio.app

import adapters.FollowUserAdapter
import android.database.Cursor
import android.net.Uri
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
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.setVisible
import com.zenvalio.view.ListStateViewModel
import databinding.FragmentFollowersBinding
import session.SessionManager

class FollowersFragment : AppBaseFragment() {
    private lateinit var binding: FragmentFollowersBinding

    /**
     * Set when a fetch starts and cleared only by the list request's success or error callback;
     * while true, loadFollowers ignores new calls.
     */
    private var loading = false
    private var refreshPending = false
    /**
     * Set when an empty list is shown offline, so onResume fetches again once connected; any fetch
     * that goes ahead clears it.
     */
    private var needsReload = false
    /**
     * Stays 0 until the first list request succeeds, which keeps the scroll listener from paging
     * before then.
     */
    private var currentPage = 0
    private var hasMore = false

    private val analyticsScreenId: String = "followers"

    private val headerView by lazy { LayoutInflater.from(requireContext()).inflate(R.layout.list_confirm_follower_header, null) }

    private val navArgs: FollowersFragmentArgs by navArgs()
    private val userId
        get() = navArgs.userId

    private val adapter by lazy {
        FollowUserAdapter(requireContext(), R.layout.follow_user_row, null, 0, isOwnProfile, this)
    }

    // Flags
    private val isOwnProfile: Boolean
        get() = SessionManager.instance.currentUser.userId == userId
    /**
     * Lets only the first cursor delivery start a network fetch.
     */
    private var firstLoad = true

    override val viewModel: ListStateViewModel by viewModels()

    public override fun getAnalyticsScreenID(): String {
        return this.analyticsScreenId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentFollowersBinding.inflate(inflater, container, false)

        viewModel.bind(AppBarConfigurator(mainActivity, binding.appBar.appBarLayout))
            .configure(
                navigationSource = context?.resources?.getString(R.string.breadcrumb_account)
            )

        binding.list.adapter = adapter
        binding.list.setOnItemClickListener { _, _, position, _ ->
            if (adapter.cursor.isClosed) {
                return@setOnItemClickListener
            }
            // Rows are shifted down by any header view added above them, so the header count is
            // subtracted before moving the cursor.
            val success = adapter.cursor.moveToPosition(position - binding.list.headerViewsCount)
            if (!success || adapter.cursor.isAfterLast) {
                return@setOnItemClickListener
            }
            navigationService.openUserProfile(FollowUser(adapter.cursor).userInfo)
        }

        binding.list.setOnScrollListener(scrollListener)

        binding.swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.brand_grey_light)
        )
        binding.swipeRefresh.setOnRefreshListener {
            // A pull always fetches page 1 and shows the spinner.
            loadFollowers(true, true)
        }
        binding.swipeRefresh.setColorSchemeResources(R.color.brand_orange)

        binding.inviteButton.setOnClickListener {
            var url =
                Uri.parse("https://app.example/find-friends/invite").buildUpon()
            url = url.appendQueryParameter("_aaac", SessionManager.instance.analyticsId)

            navigationService.openUrl(url.build().toString(), R.string.navid_get_invite)
        }

        var bundle = Bundle()
        bundle.putString(EXTRA_USER_ID, userId)
        // The user id travels in the loader arguments and becomes the user_id selection value in
        // onCreateLoader.
        LoaderManager.getInstance(this).initLoader(LoaderIds.followers(), bundle, loaderCallbacks)

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (ConnectivityUtils.isConnected(requireContext())) {
            binding.footerNoConnection.setVisible(false)
            if (needsReload) {
                // The spinner is shown only when the list has no rows to display.
                loadFollowers(true, adapter.count == 0)
            }
        }
    }

    /**
     * Starts a fetch of one page for userId, unless the device is offline or a fetch is already
     * running. When offline, error decides whether messages are hidden and the spinner is stopped.
     * loading is set before the optional 100 ms delay, so a second call made during the delay is
     * ignored too.
     */
    private fun loadFollowers(error: Boolean, showRefresh: Boolean, page: Int = 1) {
        if (ConnectivityUtils.isConnected(requireContext())) {
            binding.footerNoConnection.setVisible(false)
        } else {
            if (error) {
                messageDisplayer.hide()
                binding.swipeRefresh.isRefreshing = false
            }
            return
        }
        if (loading) {
            return
        }
        loading = true
        if (showRefresh) {
            binding.swipeRefresh.postDelayed({
                binding.swipeRefresh.isRefreshing = true
                networkManager.fetchFollowers(userId, page)
                needsReload = false
            }, 100)
        } else {
            networkManager.fetchFollowers(userId, page)
            needsReload = false
        }
    }

    private val scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                ConnectivityUtils.isConnected(
                    requireContext()
                )
            ) {
                binding.footerNoConnection.setVisible(false)
            }
        }

        override fun onScroll(
            view: AbsListView?,
            firstVisibleItem: Int,
            visibleItemCount: Int,
            totalItemCount: Int,
        ) {
            // Pages only after a page has arrived, when more may exist and no fetch runs, and when
            // the last visible row is within 15 of the end but not at it. With 60 rows, the first
            // visible at 40 and 10 visible, 50 is below 60 and above 45, so page currentPage + 1
            // is fetched.
            if (currentPage != 0 && hasMore && !loading &&
                firstVisibleItem + visibleItemCount < totalItemCount &&
                firstVisibleItem + visibleItemCount >
                totalItemCount - Math.round(ITEM_OFFSET_BEFORE_LOAD)
            ) {
                loadFollowers(true, false, currentPage + 1)
            }
        }
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        when (requestType) {
            200 -> {
                // Success for request types 200 and 210 shows a message and refetches page 1
                // without the spinner.
                messageDisplayer.show(R.string.info_unfollow_success, 1)
                loadFollowers(true, false)
            }

            210 -> {
                messageDisplayer.show(R.string.info_decline_success, 1)
                loadFollowers(true, false)
            }

            // followers list request
            280 -> {
                // The spinner is stopped on the next cursor delivery rather than here.
                refreshPending = true
                loading = false
                // A page of at least 30 rows means another page may follow; with count missing,
                // the default 0 gives false.
                hasMore = metaData.getInt("count", 0) >= 30
                currentPage = metaData.getInt("page", 1)
            }

            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        // Only the list request resets the loading flag and the spinner; every error redraws the
        // list and shows its message.
        if (requestType == 280) {
            loading = false
            binding.swipeRefresh.isRefreshing = false
        }
        adapter.notifyDataSetChanged()
        messageDisplayer.show(message)
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Selects only follower rows for the requested user, in ascending id order.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.CONTENT_URI,
                FollowUser.PROJECTION,
                "type=? and user_id=?",
                arrayOf("followers", args?.getString(EXTRA_USER_ID)),
                "id ASC"
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            if (cursor == null || cursor.isClosed) return

            adapter.swapCursor(cursor)
            if (refreshPending) {
                binding.swipeRefresh.isRefreshing = false
                refreshPending = false
            }
            if (firstLoad) {
                firstLoad = false
                // The first fetch shows the spinner only when no cached rows exist.
                loadFollowers(false, cursor.count == 0)
            }
            if (cursor.count > 0) {
                cursor.moveToFirst()
                // Only the first row is checked. If it is unconfirmed, the header is added, and
                // the header-count check keeps repeated deliveries from stacking it.
                if (!FollowUser(cursor).confirmed) {
                    if (binding.list.headerViewsCount == 0) {
                        binding.list.addHeaderView(headerView, null, false)
                    }
                } else {
                    binding.list.removeHeaderView(headerView)
                }
                binding.emptyState.visibility = View.GONE
                binding.emptyAction.visibility = View.GONE
                binding.footerNoConnection.visibility = View.GONE
                needsReload = false
            } else {
                binding.list.removeHeaderView(headerView)
                // An empty list offline shows the no-connection footer and marks a reload for
                // onResume. Online, the own profile shows the empty action and other profiles the
                // empty state.
                if (!ConnectivityUtils.isConnected(requireContext())) {
                    binding.emptyState.visibility = View.GONE
                    binding.emptyAction.visibility = View.GONE
                    binding.footerNoConnection.visibility = View.VISIBLE
                    needsReload = true
                } else {
                    binding.emptyState.visibility = if (isOwnProfile) View.GONE else View.VISIBLE
                    binding.emptyAction.visibility = if (isOwnProfile) View.VISIBLE else View.GONE
                    binding.footerNoConnection.visibility = View.GONE
                    needsReload = false
                }
            }
            if (!ConnectivityUtils.isConnected(requireContext())) {
                // Offline, no page result arrives, so hasMore is estimated from the cached row
                // count against the same 30-row threshold.
                hasMore = cursor.count >= 30
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            // Releases the adapter's cursor when the loader is reset.
            adapter.swapCursor(null)
        }
    }

    companion object {
        private const val EXTRA_USER_ID = "com.zenvalio.app.EXTRA_USER_ID"
        private const val ITEM_OFFSET_BEFORE_LOAD = 15f
    }
}
