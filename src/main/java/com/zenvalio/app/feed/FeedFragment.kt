/*
 * Shows the user's footprint feed in a RecyclerView. Two cursor loaders read the current user's
 * footprints from the content provider, one for rows with fp_offline 0 and one for rows with
 * fp_offline 1, and pass the results to FeedViewModel, which FeedAdapter and the empty-state views
 * read. The adapter is built once in onCreate; onCreateView then binds views, adds the app bar
 * menu with two count badges, observes view-model LiveData and registers a local receiver for
 * upload state broadcasts. Card, trip and menu callbacks lead to navigation, upload service calls
 * or a confirmation dialog. Shared preferences keep the highlighted footprint, last top footprint
 * id, offline count, hint dismissal and notification request flag between loads.
 */
package com.zenvalio.app.feed

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvalio.app.ListScrollable
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.service.FootprintUploadService
import com.zenvalio.tour.TourActivity
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.AppSettings
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.WindowStyler
import com.zenvalio.util.applyTheme
import com.zenvalio.util.hasActiveView
import com.zenvalio.util.setVisible
import com.zenvalio.util.validOrNull
import com.google.firebase.crashlytics.FirebaseCrashlytics

import base.BaseListFragment
import databinding.FeedBinding
import events.BadgeUpdateEvent
import location.LocationChecks
import session.SessionManager
import swiperefresh.SwipeRefreshHelper
import tracking.AccountSession
import viewholder.LocationStatusViewHolder
import viewholder.TripsViewHolder

import java.util.Calendar

import org.json.JSONArray

// Feed Main app window with Toolbar

class FeedFragment : BaseListFragment<FeedAdapter, FeedViewModel>(), ListScrollable {

    /**
     * Assigned in onCreateView, so every method that reads it must only run while a view exists.
     */
    private lateinit var binding: FeedBinding

    /**
     * The view model is scoped to this fragment, so the cursor, scroll state and counts it holds
     * survive view recreation. That is why setupAdapter and onCreateView can restore from it.
     */
    override val listViewModel: FeedViewModel by viewModels()

    override val viewModel: ViewModel
        get() = listViewModel

    /**
     * Footprint card taps pass through to onFootprintSelected, which may show an upload dialog.
     * Upload taps go to uploadFootprint, which checks connectivity first.
     */
    private val footprintCardListener = object : FootprintCardListener.Callbacks {
        override fun onFootprintClick(footprint: Footprint) = onFootprintSelected(footprint)
        override fun onUploadClick(footprint: Footprint) = uploadFootprint(footprint)
        override fun onShowMessage(message: String) {
            messageDisplayer.showMessage(message)
        }
    }

    private val footprintSelectionListener = object : FootprintSelectionCard.FootprintSelectionListener {
        override fun onFootprintClick(footprint: Footprint) {
            navigationService.openFootprint(footprint, null, null)
        }

        // Both the view-model value and the stored id are cleared, so the next onFootprintsLoaded
        // finds no id to restore and the card stays gone.
        override fun onDismiss(footprint: Footprint) {
            listViewModel.setHighlightedFootprint(null)
            sharedPrefsHelper.setHighlightedFootprintId(null)
        }
    }

    override val analyticsScreenID = "feed"

    override val pageSize = 320
    /**
     * Each fragment instance takes its own ids at construction, so the two loaders registered in
     * initLoaders never share an id.
     */
    private val feedLoaderId = LoaderIds.nextId()
    private val hintLoaderId = LoaderIds.nextId()

    private val tripListener = object : TripsViewHolder.Listener {
        override fun onTripClick(trip: Map) {
            navigationService.openTrip(null, trip)
        }

        // Saving the trips row's scroll state in the view model lets setupAdapter hand it back to
        // a new adapter.
        override fun onScrollStateChanged(scrollState: Parcelable) {
            listViewModel.setTripsScrollState(scrollState)
        }

        override fun onAllTripsClick() {
            navigationService.openTripList()
        }

        override fun onNewTripClick() {
            mainActivity.startNewTrip()
        }
    }

    private val menuProvider = object : MenuProvider {
        // These badges live inside the action views of the search and overflow items. They are
        // null until onCreateMenu runs, so updates that arrive earlier do nothing.
        private var unsyncedBadge: TextView? = null
        private var uploadBadge: TextView? = null

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.feed, menu)

            // search
            val searchMenuItem = menu.findItem(R.id.search)
            // The items use custom action views, so a click on the view is routed by hand to
            // onMenuItemSelected. Without this it would not reach the same handling as a plain
            // item tap.
            searchMenuItem.actionView?.setOnClickListener { onMenuItemSelected(searchMenuItem) }

            // overflow
            val overflowMenuItem = menu.findItem(R.id.overflow)
            overflowMenuItem.actionView?.setOnClickListener { onMenuItemSelected(overflowMenuItem) }
            unsyncedBadge = menu.findItem(R.id.search).actionView?.findViewById(R.id.unsynced_badge)
            // Badges start from the current LiveData values, with 0 when none is set yet, so they
            // are correct even before the observers fire.
            updateUnsyncedBadge(listViewModel.getUnsyncedCountData().value ?: 0)

            uploadBadge = menu.findItem(R.id.overflow).actionView?.findViewById(R.id.upload_badge)
            updateUploadBadge(listViewModel.getUploadCountData().value ?: 0)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean = when (menuItem.itemId) {

            R.id.search -> {
                navigationService.openSearch()
                true
            }

            R.id.overflow -> {
                navigationService.openUploads()
                // Opening uploads resets the upload count to 0, and the overflow badge then hides
                // through the observer in onCreateView.
                listViewModel.setUploadCount(0, true)
                true
            }
            else -> false
        }

        // The badge shows the count as text and is visible only for counts above zero. A count of
        // 0 or a negative count hides it.
        fun updateUnsyncedBadge(count: Int) = unsyncedBadge?.apply {
            text = count.toString()
            setVisible(count > 0)
        }

        fun updateUploadBadge(count: Int) = uploadBadge?.apply {
            text = count.toString()
            setVisible(count > 0)
        }
    }

    /**
     * Runs from onCreate, not onCreateView, so one adapter serves every view this fragment
     * creates. If the view model already holds a cursor, it goes straight into the new adapter.
     */
    private fun setupAdapter() {
        listAdapter = FeedAdapter(
            getAdapterContext(), footprintCardListener, footprintSelectionListener, tripListener,
            ::syncAllFootprints, ::dismissFeedHint, listViewModel.getTripsScrollState()
        )
        // Stable ids let the RecyclerView match items across cursor swaps and notifyDataSetChanged
        // calls.
        listAdapter.setHasStableIds(true)

        listViewModel.getCursor()?.let {
            listAdapter.swapCursor(it)
        }
    }

    /**
     * Stored so the hint stays dismissed after restarts. The offline loader also calls this as
     * soon as any offline footprint exists.
     */
    private fun dismissFeedHint() {
        // Don't show the feed hint again
        sharedPrefsHelper.setFeedHintDismissed(true)
        listViewModel.setShowFeedHint(false)
    }

    override fun getRecyclerView(): RecyclerView {
        return binding.recyclerView
    }

    /**
     * Result is true only when the layout manager's value is above zero.
     */
    override fun canScrollUp(): Boolean {
        val layoutManager = binding.recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItem = layoutManager.m2()
        return firstVisibleItem > 0
    }

    /**
     * Tries the YouTube app URI first. If no activity can handle it, the same video opens through
     * an http URL.
     */
    private fun openYoutube() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "vnd.youtube:" +
                            "2O4TWk00YuI"
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "http://www.youtube.com/watch?v=" +
                            "2O4TWk00YuI"
                    )
                )
            )
        }
    }

    private fun openTour() {
        context?.startActivity(Intent(context, TourActivity::class.java))
    }

    /**
     * Skips updates that arrive with no view. Otherwise it passes the status and current location
     * status to the adapter and re-checks the empty state, using an empty list when no offline
     * footprints are set.
     */
    private fun onFeedStatusChanged(status: FeedViewModel.FeedStatus?) {
        if (!hasActiveView()) return
        listAdapter.setFeedStatus(status!!, listViewModel.getLocationStatus())
        updateEmptyState(listViewModel.getOfflineFootprints().value ?: listOf())
    }

    /**
     * The empty state is recomputed before the adapter gets the new offline list.
     */
    private fun onFootprintsChanged(list: List<Footprint>) {
        if (!hasActiveView()) return
        updateEmptyState(list)
        listAdapter.setOfflineFootprints(list)
    }

    private fun onOfflineCountChanged(count: Int) {
        menuProvider.updateUploadBadge(count)
    }

    private fun onOnlineCountChanged(count: Int) {
        menuProvider.updateUnsyncedBadge(count)
    }

    private fun openMap() {
        mainActivity.showMap()
    }

    private fun openSearch() {
        mainActivity.showSearch()
    }

    /**
     * Acts only once the feed status reports loaded, so a feed that is still loading never shows
     * the empty layout. The empty content shows only when both the offline list and the feed item
     * count are zero; otherwise the list is shown.
     */
    private fun updateEmptyState(list: List<Footprint>) {
        listViewModel.getFeedStatus().value?.takeIf { it.isLoaded() }?.let {
            val emptyState = list.isEmpty() && listViewModel.getFeedItemCount() == 0
            binding.emptyFeedContent.setVisible(emptyState)
            binding.recyclerView.setVisible(!emptyState)
        }
    }

    /**
     * A refresh here only scrolls toward the top. It does not reload data, because the loaders
     * deliver new cursors on their own.
     */
    override fun refresh() {
        scrollToFirstPage(false)
    }

    /**
     * Handles each new cursor from the feed loader, and also the view model's cursor when a view
     * is recreated. The cursor is handed over before validation, and a null, invalid or empty
     * cursor only stops the refresh indicators.
     */
    private fun onFootprintsLoaded(data: Cursor?) {
        if (!hasActiveView()) return

        listViewModel.setFeedLoaded(true)

        changeCursor(data)

        data.validOrNull() ?: run {
            setRefreshing(false)
            swipeRefreshHelper?.setRefreshing(false)
            return
        }
        val cursor = data!!

        if (!cursor.moveToFirst() || cursor.count == 0) {
            setRefreshing(false)
            swipeRefreshHelper?.setRefreshing(false)
            return
        }

        // Highlighted footprint
        cursor.moveToFirst()
        // The footprint on the first row is the newest top item.
        val footprint = Footprint(cursor)
        var currentSelectionId = sharedPrefsHelper.getHighlightedFootprintId()
        // A stored highlight that equals the top footprint is dropped. For example, stored id 7
        // with top id 7 clears the highlight, while stored id 7 with top id 9 keeps footprint 7
        // highlighted.
        if (currentSelectionId == footprint.id) {
            currentSelectionId = null
        }
        listViewModel.setHighlightedFootprint(SessionManager.getInstance().findFootprint(currentSelectionId))
        sharedPrefsHelper.setHighlightedFootprintId(currentSelectionId)

        // Scroll to first page when a new footprint is on top
        if (isForeground()) {
            swipeRefreshHelper?.setRefreshing(false)
            setRefreshing(false)
            if (cursor.count > 1) {
                // With more than one row, a top id that differs from the last stored one scrolls
                // toward the top. For example, stored 10 and top 12 calls refresh and then stores
                // 12. With no stored id, it only stores the id.
                sharedPrefsHelper.getLastFeedFootprintId()?.let { if (it != footprint.id) refresh() }
                sharedPrefsHelper.setLastFeedFootprintId(footprint.id)
            }
        }

        // Turn off loading if end of feed is visible
        if (cursor.count <= 5) {
            // A cursor of five rows or fewer is taken to be the end of the feed, so paging stops.
            listViewModel.setLoadingMore(false)
            listViewModel.setHasMorePages(false)
        }

        // Current trips are kept as a JSON array string in the default preferences. Each element
        // becomes one Map, and the view model is updated only when the key exists.
        val currentTripsJson = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("com.zenvalio.view.FeedView.SHARED_PREF_CURRENT_TRIPS_JSON", null)
        if (currentTripsJson != null) {
            val jsonArray = JSONArray(currentTripsJson)
            val trips = mutableListOf<Map>()
            for (i in 0 until jsonArray.length()) {
                trips.add(Map(jsonArray.getJSONObject(i)))
            }
            listViewModel.setCurrentTrips(trips)
        }
    }

    /**
     * Network sync events go to the adapter's listener while sync is enabled and are detached
     * again by disableNetworkSync.
     */
    override fun enableNetworkSync() {
        networkManager.setSyncListener(listAdapter.getSyncListener())
    }

    override fun disableNetworkSync() {
        networkManager.setSyncListener(null)
    }

    /**
     * Runs only on Android 13 and later, where notifications need a runtime permission. The stored
     * flag is set before launching, so the prompt is shown at most once per install even if the
     * user never answers.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (!sharedPrefsHelper.wasNotificationPermissionRequested()) {
                    sharedPrefsHelper.setNotificationPermissionRequested(true)
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }

    /**
     * Created as a field initializer so registration happens during construction, which the
     * Activity Result API requires. The result is ignored.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
    }

    private fun scrollToTop(b: FeedBinding) {
        b.recyclerView.D1(0)
    }

    // Scroll to first page if within range
    fun scrollToFirstPage(immediately: Boolean) {

        val b = binding

        if (immediately) {
            b.recyclerView.u1(0)
        } else {

            val layoutManager = b.recyclerView.layoutManager as LinearLayoutManager

            // The first jump happens only when the layout manager's value is past the adapter's
            // header count.
            if (layoutManager.m2() > listAdapter.getHeaderCount()) {
                b.recyclerView.u1(listAdapter.getHeaderCount() + 1)
            }

            listAdapter.setFirstItemVisible(b.recyclerView.e0(0) != null)

            b.recyclerView.post {
                scrollToTop(b)
            }
        }
    }

    /**
     * Refreshes when a sync finished after the last request, or when more than 30000 ms have
     * passed since it. For example, lastRequest 100000 at time 125000 refreshes only if the last
     * sync time is above 100000. A missing value of 0 refreshes once 30 seconds of epoch time have
     * passed, which is always.
     */
    override fun needsRefresh(): Boolean {
        val lastRequest = PreferenceManager.getDefaultSharedPreferences(requireContext()).getLong(
            "com.zenvalio.view.FeedView.SHARED_PREF_LAST_REQUEST", 0
        )
        return lastRequest < SessionManager.getInstance().getLastSyncTime() ||
            (Calendar.getInstance().timeInMillis > lastRequest + 30000)
    }

    override fun initLoaders() {

        // Load footprints
        LoaderManager.getInstance(this).d(feedLoaderId, null, object : LoaderManager.LoaderCallbacks<Cursor> {

            override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {

                val uri = Uri.parse(
                    ZenvaLioContentProvider.FOOTPRINTS_URI.toString() + "/" + SessionManager.getInstance().getUserId()
                )
                // Non-offline rows are sorted by fp_in_feed ascending. They share the same
                // user-specific URI as the offline loader.
                return CursorLoader(requireContext(), uri, Footprint.PROJECTION, "fp_offline = ?", arrayOf("0"), "fp_in_feed ASC")
            }

            override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
                onFootprintsLoaded(cursor)
            }

            // Drops the old cursor so the adapter stops reading a cursor the loader is about to
            // close.
            override fun onLoaderReset(loader: Loader<Cursor>) {
                if (!hasActiveView()) return
                changeCursor(null)
            }
        })

        // Load offline footprints
        LoaderManager.getInstance(this).d(hintLoaderId, null, object : LoaderManager.LoaderCallbacks<Cursor> {

            override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {

                val uri = Uri.parse(
                    ZenvaLioContentProvider.FOOTPRINTS_URI.toString() + "/" + SessionManager.getInstance().getUserId()
                )
                // Offline rows are sorted oldest first by fp_date_utc.
                return CursorLoader(requireContext(), uri, Footprint.PROJECTION, "fp_offline = ?", arrayOf("1"), "fp_date_utc ASC")
            }

            override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
                if (!hasActiveView()) return

                // A null, closed or empty cursor yields an empty list rather than leaving the
                // previous offline footprints in place.
                if (cursor == null || cursor.isClosed || cursor.count == 0) {
                    listViewModel.setOfflineFootprints(listOf())
                    return
                }

                // Any offline footprint permanently dismisses the feed hint.
                dismissFeedHint()

                cursor.moveToFirst()
                val list = mutableListOf<Footprint>()

                do {
                    list.add(Footprint(cursor))
                } while (cursor.moveToNext())

                listViewModel.setOfflineFootprints(list)

                // Jumps to the top only when the offline count grew since the last load. For
                // example, stored 2 and now 3 scrolls, while stored 3 and now 3 does not. The new
                // count is stored either way.
                if (list.size > sharedPrefsHelper.getOfflineFootprintCount()) {
                    scrollToFirstPage(true)
                }
                sharedPrefsHelper.setOfflineFootprintCount(list.size)
            }

            override fun onLoaderReset(loader: Loader<Cursor>) {
                if (!hasActiveView()) return
                listViewModel.setOfflineFootprints(listOf())
            }
        })
    }

    // Badge updated
    fun onEventMainThread(event: BadgeUpdateEvent) {
        // Both counts are reread from AppSettings. The LiveData observers set up in onCreateView
        // then update the badges.
        if (!hasActiveView()) return
        listViewModel.updateUnsyncedCount(AppSettings.getUnsyncedCount(requireContext()))
        listViewModel.updateUploadCount(AppSettings.getUploadCount(requireContext()))
    }

    /**
     * Shows the offline message instead of starting the upload when there is no connection.
     */
    fun uploadFootprint(footprint: Footprint) {
        if (ConnectivityUtils.isConnected(requireContext())) {
            FootprintUploadService.uploadFootprint(mainActivity.applicationContext, footprint)
        } else {
            messageDisplayer.showOfflineMessage()
        }
    }

    /**
     * Registered in onCreateView and unregistered in onDestroy. States 2 and 3 redraw the list.
     * State 2 also shows the broadcast error text, or a default string when the extra is missing.
     * State 1 shows a confirmation naming the footprint, if one is attached, and ends loading.
     */
    private val uploadStateReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {

            val action = intent.action
            val bundle = intent.extras

            if (action == "com.zenvalio.service.BROADCAST_UPLOAD_STATE") {

                val state = bundle!!.getInt("com.zenvalio.service.EXTRA_UPLOAD_STATE")

                // Refresh data
                if (state == 2 || state == 3) {
                    listAdapter.notifyDataSetChanged()
                }

                // Show feedback
                if (state == 2) {
                    val errorMessage = bundle.getString(
                        "com.zenvalio.service.EXTRA_UPLOAD_ERROR_MESSAGE",
                        getString(R.string.message_upload_error)
                    )
                    messageDisplayer.showMessage(errorMessage)
                }

                if (state == 1) {
                    val confirmFootprint = bundle.getParcelable<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT")
                    confirmFootprint?.let {
                        messageDisplayer.showMessage(getString(R.string.prompt_upload_confirm_location, it.name))
                    }
                    setLoading(false)
                }
            }
        }
    }

    /**
     * Footprints whose sync status is neither 0 nor 4 get an upload prompt; the rest open their
     * details.
     */
    private fun onFootprintSelected(selected: Footprint) {

        val syncStatus = selected.syncStatus
        if (syncStatus != 0 && syncStatus != 4) {

            val alert = AlertDialog.Builder(requireContext()).g(requireContext().getString(R.string.message_upload_notification)).setPositiveButton(
                R.string.action_upload
            ) { di, _ -> confirmUpload(selected, di) }.setNegativeButton(R.string.action_no_thanks) { dialog, _ ->
                dismissDialog(dialog)
            }.create()

            alert.applyTheme(requireContext())
            alert.show()

        } else {
            navigationService.openFootprintDetails(selected)
        }
    }

    // Upload footprint
    private fun confirmUpload(selected: Footprint, di: DialogInterface) {
        di.dismiss()
        // Sets the sync status to 0 before starting the service. After this, a later tap on the
        // same footprint opens details instead of the prompt.
        SessionManager.getInstance().updateSyncStatus(selected, 0, null)
        FootprintUploadService.start(requireContext())
    }

    private fun dismissDialog(di: DialogInterface) {
        di.dismiss()
    }

    // Upload all footprints
    private fun syncAllFootprints() {
        // Sends a copy of the current offline list, so later changes to the view-model list do not
        // affect the request. Nothing is sent when the list is null.
        if (ConnectivityUtils.isConnected(requireContext())) {
            val currentList = listViewModel.getOfflineFootprints().value
            currentList?.let {
                FootprintUploadService.uploadFootprints(mainActivity.applicationContext, ArrayList(it.toList()))
            }
        } else {
            messageDisplayer.showOfflineMessage()
        }
    }

    private fun updateLocationStatus() {

        val s = AccountSession.getInstance()
        val session = s

        // Branches are checked in order. With tracking on, a disabled location service or denied
        // permission gives DISABLED before position is considered. A null current position gives
        // TRACKING, and a known position gives WAITING. With tracking off, the status is OFF.
        val status = when {
            session.isTrackingEnabled() && (LocationChecks.isLocationDisabled(context) || LocationChecks.isPermissionDenied(context)) ->
                LocationStatusViewHolder.LocationStatus.DISABLED
            session.isTrackingEnabled() && session.getCurrentPosition() == null -> LocationStatusViewHolder.LocationStatus.TRACKING
            session.isTrackingEnabled() -> LocationStatusViewHolder.LocationStatus.WAITING
            else -> LocationStatusViewHolder.LocationStatus.OFF
        }

        listViewModel.setLocationStatus(status)
    }

    // ---
    // Fragment lifecycle
    // ---

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val b = FeedBinding.inflate(inflater, container, false).also {
            binding = it
        }

        listViewModel.configureAppBar(AppBarConfigurator(mainActivity, binding.appBar.appBarLayout)).also {
            it.configure(showTitle = true, showMenu = true)
            it.addMenuProvider(menuProvider, viewLifecycleOwner)
        }

        // Assigned before the cursor replay below, because onFootprintsLoaded stops this helper's
        // refresh indicator.
        swipeRefreshHelper = SwipeRefreshHelper(b.swipeRefreshLayout)

        // The loaded flag is reset for each new view; a cached cursor then sets it again through
        // onFootprintsLoaded.
        listViewModel.setFeedLoaded(false)
        listViewModel.setShowFeedHint(!sharedPrefsHelper.isFeedHintDismissed())

        listViewModel.getCursor()?.let {
            onFootprintsLoaded(it)
        }

        listViewModel.getFeedStatus().observe(viewLifecycleOwner) {
            onFeedStatusChanged(it)
        }
        listViewModel.getOfflineFootprints().observe(viewLifecycleOwner) {
            onFootprintsChanged(it)
        }
        // Only the unsynced count is seeded here; onResume seeds both counts.
        listViewModel.updateUnsyncedCount(AppSettings.getUnsyncedCount(requireContext()))
        listViewModel.getUploadCountData().observe(viewLifecycleOwner) {
            onOfflineCountChanged(it)
        }
        listViewModel.getUnsyncedCountData().observe(viewLifecycleOwner) {
            onOnlineCountChanged(it)
        }

        b.mapButton.setOnClickListener { openMap() }
        b.searchButton.setOnClickListener { openSearch() }
        b.videoButton.setOnClickListener { openYoutube() }
        b.tourButton.setOnClickListener { openTour() }

        // Upload state
        try {
            val filter = IntentFilter()
            filter.addAction("com.zenvalio.service.BROADCAST_UPLOAD_STATE")
            filter.priority = 2
            // Unregistering first keeps a single registration when the view is recreated while the
            // fragment itself lives on. Failures are reported to Crashlytics rather than breaking
            // view creation.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(uploadStateReceiver)
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(uploadStateReceiver, filter)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        requestNotificationPermission()

        return b.root
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Exceptions here are ignored, so teardown continues even if the context is gone.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(uploadStateReceiver)
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        ba.c_2.b().p(this)
    }

    override fun onResume() {
        super.onResume()
        ba.c_2.b().n(this)
        // Rechecked on every resume, since location settings or permissions may change while the
        // app is in the background.
        updateLocationStatus()
        WindowStyler.applyStyle(requireContext(), requireActivity())

        // The menu provider is added again on each resume because onStop removes it.
        listViewModel.getAppBarConfigurator()?.addMenuProvider(menuProvider, viewLifecycleOwner)
        listViewModel.updateUnsyncedCount(AppSettings.getUnsyncedCount(requireContext()))
        listViewModel.updateUploadCount(AppSettings.getUploadCount(requireContext()))
    }

    override fun onStop() {
        super.onStop()
        listViewModel.getAppBarConfigurator()?.removeMenuProvider(menuProvider)
    }

    companion object
}
