/*
 * Shows the user's news notifications in a swipe-to-refresh list and asks the server for fresh
 * news when the cached list is stale or unread news exist. loadNotifications starts a CursorLoader
 * on the activity's loader manager and may call storage.requestNews. The request reports back
 * through onNotification on success or onEvent on failure; both go through setLoadResult, which
 * stops the spinner. Each cursor the loader delivers is swapped into the adapter, and the empty
 * view is toggled to match. The flags loadSucceeded, requestInFlight and listStateRestored are
 * shared by these callbacks, and the list's scroll position is kept in ListStateViewModel across
 * view recreation.
 */
package com.zenvalio.features.notifications

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.binding.RefreshableListBinding
import app.ui.fragments.BaseFragment
import fragments.ScrollableFragment
import app.liststate.ListStateViewModel
import app.dialog.ItemPickerDialogFragment
import app.data.repository.DatabaseManager
import app.notify.NotificationHelper
import app.ui.actionbar.ActionBarHelper
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Notification
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.NewsCountStore
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.SnackbarFactory
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.showSnackbar
import com.zenvalio.features.webView.WebViewLauncher
import com.zenvalio.ui.MainActivity
import com.zenvalio.ui.view.ZenvaLioSwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Calendar

/**
 * Acts as the swipe layout's ChildScrollUpCallback, so the layout asks canScrollUp before it
 * starts a pull-to-refresh gesture.
 */
class NotificationsFragment : BaseFragment(), ScrollableFragment, ZenvaLioSwipeRefreshLayout.ChildScrollUpCallback {
    override val screenName: String = "news"
    private lateinit var binding: RefreshableListBinding
    private var noResultView: View? = null
    private var adapter: NotificationAdapter? = null
    private var snackbar: Snackbar? = null
    /**
     * Loads every row of NEWS_URI, since there is no selection, ordered by updated_on with the
     * oldest first.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor?> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor?> {
            // An existing loader under this fragment's id is returned as is, so no second
            // CursorLoader is built for the same id.
            if (id == loaderId && loaderManager.getLoader<Cursor?>(id) != null) {
                return loaderManager.getLoader<Cursor?>(id)!!
            } else {
                return CursorLoader(
                    requireContext(),
                    ZenvaLioContentProvider.NEWS_URI,
                    Notification.PROJECTION,
                    null,
                    null,
                    "news.updated_on ASC"
                )
            }
        }

        // A closed cursor is ignored. After a refresh has reported success the spinner is stopped
        // again and the flag is cleared, so later content changes that re-deliver the cursor leave
        // the spinner alone.
        override fun onLoadFinished(loader: Loader<Cursor?>, data: Cursor?) {
            if (data != null && !data.isClosed) {
                setCursorData(data)
                updateEmptyState()
                if (loadSucceeded) {
                    binding.refreshLayout.isRefreshing = false
                    loadSucceeded = false
                }
            }
        }

        // Drops the adapter's cursor when the loader resets, so the list never reads from a cursor
        // the loader has released.
        override fun onLoaderReset(loader: Loader<Cursor?>) {
            setCursorData(null)
        }
    }
    private val viewModelHolder by viewModels<ListStateViewModel>()
    /**
     * Taken once per fragment instance from SequenceCounter.next(); the same id is used by
     * initLoader in loadNotifications and by destroyLoader in onDestroyView.
     */
    private val loaderId = SequenceCounter.next()
    /**
     * Set by setLoadResult(true) and cleared by the next onLoadFinished, which then stops the
     * spinner once more.
     */
    private var loadSucceeded = false
    /**
     * True while a requestNews call has no result yet; onSwipeRefresh checks it to avoid sending a
     * second request.
     */
    private var requestInFlight = false
    /**
     * Reset in onCreateView so each new view applies the saved scroll position once.
     */
    private var listStateRestored = false
    /**
     * The loader starts before any network check, so cached rows appear even when offline; both
     * request flags are reset on every call.
     */
    private fun loadNotifications() {
        mainActivity.supportLoaderManager.initLoader(this.loaderId, null, this.loaderCallbacks)
        loadSucceeded = false
        requestInFlight = false
        if (!isDetached && NetworkUtils.isConnected(requireContext())) {
            // Defaults to 0 when no last run has been stored.
            var lastRun = PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong(
                    "com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN",
                   0)
            // A last run from before the current login counts as never run
            lastRun = if (lastRun == -1L) {
                -1
            } else if (lastRun > DatabaseManager.getInstance().getLoggedInTimestamp()) {
                // Example: with a login timestamp of 1000, a stored run at 1500 is kept, while one
                // at 900 becomes 0; a value of -1 passes through unchanged.
                lastRun
            } else {
                0
            }
            // Refresh when the last run is older than five minutes or there are unread news
            if (Calendar.getInstance().timeInMillis - lastRun > 300000
                || NewsCountStore.getNewsCount(context) > 0
            ) {
                // Connectivity is checked again just before the request is sent.
                if (NetworkUtils.isConnected(requireContext())) {
                    // The spinner is shown only when no run is recorded since login (lastRun 0); a
                    // refresh for a stored run or for -1 happens without the spinner.
                    if (lastRun == 0L) {
                        binding.refreshLayout.isRefreshing = true
                    }
                    requestInFlight = true
                    storage.requestNews()
                }
            }
        }
    }

    /**
     * The spinner stops once the request reports its result, whether it failed or succeeded.
     */
    private fun setLoadResult(result: Boolean) {
        // Success is only noted here; onLoadFinished acts on it when the next cursor arrives.
        this.loadSucceeded = result
        requestInFlight = false
        binding.refreshLayout.isRefreshing = false
    }

    private fun showNotificationMenu(notification: Notification) {
        // A picker dialog for one notification; only the item whose id is 0 has an effect, which
        // is deleting that news row.
        val itemDialog = ItemPickerDialogFragment.newInstance(null, null, 2130903046, 2130903047, 0)
        itemDialog.setListener(object : ItemPickerDialogFragment.ItemSelectedListener {
            override fun onItemSelected(index: Int, itemId: Int) {
                if (itemId == 0) {
                    storage.deleteNews(notification.newsId)
                }
            }
        })
        itemDialog.show(this.parentFragmentManager, "news_hide_menu")
    }

    private fun openMainScreen() {
        mainActivity.navigateToRootTab()
    }

    private fun openFeedScreen() {
        navigator.openFeed()
    }

    /**
     * Picks a destination from linkType. Unlisted types do nothing, and types 1, 4 and 6 also do
     * nothing when map or linkUrl is null.
     */
    private fun dispatchNotificationAction(notification: Notification) {
        when (notification.linkType) {
            1 -> notification.map?.let {
                navigator.openTripMain(notification.userInfo, it)
            }
            2 -> if (notification.userInfo != null) {
                val userInfo = notification.userInfo
                // Before the profile opens, the stored last-user-request value for this user id is
                // set to 0.
                PreferenceManager.getDefaultSharedPreferences(requireContext()).edit(
                    ).putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + userInfo!!.id, 0
                    ).apply()
                navigator.openUserProfile(userInfo)
            }
            3 -> if (notification.userInfo != null && notification.footprint != null) {
                navigator.showFootprint(notification.footprint!!, notification.userInfo, notification.attachmentId)
            } else {
                // When type 3 lacks user info or a footprint, the case is only logged and no
                // screen opens.
                FirebaseCrashlytics.getInstance().log("UserInfo Null Position 1")
            }
            4 -> notification.linkUrl?.let { WebViewLauncher(mainActivity, it).openInBrowser(coreUtil) }
            5 -> openMainScreen()
            6 -> notification.linkUrl?.let { navigator.openUrlWithTitle(it, 0, true, false, false, false) }
            7 -> navigator.openTripList()
            8 -> openFeedScreen()
            9 -> navigator.openPremiumActivity()
            10 -> {
                navigator.openPlacesTool { }
            }
            11 -> navigator.openSettings()
        }
    }

    private fun setupAdapter() {
        // A tap runs the link action and a long press opens the delete menu. The action button
        // deletes the news at once, with no confirmation.
        adapter = NotificationAdapter(object : NotificationAdapter.NotificationListener {
            override fun onNotificationClick(notification: Notification) {
                dispatchNotificationAction(notification)
            }

            override fun onNotificationLongClick(notification: Notification) {
                showNotificationMenu(notification)
            }

            override fun onActionClick(notification: Notification) {
                storage.deleteNews(notification.newsId)
            }
        })
        binding.newsList.adapter = adapter
        binding.newsList.layoutManager = LinearLayoutManager(binding.newsList.context)
        // The list is declared fixed-size, so changes to its items do not make the RecyclerView
        // re-measure itself.
        binding.newsList.setHasFixedSize(true)
    }

    private fun setupSwipeRefresh() {
        binding.refreshLayout.setColorSchemeColors(requireContext().getColor(2131099804))
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(requireContext().getColor(2131099689))
        binding.refreshLayout.setOnRefreshListener { onSwipeRefresh() }
    }

    /**
     * When offline, the spinner is stopped here because no result callback will follow. When a
     * request is already in flight, the spinner keeps running until that request reports.
     */
    private fun onSwipeRefresh() {
        if (!NetworkUtils.isConnected(requireContext())) {
            coreUtil.showNoConnectionError()
            binding.refreshLayout.isRefreshing = false
        } else if (!requestInFlight) {
            storage.requestNews()
        }
    }

    // Asks the user to enable the news notification channel while it is blocked
    private fun showChannelSnackbar() {
        // The snackbar is built and shown only while the news channel is blocked; its action opens
        // the app's notification settings.
        if (!NotificationHelper.canNotify(context, "channel_news")) {
            snackbar = SnackbarFactory.makeStyledSnackbar(
                context,
                1,
                binding.root,
                requireContext().getString(2132018192),
                -2,
                true
            )
            snackbar!!.setAction(2132018191
            ) { v -> openNotificationSettings(v) }
            snackbar?.show()
        }
        // On a later call the existing snackbar is shown again if the channel is still blocked, or
        // dismissed once it is allowed.
        if (snackbar != null) {
            if (!NotificationHelper.canNotify(context, "channel_news")) {
                if (!snackbar!!.isShown) {
                    snackbar?.show()
                }
            } else {
                snackbar?.dismiss()
            }
        }
    }

    private fun openNotificationSettings(view: View?) {
        val i: Intent = Intent()
        // The settings intent carries the package name both as the app_package/app_uid pair and as
        // the android.provider EXTRA_APP_PACKAGE extra, which different Android versions read.
        i.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        i.putExtra("app_package", requireContext().getPackageName())
        i.putExtra("app_uid", requireContext().getApplicationInfo().uid)
        i.putExtra("android.provider.extra.APP_PACKAGE", requireContext().getPackageName())
        requireContext().startActivity(i)
    }

    private fun updateEmptyState() {
        // Needs setupAdapter to have run; onCreateView calls it before starting the loader that
        // leads here.
        val hasNews = adapter!!.getItemCount() > 0
        setVisible(binding.newsList, hasNews)
        setVisible(binding.noResult, !hasNews)
    }

    override fun canScrollUp(): Boolean {
        val recyclerView = binding.newsList
        val layoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
        // Example: when item 0 is only partly visible with its top at -10 and the padding is 0,
        // the result is true and the swipe gesture is not taken. An empty list gives false.
        return if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
            if (recyclerView.childCount > 0) {
                val view = layoutManager.findViewByPosition(
                    (layoutManager.findFirstVisibleItemPosition())
                )
                (view?.top ?: 0) < recyclerView.getPaddingTop()
            } else {
                false
            }
        } else {
            true
        }
    }

    override fun hasScrolledDown(): Boolean {
        // True once the first visible row is past position 0, however little of it shows.
        return (binding.newsList.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition() > 0
    }

    override fun scrollToTop() {
        binding.newsList.scrollToPosition(0)
    }

    override fun getAppBarProvider(): ListStateViewModel {
        return viewModelHolder
    }

    /**
     * Ignores a closed cursor in the same way as onLoadFinished; a null cursor clears the adapter.
     */
    fun setCursorData(cursor: Cursor?) {
        if (cursor != null && !cursor.isClosed) {
            adapter!!.swapCursor(cursor)
            // The saved list position is reapplied after the first cursor swap of each view, so the
            // position survives view recreation.
            if (!listStateRestored && getAppBarProvider().listState?.bundle != null) {
                binding.newsList.layoutManager!!.onRestoreInstanceState(
                    getAppBarProvider().listState!!.bundle
                )
                listStateRestored = true
            }
        } else {
            adapter!!.swapCursor(null)
        }
    }

    /**
     * Any error event is treated as a failed load: the spinner stops and loadSucceeded stays
     * false. The message is shown only while the fragment is visible.
     */
    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        setLoadResult(false)
        if (isVisible) {
            coreUtil.showSnackbar(message)
        }
    }

    override fun onNotification(requestType: Int, metaData: Bundle) {
        when (requestType) {
            // Request types 150 and 241 count as a successful news load; all other types go to the
            // base class.
            150,
            241 -> {
                setLoadResult(true)
                NotificationHelper.initialize(requireContext())
            }
            else -> super.onNotification(requestType, metaData)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = RefreshableListBinding.inflate(inflater, container, false)
        // Reset before the adapter and loader are set up, so the first cursor swap for this view
        // restores the saved position.
        listStateRestored = false
        noResultView = binding.noResult
        setupSwipeRefresh()
        setupAdapter()
        // Runs after setupAdapter because the loader may deliver a cached cursor at once, and
        // setCursorData needs the adapter.
        loadNotifications()
        val appBarConfigurator = ActionBarHelper(
                mainActivity,
                binding.headerBinding.appBar)
        getAppBarProvider().mergeAppBarConfigurator(appBarConfigurator).applyConfigDefaults(title = getString(2132018317))
        return binding.getRoot()
    }

    override fun onPause() {
        super.onPause()
        // The scroll position is stored in the view model on pause, so it survives leaving and
        // returning to the screen.
        val state = binding.newsList.layoutManager!!.onSaveInstanceState() as Parcelable
        getAppBarProvider().setListState(ListStateViewModel.ListState(state))
        if (snackbar != null) {
            snackbar?.dismiss()
        }
    }

    override fun onDestroyView() {
        // The loader lives on the activity's loader manager, so it is destroyed here; otherwise it
        // could keep delivering cursors to a destroyed view.
        mainActivity.supportLoaderManager.destroyLoader(loaderId)
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // binding is lateinit and throws if it is read before onCreateView; any exception here is
        // swallowed so saving state cannot crash.
        try {
            val state = binding.newsList.layoutManager!!.onSaveInstanceState() as Parcelable
            getAppBarProvider().setListState(ListStateViewModel.ListState(state))
        } catch (ignored: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists because the snackbar is attached to binding.root.
        showChannelSnackbar()
    }
}
