/*
 * Shows the followers of one user as a list read from the local content provider through a cursor
 * loader, while pages are requested from the server with storage.requestFollowers. Each cursor the
 * loader delivers goes to onLoadFinished, which swaps it into the adapter and sets the header, the
 * empty-state rows and the offline footer. onNotification records the size and number of each
 * stored page, and the scroll listener uses them to ask for the next page. The loading flag is set
 * by loadPage and cleared by the stored-page notification or event, so only one request runs at a
 * time.
 */
package com.zenvalio.features.followers

import app.ui.actionbar.ActionBarHelper
import app.follow.ui.FollowListAdapter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs
import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.FollowUser
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.isOnline
import com.zenvalio.core.util.setVisible
import app.data.repository.DatabaseManager
import app.ui.binding.PenguinDetailBinding
import app.ui.fragments.UserActionFragment
import kotlin.math.roundToInt
import app.followers.FollowersFragmentArgs
import app.liststate.ListStateViewModel

/**
 * Lists the followers of the user passed in the navigation arguments, loaded page by page
 * into the local content provider and shown through a cursor loader.
 */
class FollowersFragment : UserActionFragment() {

    private lateinit var binding: PenguinDetailBinding

    /**
     * Also reported as screenName.
     */
    private val listType: String = "followers"

    /**
     * Navigation arguments; userId reads the id of the user whose followers are listed from here.
     */
    private val sessionViewModel: FollowersFragmentArgs by navArgs()

    /**
     * Set only when an empty list is shown offline, so onResume retries; cleared whenever a
     * request is sent or rows arrive.
     */
    private var needsReload: Boolean = false

    /**
     * Taken once on first use and kept for this fragment, so initLoader reconnects to the same
     * loader.
     */
    private val loaderId: Int by lazy { SequenceCounter.next() }

    private val viewModel: ListStateViewModel by viewModels()

    override fun getAppBarProvider(): ListStateViewModel = viewModel

    /**
     * True when the listed user is the signed-in user; this picks the adapter mode and which
     * empty-state row shows.
     */
    private fun isOwnProfile(): Boolean =
        DatabaseManager.getInstance().currentUser.id == userId

    /**
     * Header view shown above the list while the first follower entry is not confirmed.
     */
    private val headerView: View by lazy {
        // Inflated without a parent so it can be added to the list as a header view.
        LayoutInflater.from(requireContext()).inflate(R.layout.adapter_followuser_header, null)
    }

    private val adapter: FollowListAdapter by lazy {
        // Created with no cursor; the loader's cursor is set later through swapCursor.
        FollowListAdapter(
            requireContext(), FollowListAdapter.MODE_FOLLOWERS,
            R.layout.adapter_followuser, null, 0, isOwnProfile(), this
        )
    }

    /**
     * loading blocks overlapping requests, refreshPending lets the next cursor stop the spinner,
     * fullPage means the last page had 30 or more rows so another may follow, currentPage stays 0
     * until a page is stored, and firstLoad starts the first fetch.
     */
    private var loading: Boolean = false
    private var refreshPending: Boolean = false
    private var fullPage: Boolean = false
    private var currentPage: Int = 0
    private var firstLoad: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PenguinDetailBinding.inflateInto(inflater, container, false)

        getAppBarProvider().mergeAppBarConfigurator(
            ActionBarHelper(mainActivity, binding.appBarBinding.appBarLayout)
        ).applyConfigDefaults(
            title = context?.resources?.getString(R.string.fragment_tab_followers)
        )

        binding.listView.adapter = adapter
        binding.listView.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                val cursor = adapter.cursor
                if (!cursor.isClosed) {
                    // List positions include header views, so the header count is taken off; with
                    // the unconfirmed header shown, position 1 maps to cursor row 0.
                    if (cursor.moveToPosition(position - binding.listView.headerViewsCount) &&
                        !cursor.isAfterLast
                    ) {
                        val user = FollowUser(cursor).userInfo

                        // The list is requested again when the account screen calls back, without
                        // a spinner or an offline error.
                        navigator.openAccount(user) {
                            loadPage(error = false, showRefresh = false)
                        }
                    }

                }
            }
        binding.listView.setOnScrollListener(scrollListener)
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.theme_primary_dark)
        )
        // Pull-to-refresh requests page 1 and shows an error if offline.
        binding.refreshLayout
            .setOnRefreshListener { loadPage(error = true, showRefresh = true) }
        binding.refreshLayout.setColorSchemeResources(R.color.theme_accent)

        binding.actionButton.setOnClickListener {
            val uri = Uri.parse("https://travel-journal.example/find-friends/invite")
                .buildUpon()
                .appendQueryParameter(
                    "_aaac",
                    DatabaseManager
                        .getInstance()
                        .accessToken
                )
                .build()

            navigator.openWebPage(
                uri.toString(), R.string.title_activity_find_friends_invites
            )
        }

        // The user id reaches onCreateLoader through this bundle and becomes the query's user_id
        // argument.
        val args = Bundle()
        args.putString("com.zenvalio.app.EXTRA_USER_ID", userId)

        LoaderManager.getInstance(this)
            .initLoader(
                loaderId, args,
                loaderCallbacks
            )

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        if (isOnline(requireContext())) {
            setVisible(binding.footerNoConnection, false)
            if (needsReload) {
                // The spinner shows only when the list has no rows yet.
                loadPage(error = true, showRefresh = adapter.count == 0)
            }
        }
    }

    private val userId: String get() = sessionViewModel.userId

    /** Loads next page of users. */
    private fun loadPage(
        error: Boolean,
        showRefresh: Boolean,
        page: Int = 1
    ) {
        if (isOnline(requireContext())) {
            setVisible(binding.footerNoConnection, false)
            if (!loading) {
                loading = true
                // loading is already true, so requests during the 100 ms delay are dropped; the
                // delay lets the refresh layout show its spinner.
                if (showRefresh) {
                    binding.refreshLayout.postDelayed({
                        binding.refreshLayout.setRefreshing(true)
                        storage.requestFollowers(userId, page)
                        needsReload = false
                    }, 100)
                } else {
                    storage.requestFollowers(userId, page)
                    needsReload = false
                }
            }
        } else if (error) {
            coreUtil.showGenericError()
            binding.refreshLayout.setRefreshing(false)
        }
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            // A page of the list has been stored: remember its size and number for paging.
            280 -> {
                refreshPending = true
                loading = false
                // A page of 30 or more rows allows the scroll listener to ask for the next one; 29
                // rows ends paging.
                fullPage = metaData.getInt("count", 0) >= 30
                currentPage = metaData.getInt("page", 1)
            }

            200, 210 -> {
                coreUtil.showMessageRes(
                    if (requestType == 200)
                        R.string.message_you_are_following_user
                    else
                        R.string.message_your_are_no_connect_user
                )
                // After either message, page 1 is requested again without a spinner.
                loadPage(error = true, showRefresh = false)
            }

            else -> super.onNotification(requestType, metaData)
        }
    }

    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        // Clears loading and the spinner for the page request; every event refreshes the adapter
        // and shows its message.
        if (requestType == 280) {
            loading = false
            binding.refreshLayout.setRefreshing(false)
        }
        adapter.notifyDataSetChanged()
        coreUtil.showMessage(message)
    }

    private val scrollListener: AbsListView.OnScrollListener =
        object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, i: Int) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isOnline(requireContext())) {
                        setVisible(binding.footerNoConnection, false)
                    }
                }
            }

            override fun onScroll(
                absListView: AbsListView, i: Int,
                i2: Int, i3: Int,
            ) {
                // i is the first visible row, i2 the visible count and i3 the total; with i=10,
                // i2=8, i3=30, 18 < 30 and 18 > 15, so currentPage + 1 is requested once rows are
                // within 15 of the end.
                if (currentPage != 0 && fullPage && !loading && i + i2 < i3 &&
                    i + i2 > i3 - 15f.roundToInt()
                ) {
                    loadPage(error = true, showRefresh = false, currentPage + 1)
                }
            }
        }

    private val loaderCallbacks =
        object : LoaderManager.LoaderCallbacks<Cursor> {
            override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                // Closed cursors are ignored so the adapter never holds one.
                if (data != null && !data.isClosed) {
                    adapter.swapCursor(data)
                    if (refreshPending) {
                        binding.refreshLayout.setRefreshing(false)
                        refreshPending = false
                    }
                    if (firstLoad) {
                        firstLoad = false
                        // Only the first cursor starts a fetch, showing the spinner only if no
                        // cached rows exist.
                        loadPage(error = false, data.count == 0)
                    }
                    if (data.count > 0) {
                        data.moveToFirst()
                        val user = FollowUser(data)
                        // The first row decides the header: it is added once while unconfirmed and
                        // removed once confirmed.
                        if (!user.confirmed) {
                            if (binding.listView.headerViewsCount == 0) {
                                binding.listView.addHeaderView(headerView, null, false)
                            }
                        } else {
                            binding.listView.removeHeaderView(headerView)
                        }
                        binding.rowTwo.visibility = View.GONE
                        binding.rowThree.visibility = View.GONE
                        binding.footerNoConnection.visibility = View.GONE
                        needsReload = false
                    } else {
                        binding.listView.removeHeaderView(headerView)
                        // An empty list offline shows the no-connection footer and marks a reload;
                        // online it shows rowThree for one's own profile and rowTwo for another's.
                        if (!isOnline(requireContext())) {
                            binding.rowTwo.visibility = View.GONE
                            binding.rowThree.visibility = View.GONE
                            binding.footerNoConnection.visibility = View.VISIBLE
                            needsReload = true
                        } else {
                            binding.rowTwo.visibility =
                                if (isOwnProfile()) View.GONE else View.VISIBLE
                            binding.rowThree.visibility =
                                if (isOwnProfile()) View.VISIBLE else View.GONE
                            binding.footerNoConnection.visibility = View.GONE
                            needsReload = false
                        }
                    }
                    // Offline, no page notification arrives, so fullPage is taken from the cached
                    // row count.
                    if (!isOnline(requireContext())) {
                        fullPage = data.count >= 30
                    }
                }
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {
                adapter.swapCursor(null)
            }

            override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
                // Reads follower rows for the user id in the bundle, in ascending id order.
                return CursorLoader(
                    requireContext(),
                    ZenvaLioContentProvider.FOLLOWERS_URI,
                    FollowUser.PROJECTION,
                    "type=? and user_id=?", arrayOf(
                        "followers",
                        bundle?.getString("com.zenvalio.app.EXTRA_USER_ID")
                    ), "id ASC"
                )
            }
        }

    override val screenName: String get() = listType

    companion object
}
