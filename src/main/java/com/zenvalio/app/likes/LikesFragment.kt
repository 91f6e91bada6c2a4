/*
 * Shows the likes for one footprint in a list. A CursorLoader queries the content provider for
 * rows whose l_fp_id matches the footprint from the view model params, and the adapter displays
 * each cursor it delivers. Network fetches fill the provider; after a fetch finishes, the loader's
 * next delivery stops the pull-to-refresh spinner. The flags isFirstLoad, receivedUpdate and
 * needsReload are shared by the loader callbacks, refreshList, onRequestSuccess and onResume.
 * Together they start one fetch on the first delivery, and they schedule a retry on resume when
 * the list came back empty while offline.
 */
package com.zenvalio.app.likes

import adapters.LikesAdapter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Like
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.setVisible
import com.zenvalio.view.AppBarBinder
import databinding.LikesBinding
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import shared.SharedViewModel

class LikesFragment : BaseFragment(true) {
    override val viewModel: LikesViewModel by viewModel {
        parametersOf(sharedViewModel.params)
    }
    private val sharedViewModel: SharedViewModel by navArgs()
    private val adapter: LikesAdapter by lazy {
        LikesAdapter(this, intArrayOf(R.id.emptyPenguinImage), null, 0)
    }
    /**
     * Set when a delivered cursor is empty and there is no connection, so onResume refetches once
     * online; cleared whenever a fetch is actually issued.
     */
    private var needsReload: Boolean = false
    private val analyticsScreenName = "likes"
    private lateinit var binding: LikesBinding
    private var isFirstLoad: Boolean = true
    /**
     * Set by onRequestSuccess for request type 120, so the next cursor delivery turns the spinner
     * off after the fresh rows are shown.
     */
    private var receivedUpdate: Boolean = false

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {
            // The cast fails if the bundle or extra is absent; onCreateView always puts the
            // footprint under this key before initLoader.
            val footprint = bundle?.getParcelable<Parcelable>("com.zenvalio.app.EXTRA_FOOTPRINT") as Footprint
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.LIKES_URI,
                Like.PROJECTION,
                "l_fp_id=?",
                arrayOf(footprint.id),
                null
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            if (data != null && !data.isClosed) {
                adapter.swapData(data)
                // The spinner stops here rather than in onRequestSuccess, so it stays visible
                // until the updated rows reach the adapter.
                if (receivedUpdate) {
                    binding.swipeRefreshLayout.isRefreshing = false
                    receivedUpdate = false
                }
                // Only the first delivery triggers a fetch, with error false so no offline message
                // appears. For example, 0 cached rows shows the spinner before fetching, while 5
                // cached rows fetch silently.
                if (isFirstLoad) {
                    isFirstLoad = false
                    refreshList(error = false, showRefresh = (data.count == 0))
                }

                // The no-connection footer shows only for an empty list while offline. A non-empty
                // list hides it and cancels any pending reload.
                if ((data?.count ?: 0) > 0) {
                    binding.footerNoConnection.setVisible(false)
                    needsReload = false
                } else {
                    binding.footerNoConnection.setVisible(!ConnectivityUtils.isConnected(requireContext()))
                    needsReload = !ConnectivityUtils.isConnected(requireContext())
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            adapter.swapData(null)
        }
    }

    private fun getFootprint(): Footprint {
        return viewModel.params.footprint
    }

    override fun getAnalyticsScreenID(): String {
        return analyticsScreenName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = LikesBinding.inflate(inflater, container, false)

        val appBarConfigurator = AppBarConfigurator(mainActivity, binding.toolbarLayout.appBarLayout)
        appBarConfigurator.configure(
            title = context?.resources?.getString(R.string.title_likes),
            isTransparent = false
        )
        AppBarBinder.bind(
            viewModel = viewModel,
            appBarConfigurator = appBarConfigurator
        )

        binding.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(requireContext(), R.color.cardview_dark_background)
        )
        // Starts disabled; the scroll listener enables it once the list is known to be at the top.
        binding.swipeRefreshLayout.isEnabled = false
        binding.swipeRefreshLayout.setColorSchemeResources(R.color.penguin_logo_orange)
        binding.swipeRefreshLayout.setOnRefreshListener {
            refreshList(error = true, showRefresh = true)
        }
        binding.likesList.adapter = adapter
        binding.likesList.setOnItemClickListener { _, _, position, _ ->
            val cursor = adapter.getData()
            // Guards against a closed cursor or a position past the end before building a Like
            // from the current row.
            if (!cursor.isClosed) {
                cursor.moveToPosition(position)
                if (!cursor.isAfterLast) {
                    navigationService.showUserProfile(Like(cursor).userInfo)
                }
            }
        }
        binding.likesList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // canScrollVertically(-1) is false only at the top, so pull-to-refresh is enabled
                // only there and does not take over upward scrolling lower in the list.
                binding.swipeRefreshLayout.isEnabled = !view.canScrollVertically(-1)
            }
        })
        val extras = Bundle()
        // The footprint travels in the loader bundle and is read back in onCreateLoader.
        extras.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", getFootprint())
        LoaderManager.getInstance(this).initLoader(LoaderIds.nextId(), extras, loaderCallbacks)
        PreferenceManager.getDefaultSharedPreferences(requireContext())
            .edit()
            .remove("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED")
            .apply()
        return binding.root
    }

    // Requests the likes from the server; when offline, reports it only if error is set.
    private fun refreshList(error: Boolean, showRefresh: Boolean) {
        if (ConnectivityUtils.isConnected(requireContext())) {
            if (showRefresh) {
                // The spinner and fetch run 100 ms later on the view's queue. needsReload is
                // cleared only when that delayed fetch actually runs.
                binding.swipeRefreshLayout.postDelayed({
                    binding.swipeRefreshLayout.isRefreshing = true
                    networkManager.fetchLikes(getFootprint())
                    needsReload = false
                }, 100)
            } else {
                networkManager.fetchLikes(getFootprint())
                needsReload = false
            }
        } else {
            // When offline, the no-connection message and spinner reset happen only for user or
            // resume refreshes. First-load calls pass error false and stay silent.
            if (error) {
                messageDisplayer.showNoConnectionMessage()
                binding.swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Any failed request stops the spinner; the displayed cursor is left as it is.
     */
    override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
        binding.swipeRefreshLayout.isRefreshing = false
    }

    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        when (requestType) {
            // For 120 the spinner is left running until onLoadFinished sees receivedUpdate; other
            // types get the base handling.
            120 -> receivedUpdate = true
            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    /**
     * Delegates directly to networkManager with the given URIs.
     */
    fun subscribeToUpdates(userId: String, uriToNotifyChange: Array<Uri>) {
        networkManager.subscribeToUpdates(userId, uriToNotifyChange)
    }

    /**
     * Delegates directly to networkManager, passing followingStateOnFail and the URIs unchanged.
     */
    fun updateFollowingState(userId: String, followingStateOnFail: Int, uriToNotifyChange: Array<Uri>) {
        networkManager.updateFollowingState(userId, followingStateOnFail, uriToNotifyChange)
    }

    override fun onResume() {
        super.onResume()
        // The footer is hidden on resume only when connected. An offline resume leaves it as the
        // last load set it.
        if (ConnectivityUtils.isConnected(requireContext())) {
            binding.footerNoConnection.setVisible(false)
            if (needsReload) {
                // Retries only when a prior empty offline load flagged it. The spinner shows only
                // if the adapter is still empty.
                refreshList(error = true, showRefresh = adapter.count == 0)
            }
        }
    }
}
