/*
 * Shows the stored news notifications in a swipe-to-refresh list and keeps them current by asking
 * the network manager to fetch news. A CursorLoader queries the content provider, and each cursor
 * it delivers is swapped into the adapter, which then decides whether the list or the empty view
 * is shown. Fetch results come back through onRequestSuccess and onRequestError, which stop the
 * spinner and update the shared loaded and refreshPending flags that the loader and refresh
 * callbacks read. onCreateView must build the adapter before the loader starts, because the cursor
 * callbacks dereference it. The list scroll position is saved into the view model on pause and on
 * save, and it is put back after the first cursor swap of each new view.
 */
package com.zenvalio.app.notifications

import session.SessionManager
import dialogs.OptionsDialog
import features.FeatureFlags
import databinding.NotificationsBinding

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.core.app.p_2
import androidx.fragment.app.viewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager

import com.zenvalio.app.BaseFragment
import com.zenvalio.app.ListScrollable
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Notification
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.AppSettings
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.SnackbarHelper
import com.zenvalio.util.ViewUtils
import com.zenvalio.view.ListStateViewModel
import com.zenvalio.widget.ZenvaLioSwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar

import f.h_2

import java.util.Calendar

class NotificationsFragment :
    BaseFragment(),
    ListScrollable,
    ZenvaLioSwipeRefreshLayout.OnRefreshListener {
    private lateinit var binding: NotificationsBinding
    private var emptyView: View? = null
    private var adapter: NotificationsAdapter? = null
    private var snackbar: Snackbar? = null
    /**
     * Set to true only by a successful fetch through onLoadResult, and cleared by the next
     * onLoadFinished or by loadNotifications.
     */
    private var loaded = false
    /**
     * True while a fetch started by loadNotifications is outstanding, so that pull-to-refresh does
     * not issue a second fetch; onLoadResult clears it.
     */
    private var refreshPending = false
    /**
     * Reset in onCreateView so that the saved list state is applied at most once per view.
     */
    private var listStateRestored = false
    private val screenName = "news"
    /**
     * Each fragment instance takes its own id, which it uses for initLoader, the reuse check and
     * destroyLoader.
     */
    private val loaderID = LoaderIds.nextId()
    /**
     * 5 * 60 * 1000 = 300000 ms, so a fetch is due once the last run is more than five minutes
     * old.
     */
    private val refreshInterval = 5 * 60 * 1000L

    override val viewModel: ListStateViewModel by viewModels()
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // If a loader is already registered under this id, it is returned instead of building
            // a new query.
            if (id == loaderID && loaderManager.getLoader<Cursor>(id) != null) {
                return loaderManager.getLoader<Cursor>(id)!!
            }
            // Queries every news row with no selection, ordered by updated_on ascending, so the
            // oldest item comes first.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.NEWS_URI,
                Notification.PROJECTION,
                null,
                null,
                "news.updated_on ASC",
            )
        }

        override fun onLoadFinished(
            loader: Loader<Cursor>,
            data: Cursor?,
        ) {
            // A null or closed cursor is ignored, and the adapter keeps the data it already has.
            if (data != null && !data.isClosed) {
                updateCursor(data)
                updateEmptyState()
                // loaded is true only after onLoadResult(true), which has already stopped the
                // spinner; the flag is cleared here.
                if (loaded) {
                    binding.refreshLayout.isRefreshing = false
                    loaded = false
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            // Swapping in null makes the adapter drop its reference to the cursor that the loader
            // is releasing.
            updateCursor(null)
        }
    }

    private fun updateEmptyState() {
        // Exactly one of the two views is visible: zero items shows noResult and hides the list.
        ViewUtils.setVisible(binding.newsList, adapter!!.itemCount > 0)
        ViewUtils.setVisible(binding.noResult, adapter!!.itemCount == 0)
    }

    private fun loadNotifications() {
        // initLoader reuses a loader already registered under loaderID on the activity's manager,
        // or otherwise creates one through onCreateLoader; onDestroyView destroys it again.
        mainActivity.supportLoaderManager.initLoader(loaderID, null, loaderCallbacks)
        loaded = false
        refreshPending = false

        if (!isDetached) {
            if (ConnectivityUtils.isOnline(requireContext())) {
                val sharePrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
                // A missing preference reads as 0, which is treated as never run.
                var lastRun = sharePrefs.getLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", 0)
                // A last run at or before the login timestamp counts as never run. For example,
                // login at 1000 and lastRun 900 gives 0. A stored value of -1 is exempt from this
                // reset.
                if (lastRun != -1L && lastRun <= SessionManager.getInstance().getLoginTimestamp()) {
                    lastRun = 0L
                }
                // Example: with now = 1,000,000 and lastRun = 600,000, the difference is 400,000,
                // which is above 300,000, so a fetch starts. A lastRun of 0 always passes, and a
                // badge count above zero forces a fetch regardless of age.
                if (Calendar.getInstance().timeInMillis - lastRun > refreshInterval ||
                    AppSettings.getBadgeCount(context) > 0
                ) {
                    if (ConnectivityUtils.isOnline(requireContext())) {
                        // The spinner is shown up front only when no earlier run counts; otherwise
                        // the fetch happens without a visible spinner.
                        if (lastRun == 0L) {
                            binding.refreshLayout.isRefreshing = true
                        }
                        refreshPending = true
                        networkManager.fetchNews()
                    }
                }
            }
        }
    }

    /**
     * The spinner stops once the request reports its result, whether it failed or succeeded.
     */
    private fun onLoadResult(result: Boolean) {
        // Both outcomes clear refreshPending, so pull-to-refresh can fetch again even after an
        // error.
        loaded = result
        refreshPending = false
        binding.refreshLayout.isRefreshing = false
    }

    private fun showHideMenu(newsItem: Notification) {
        // The dialog is built from the icon and item arrays. Only option index 0 acts, deleting
        // the item through the network manager; any other index does nothing.
        val dialog = OptionsDialog.newInstance(
            null,
            null,
            R.array.news_hide_icons,
            R.array.news_hide_items,
            0,
        )
        dialog.setOnOptionSelectedListener { _, which ->
            when (which) {
                0 -> networkManager.deleteNews(newsItem.getNewsId())
            }
        }
        // The cast assumes the context is an Activity, and the dialog is shown on that activity's
        // framework fragment manager.
        val ctx = context as Activity?
        dialog.show(ctx!!.fragmentManager, "news_hide_menu")
    }

    private fun openHome() {
        mainActivity.openHome()
    }

    private fun openMainMenu() {
        mainActivity.navigateToTracker()
    }

    private fun ignoreResult(
        @Suppress("UNUSED_PARAMETER") result: ActivityResult,
    ) {
    }

    /**
     * The launcher is registered as a field so that it exists before the fragment starts. Only
     * link type 10 uses it, and its result is discarded.
     */
    private val activityLauncher = registerForActivityResult(h_2()) { result: ActivityResult ->
        ignoreResult(result)
    }

    /**
     * Dispatches on the link type. Types that need extra data skip navigation when that data is
     * null, type 3 logs to Crashlytics instead of navigating, and any unknown type does nothing.
     */
    private fun openLink(notification: Notification) {
        when (notification.getLinkType()) {
            1 -> {
                if (notification.getLinkMap() != null) {
                    navigationService.showMap(notification.getLinkUserInfo(), notification.getLinkMap()!!)
                }
            }

            2 -> {
                val mProfileInd = notification.getLinkUserInfo()
                if (mProfileInd != null) {
                    val sharePrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext())
                    // Before the profile opens, the stored last-request time for this user id is
                    // reset to 0.
                    sharePrefs.edit()
                        .putLong(
                            "com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." +
                                mProfileInd.userId,
                            0,
                        )
                        .apply()

                    navigationService.showProfile(notification.getLinkUserInfo()!!)
                }
            }

            3 -> {
                val mAttachInd = notification.getLinkUserInfo()
                val mAttachpf = notification.getLinkFootprint()
                if (mAttachInd == null || mAttachpf == null) {
                    val crashlytics =
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance()
                    crashlytics.log("UserInfo Null Position 1")
                } else {
                    navigationService.showFootprint(mAttachpf, mAttachInd, notification.getLinkAttachmentId())
                }
            }

            4 -> {
                val uri = notification.getLinkUrl()
                uri?.let {
                    launcherService.openUrl(it, false)
                }
            }

            5 -> openHome()

            6 -> {
                val linkUrl = notification.getLinkUrl()
                if (linkUrl != null) {
                    navigationService.showWebPage(linkUrl, 0, true, false, false, false)
                }
            }

            7 -> navigationService.showEditProfile()

            8 -> openMainMenu()

            9 -> navigationService.showPenguinOrder()

            10 ->
                navigationService.showGeofenceSettings(activityLauncher)

            11 -> navigationService.showPenguinPlus()

            else -> {
            }
        }
    }

    private fun setupList() {
        // The adapter callbacks work as follows: dismiss deletes the item right away, hide opens
        // the confirmation menu, and open follows the item's link.
        adapter =
            NotificationsAdapter(
                object : NotificationsAdapter.Listener {
                    override fun onNotificationDismiss(newsItem: Notification) {
                        networkManager.deleteNews(
                            newsItem.getNewsId(),
                        )
                    }

                    override fun onNotificationHide(newsItem: Notification) {
                        showHideMenu(newsItem)
                    }

                    override fun onNotificationOpen(newsItem: Notification) {
                        openLink(newsItem)
                    }
                },
            )
        binding.newsList.let {
            it.adapter = this.adapter
            it.layoutManager = LinearLayoutManager(it.context)
            it.setHasFixedSize(true)
        }
    }

    private fun setupRefresh() {
        binding.refreshLayout.setColorSchemeColors(
            requireContext().getColor(R.color.primary0),
        )
        binding.refreshLayout.setProgressBackgroundColorSchemeColor(requireContext().getColor(R.color.neutral7))
        // The pull-to-refresh spinner keeps spinning until onLoadResult stops it, including when
        // the gesture was skipped because refreshPending was already true.
        binding.refreshLayout.setOnRefreshListener {
            if (ConnectivityUtils.isOnline(requireContext())) {
                if (!refreshPending) {
                    networkManager.fetchNews()
                }
            } else {
                // When offline, no fetch is made, so the spinner has to be stopped here or it
                // would keep spinning.
                messageDisplayer.showNoConnection()
                binding.refreshLayout.isRefreshing = false
            }
        }
    }

    private fun showPermissionSnackbar() {
        // While the news channel is disabled, a new indefinite snackbar is created whose action
        // opens the system notification settings.
        if (!FeatureFlags.isChannelEnabled(context, "channel_news")) {
            snackbar =
                SnackbarHelper.createSnackbar(
                    context,
                    1,
                    binding.getRoot(),
                    requireContext().getString(R.string.permission_notifications_denied),
                    Snackbar.LENGTH_INDEFINITE,
                    true,
                )
            snackbar!!.apply {
                setAction(R.string.app_settings) { v -> openNotificationSettings(v) }
                show()
            }
        }
        // The snackbar field outlives the view. This block therefore also acts on a snackbar from
        // an earlier call, dismissing it once the channel is enabled again.
        this.snackbar?.apply {
            if (!FeatureFlags.isChannelEnabled(this@NotificationsFragment.context, "channel_news")) {
                if (!L()) {
                    show()
                }
            } else {
                dismiss()
            }
        }
    }

    private fun openNotificationSettings(
        @Suppress("UNUSED_PARAMETER") v: View,
    ) {
        // The app package is sent under the keys app_package and
        // android.provider.extra.APP_PACKAGE, and the uid under app_uid; NEW_TASK is set on the
        // intent.
        val intent = Intent()
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("app_package", requireContext().packageName)
        intent.putExtra("app_uid", requireContext().applicationInfo.uid)
        intent.putExtra("android.provider.extra.APP_PACKAGE", requireContext().packageName)
        requireContext().startActivity(intent)
    }

    fun updateCursor(data: Cursor?) {
        if (data != null && !data.isClosed) {
            // When the adapter swaps cursors, it takes the new one and the list redraws from it.
            adapter!!.swapCursor(data)
            // The saved scroll state is reapplied after the first cursor swap of each view so a
            // reload keeps the list position.
            if (!listStateRestored && viewModel.bundle?.listState != null) {
                binding.newsList.layoutManager!!.onRestoreInstanceState(viewModel.bundle!!.listState)
                listStateRestored = true
            }
        } else adapter!!.swapCursor(null)
    }

    override val analyticsScreenID: String
        get() = screenName

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Order matters here: setupList must run before loadNotifications, because a loader that
        // already holds data can call updateCursor, which needs the adapter.
        binding = NotificationsBinding.inflate(inflater, container, false)
        listStateRestored = false
        emptyView = binding.noResult
        setupRefresh()
        setupList()
        loadNotifications()
        val appBar = binding.toolbar
        viewModel.bindAppBar(
            AppBarConfigurator(mainActivity, appBar.appBarLayout),
        )
            .configure(
                title = getString(R.string.news),
                menuProvider = null,
            )
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The scroll state goes into the view model so that it survives the view being destroyed
        // and is reapplied by updateCursor.
        viewModel.setListState(
            ListStateViewModel.ListStateBundle(binding.newsList.layoutManager!!.onSaveInstanceState() as Parcelable),
        )
        // The indefinite snackbar is hidden on pause, and onViewCreated shows it again when a new
        // view is created.
        snackbar?.dismiss()
    }

    override fun onDestroyView() {
        // The loader is destroyed before the view goes away, so that its callbacks stop touching
        // the binding and adapter of this view.
        mainActivity.supportLoaderManager.destroyLoader(loaderID)
        super.onDestroyView()
    }

    override fun onRequestError(
        requestType: Int,
        metaData: Bundle,
        message: String,
    ) {
        // An error leaves loaded false, so the next onLoadFinished does not touch the spinner.
        onLoadResult(false)

        if (isVisible) {
            messageDisplayer.showMessage(message)
        }
    }

    override fun onRequestSuccess(
        requestType: Int,
        metaData: Bundle,
    ) {
        // Request types 150 and 241 are handled as news loads; every other type is passed to the
        // base class.
        when (requestType) {
            150,
            241,
            -> {
                onLoadResult(true)
                p_2.e(requireContext()).d()
            }

            else -> super.onRequestSuccess(requestType, metaData)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Any exception while reading the layout manager state is swallowed, because this can run
        // after the view is gone.
        try {
            viewModel.setListState(
                ListStateViewModel.ListStateBundle(binding.newsList.layoutManager!!.onSaveInstanceState() as Parcelable),
            )
        } catch (nullReference: Exception) {
            // Saving the list state is best effort.
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The snackbar attaches to the binding root, so it can only be created once the view
        // exists.
        showPermissionSnackbar()
    }

    override fun canScrollUp() = (binding.newsList.layoutManager as LinearLayoutManager).m2() > 0

    override fun hasItemsBelow(): Boolean {
        val manager = binding.newsList.layoutManager as LinearLayoutManager
        // If i2() is above 0 the result is true. Otherwise, when there are children, the view that
        // S returns for position m2() decides. For example, a top of -20 against a padding of 8
        // gives true. A null view counts as top 0, so it gives true only when paddingTop is
        // positive.
        return if (manager.i2() > 0)
            true
        else if (binding.newsList.childCount > 0) {
            val child = manager.S(manager.m2())
            (child?.top ?: 0) < binding.newsList.paddingTop
        } else {
            false
        }
    }

    override fun scrollToTop() {
        binding.newsList.u1(0)
    }
}
