/*
 * Base fragment for a paged, pull-to-refresh list of footprints backed by a cursor and a view
 * model. Subclasses supply the adapter, view model, request type and loaders. onViewCreated wires
 * up the adapter, the scroll listener and the view-state observer, then asks for data when fewer
 * than 10 rows exist. The isRequestInFlight flag is shared by requestData, fetchPage and onEvent,
 * and blocks new loads while a request is marked as running. Results reach the fragment through
 * onNotification, which sets hasMore and the footers, and through applyCursor; errors arrive
 * through onEvent. Item actions go through a lazily built FootprintActions, which calls back into
 * the fragment's private helpers.
 */
package app.footprint.ui

import android.database.Cursor
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.JsonResponseCallback
import app.navigation.MainNavigator
import app.sharefootprint.ShareFootprintDialogFragment
import app.storage.SeenListStore
import app.ui.fragments.BaseFragment
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.nullIfClosed
import com.zenvalio.ui.view.SwipeRefreshHelper
import org.json.JSONObject

abstract class FootprintListFragment<TAdapter : FootprintListAdapter, TViewModel : FootprintListViewModel> : BaseFragment() {
    /**
     * Open lateinit: it must be assigned before onViewCreated reads it, for example in initViews,
     * or any access throws UninitializedPropertyAccessException.
     */
    protected open lateinit var recyclerViewAdapter: TAdapter
    /**
     * Stays null unless a subclass sets it; every use goes through ?. so the fragment still works
     * without a refresh control.
     */
    protected var progressIndicator: SwipeRefreshHelper? = null

    open val isPrivateMode: Boolean = false

    /**
     * Set by requestData and fetchPage, and cleared by onEvent and by the offline branches; while
     * it is true, new loads are skipped.
     */
    open var isRequestInFlight = false

    abstract val viewModel: TViewModel
    protected abstract val requestType: Int
    protected abstract fun initViews()
    protected abstract fun loadInitialData()
    protected abstract val recyclerView: RecyclerView
    protected abstract fun canLoadMore(): Boolean

    /**
     * Built on the first access to callbacks, so it captures isPrivateMode and
     * viewModel.footprintStates as they are at that moment.
     */
    private val callbacksLazy = lazy { createCallbacks() }
    protected val callbacks: BaseFootprintCallbacks get() = callbacksLazy.value

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // lastPosition holds the last computed position and lastReported the last one passed to
        // markSeen; requested lets the first reporting block run only once.
        private var lastPosition = -1
        private var lastReported = -1
        private var requested = false

        override fun onScrolled(
            recyclerView: RecyclerView,
            dx: Int,
            dy: Int
        ) {
            super.onScrolled(recyclerView, dx, dy)
            if (!isFragmentActive()) return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
            val visibleItemCount = layoutManager.childCount
            onVisibleItemsChanged(firstVisibleItem, visibleItemCount)
            // Picks the second visible item when more than one is on screen: first 4 with 3
            // children gives 5, while a single child gives 4. The result is null when it equals
            // lastPosition.
            val position = (firstVisibleItem + (if (visibleItemCount > 1) 1 else 0))
                .takeIf { it != lastPosition }
            if (position != null) {
                lastPosition = position
                // Only the first new position goes through this block; later changes are picked up
                // by the lastReported check below.
                if (!requested) {
                    requested = true
                    recyclerViewAdapter.getFootprint(position)?.localId?.let {
                        SeenListStore.markSeen(
                            it, requireContext()
                        )
                        lastReported = lastPosition
                    }
                }
            }
            // Reports positions not yet passed on, and retries on the next scroll when
            // getFootprint returned null or the item had no localId, because lastReported is then
            // left unchanged.
            if (lastReported != lastPosition) {
                recyclerViewAdapter.getFootprint(lastPosition)?.localId?.let {
                    SeenListStore.markSeen(
                        it, requireContext()
                    )
                    lastReported = lastPosition
                }
            }
            // Load the next page once the last item becomes visible
            val adapterCount = layoutManager.itemCount
            // Example: first visible 7, 2 children and 10 items give 7 + 1 + 2 = 10, so fetchPage
            // runs. It also needs hasMore, cursor rows and no request in flight.
            if (viewModel.hasMore && viewModel.hasCursorRows()) {
                if (!isRequestInFlight && adapterCount > 0
                    && firstVisibleItem + 1 + visibleItemCount == adapterCount
                ) {
                    fetchPage()
                }
            }
        }
    }

    protected open fun onRefreshStarted() {}

    /**
     * Stores the layout manager state in the view model so applyCursor can restore the scroll
     * position. Any exception is swallowed, and savedBundle then keeps its earlier value.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            viewModel.savedBundle = recyclerView.layoutManager?.onSaveInstanceState()
        } catch (ex: Exception) {
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the adapter and the refresh control are read below, so subclasses can assign
        // them here.
        initViews()

        progressIndicator?.setOnRefreshListener {
            requestData(refreshing = true)
        }

        recyclerView.setItemViewCacheSize(2)
        recyclerView.adapter = recyclerViewAdapter
        recyclerView.addOnScrollListener(scrollListener)
        // Each emitted state goes to the adapter through dispatchPagingState and is observed with
        // the view's lifecycle owner.
        viewModel.getViewState().observe(viewLifecycleOwner) { value ->
            dispatchPagingState(value)
        }

        val cursor = viewModel.cursor
        // A null cursor counts as zero rows. With canLoadMore true, 9 rows trigger a
        // non-refreshing request and 10 do not.
        val rowCount = cursor?.count ?: 0
        if (canLoadMore() && rowCount < 10) {
            requestData(refreshing = false)
        }
    }

    override fun onEvent(
        requestType: Int,
        metaData: Bundle,
        message: String
    ) {
        if (!isFragmentActive()) return
        if (requestType != this.requestType) return

        // Marks the end of the request: the spinner stops and the in-flight flag clears so the
        // next scroll or refresh can load again. The message is shown only while the fragment is
        // visible.
        progressIndicator?.setRefreshing(false)
        isRequestInFlight = false

        if (isVisible) {
            coreUtil.showSnackbar(message)
        }
    }

    protected fun requestData(refreshing: Boolean = false) {
        if (NetworkUtils.isConnected(requireContext())) {
            // The spinner state is set before the in-flight check, so a pull-to-refresh shows the
            // spinner even while a request is running. In that case the early return also skips
            // setting initialLoadFinished.
            progressIndicator?.setRefreshing(refreshing)
            if (isRequestInFlight) return
            isRequestInFlight = true
            loadInitialData()
            viewModel.updateShowNoConnectionFooter(false)
        } else {
            // When offline, the error is shown for an explicit refresh or before the first load
            // attempt; later non-refreshing calls stay quiet.
            if (refreshing || !viewModel.initialLoadFinished) {
                coreUtil.showNoConnectionError()
            }
            isRequestInFlight = false
            progressIndicator?.setRefreshing(false)
            // The no-connection footer appears only when more pages are expected, the cursor has
            // no rows and the view state reports the initial load as complete.
            if (viewModel.hasMore && !viewModel.hasCursorRows()) {
                val state = viewModel.getViewState().value
                if (state?.initialLoadComplete == true) {
                    viewModel.updateShowNoConnectionFooter(true)
                }
            }
        }
        // Set after any attempt that got past the in-flight check, online or offline.
        viewModel.initialLoadFinished = true
    }

    /**
     * Scroll-triggered paging: online, it marks a request in flight, calls onRefreshStarted for
     * the subclass and shows the loading footer. Offline, it clears the flag at once and shows the
     * no-connection footer instead.
     */
    private fun fetchPage() {
        if (isRequestInFlight) return
        isRequestInFlight = true
        if (NetworkUtils.isConnected(requireContext())) {
            onRefreshStarted()
            viewModel.updateShowNoConnectionFooter(false)
            viewModel.updateShowLoadingFooter(true)
        } else {
            isRequestInFlight = false
            viewModel.updateShowNoConnectionFooter(true)
            viewModel.updateShowLoadingFooter(false)
        }
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        if (!isFragmentActive()) return
        if (requestType == this.requestType) {
            // Without the offset extra, the response is handled as a first page: the spinner stops
            // and the existing footprints are cleared.
            if (!metaData.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")) {
                progressIndicator?.setRefreshing(false)
                viewModel.clearFootprints()
            }
            val updated = viewModel
            // A missing count defaults to 999, which is handled like a full page. A count below 10
            // marks the last page, so both footers are hidden and hasMore becomes false; otherwise
            // the loading footer stays and hasMore becomes true.
            val count = metaData.getInt("com.zenvalio.app.EXTRA_COUNT", 999)
            if (count < 10) {
                updated.updateShowNoConnectionFooter(false)
                updated.updateShowLoadingFooter(false)
                updated.hasMore = false
            } else {
                updated.updateShowLoadingFooter(true)
                updated.hasMore = true
            }
        } else {
            super.onNotification(requestType, metaData)
        }
    }

    protected fun applyCursor(cursor: Cursor?) {
        if (!isFragmentActive()) return
        // The same checked cursor goes to both the adapter and the view model, so the two hold the
        // same value.
        val c = cursor.nullIfClosed()
        recyclerViewAdapter.swapCursor(c)
        viewModel.cursor = c
        // Saved scroll state is applied once, to the first cursor after recreation, then cleared
        // so later swaps keep the current position.
        if (viewModel.savedBundle != null) {
            recyclerView.layoutManager?.onRestoreInstanceState(viewModel.savedBundle)
            viewModel.savedBundle = null
        }
    }

    private fun dispatchPagingState(state: FootprintListViewModel.ViewState?) {
        // Posted to the RecyclerView so the adapter is updated from the message queue rather than
        // inside the observer callback.
        recyclerView.post {
            applyPagingState(state)
        }
    }

    private fun applyPagingState(state: FootprintListViewModel.ViewState?) {
        // A null state throws here.
        recyclerViewAdapter.setViewState(state!!)
    }

    open fun onVisibleItemsChanged(
        firstVisibleItem: Int,
        visibleItemCount: Int
    ) {
    }

    protected open fun onFootprintUpdated(footprint: Footprint) {}

    /**
     * When offline, bookmarkFootprint is not called and the no-connection error is shown instead.
     */
    private fun saveFootprint(footprint: Footprint) {
        val context = requireContext()
        if (NetworkUtils.isConnected(context)) {
            storage.bookmarkFootprint(footprint)
        } else {
            coreUtil.showNoConnectionError()
        }
    }

    private fun deleteFootprint(footprint: Footprint) {
        if (!isFragmentActive()) return
        val context = requireContext()
        if (NetworkUtils.isConnected(context)) {
            storage.deleteFootprint(footprint)
        } else {
            coreUtil.showNoConnectionError()
        }
    }

    private fun fetchFootprintText(
        footprint: Footprint,
        callback: JsonResponseCallback
    ) {
        val context = requireContext()
        if (NetworkUtils.isConnected(context)) {
            storage.translateFootprint(footprint, callback)
        } else {
            coreUtil.showNoConnectionError()
        }
    }

    /**
     * Passes the fragment itself so the actions can reach its private helpers; a null navigator
     * makes the constructor throw through !!.
     */
    private fun createCallbacks(): BaseFootprintCallbacks {
        return FootprintActions(
            this,
            navigator,
            viewModel.footprintStates,
            isPrivateMode,
            childFragmentManager
        )
    }

    /**
     * Translation callback for footprint text fetch
     */
    private class TextLoadCallback(
        private val footprint: Footprint,
        private val fragment: FootprintListFragment<*, *>
    ) : JsonResponseCallback {
        /**
         * Marks the footprint as translated and stores its "text" field, where org.json getString
         * throws if the field is missing, then lets the subclass refresh that item.
         */
        override fun onSuccess(jsonObject: JSONObject?) {
            footprint.translate = 1
            footprint.translation = jsonObject?.getString("text")
            fragment.onFootprintUpdated(footprint)
        }

        override fun onError(error: String?) {
            // Ignore
        }
    }

    class FootprintActions(
        private val fragment: FootprintListFragment<*, *>,
        navigator: MainNavigator?,
        footprintStates: FootprintViewStateStore?,
        privateMode: Boolean,
        fragmentManager: FragmentManager?
    ) : BaseFootprintCallbacks(
        navigator!!,
        footprintStates!!,
        privateMode, fragmentManager!!
    ) {
        /**
         * Read once when the actions are built, so canShowActions does not follow later
         * connectivity changes.
         */
        private val connected: Boolean = NetworkUtils.isConnected(fragment.requireContext())

        override val canShowActions: Boolean
            get() = connected

        override fun reloadFootprints() {
            fragment.coreUtil.showNoConnectionError()
        }

        override fun loadFootprintText(footprint: Footprint) {
            fragment.fetchFootprintText(
                footprint,
                TextLoadCallback(
                    footprint, fragment
                )
            )
        }

        override fun openTrip(tripId: String, tripName: String) {
            fragment.navigator.openTripById(null, tripId, tripName)
        }

        override fun onShare(footprint: Footprint) {
            fragment.showShareDialog(footprint)
        }

        override fun onBookmark(footprint: Footprint) {
            fragment.saveFootprint(footprint)
            // saveFootprint already reports the offline case; this second check keeps the local
            // bookmarked flag unchanged when nothing was sent.
            if (!NetworkUtils.isConnected(fragment.requireContext())) return
            footprint.bookmarked = !footprint.bookmarked
            fragment.onFootprintUpdated(footprint)
        }

        override fun onDelete(footprint: Footprint) {
            fragment.deleteFootprint(footprint)
            // Called whether or not deleteFootprint reached storage.
            fragment.onFootprintUpdated(footprint)
        }
    }

    private fun showShareDialog(footprint: Footprint) {
        val sharer = ShareFootprintDialogFragment.newInstance(footprint)
        sharer.show(childFragmentManager, "share_footprint_dialog_fragment")
    }
}
