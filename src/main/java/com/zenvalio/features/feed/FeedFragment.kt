/*
 * Shows the logged-in user's footprint feed in a RecyclerView by running two cursor loaders over
 * the same content-provider URI. Rows with fp_offline 0 reach onInitialCursor and are swapped into
 * the adapter as its cursor, while rows with fp_offline 1 become a Footprint list pushed into
 * FeedViewModel. LiveData observers set up in onCreateView feed view state, that list and the
 * draft and upload counts into the adapter, the empty-state frame and the app-bar badges.
 * Refreshes go through storage.requestFeed and end when the next cursor arrives or an upload
 * broadcast reports state 1, both of which clear isRequestInFlight. Lifecycle callbacks pair up
 * registrations: the upload receiver runs from onCreateView to onDestroy, EventBus from onResume
 * to onPause, and the menu provider from resume to stop.
 */
package com.zenvalio.features.feed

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

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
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

import appbar.AppBarConfigurator

import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.service.FootprintUploadService
import com.zenvalio.core.util.LocationUtil
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.NewsCountStore
import com.zenvalio.core.util.ReviewPrompt
import com.zenvalio.core.util.SequenceCounter
import com.zenvalio.core.util.setupPositiveButton
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.nullIfClosed
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.view.SwipeRefreshHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics

import app.data.repository.DatabaseManager

import app.ui.binding.PenguinListBinding

import de.greenrobot.event.EventBus

import events.NotificationCountEvent

import app.footprint.ui.FootprintListFragment

import com.zenvalio.ui.ScrollsToTop

import app.travel.TravelTracker

import app.trips.ui.CurrentTripsViewHolder
import app.trips.ui.TrackerButtonViewHolder.TrackerButtonState

import java.util.ArrayList
import java.util.Calendar

import org.json.JSONArray

class FeedFragment : FootprintListFragment<FootprintAdapter, FeedViewModel>(), ScrollsToTop {
    /**
     * Assigned in onCreateView, so anything that reads it (scrolling, empty state, isAtTop) must
     * run after the view exists.
     */
    private lateinit var binding: PenguinListBinding

    /**
     * Handlers for footprint rows: opening routes through showFootprintActions, which picks detail
     * view or confirm dialog by sync status, and retry re-uploads the single footprint.
     */
    private val footprintCallbacks = object : FootprintViewHolder.Callbacks {
        override fun onOpen(footprint: Footprint) {
            showFootprintActions(footprint)
        }

        override fun onRetry(footprint: Footprint) {
            uploadFootprint(footprint)
        }

        override fun onErrorShown(message: String) {
            coreUtil.showSnackbar(message)
        }
    }
    private val textCallbacks = object : TextViewHolder.Callbacks {
        override fun onOpen(footprint: Footprint) {
            navigator.showFootprint(footprint, null, null)
        }

        // Removing the text row clears both the view model's last uploaded footprint and the
        // stored last top id, so onInitialCursor will not restore it on the next cursor.
        override fun onRemove(footprint: Footprint) {
            viewModel.setLastUploadedFootprint(null)
            contextHelper.setLastTopFootprintId(null)
        }
    }
    private val tripCallbacks = object : CurrentTripsViewHolder.CurrentTripsListener {
        override fun onTripClick(trip: Map) {
            navigator.openTripMain(null, trip)
        }

        // The parcelable stored here is what onCreateView passes back to the adapter through
        // viewModel.getSavedState() whenever the view state changes.
        override fun saveScrollState(scrollState: Parcelable) {
            viewModel.setSavedState(scrollState)
        }

        override fun onNewTripClick() {
            navigator.openCreateTrip()
        }

        override fun onClick() {
            navigator.openTripList()
        }
    }

    override val viewModel: FeedViewModel get() = feedViewModel

    override val recyclerView: RecyclerView get() = binding.recyclerView

    /**
     * Reports the fixed value of lengthLimit, 320, as the request type to the base list fragment.
     */
    override val requestType: Int get() = lengthLimit

    /**
     * Allows loading when the last feed request predates the current login, or when more than
     * SPINNER_SYNC_TIMEOUT_MILLIS have passed since it. A missing preference reads as 0, so a
     * fresh install can always load.
     */
    override fun canLoadMore(): Boolean {
        val sp = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val lastRequest = sp.getLong("com.zenvalio.view.FeedView.SHARED_PREF_LAST_REQUEST", 0)

        // Example: lastRequest 1,000,000 and now 1,025,000 gives 1,025,000 > 1,030,000, false;
        // unless the login timestamp is later than 1,000,000, loading stays blocked for another
        // 5,000 ms.
        return lastRequest < DatabaseManager.getInstance().loggedInTimestamp ||
                Calendar.getInstance().timeInMillis > lastRequest + SPINNER_SYNC_TIMEOUT_MILLIS
    }

    /**
     * Starts both loaders through LoaderManager.initLoader, which reuses an existing loader with
     * the same id, for example after a configuration change, instead of querying again.
     */
    override fun initViews() {
        val loaderManager = LoaderManager.getInstance(this)

        val offlineLoaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> =
            object : LoaderManager.LoaderCallbacks<Cursor> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                    // The feed URI is scoped to the logged-in user by appending their id as the
                    // last path segment.
                    val uri = Uri.parse(
                        ZenvaLioContentProvider.FOOTPRINTS_FEED_URI.toString() + "/" +
                                DatabaseManager.getInstance().loggedUserId
                    )
                    // Selects rows whose fp_offline equals "0", ordered by fp_in_feed ascending;
                    // the result becomes the adapter's cursor.
                    return CursorLoader(
                        requireContext(),
                        uri,
                        Footprint.projection,
                        "fp_offline = ?",
                        arrayOf("0"),
                        "fp_in_feed ASC"
                    )
                }

                override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                    onInitialCursor(data)
                }

                // On reset the adapter drops its cursor so it stops reading from one the loader is
                // about to close.
                override fun onLoaderReset(loader: Loader<Cursor>) {
                    if (!isFragmentActive()) {
                        return
                    }

                    applyCursor(null)
                }
            }
        loaderManager.initLoader(offlineLoaderId, null, offlineLoaderCallbacks)

        val feedLoaderCallbacks: LoaderManager.LoaderCallbacks<Cursor> =
            object : LoaderManager.LoaderCallbacks<Cursor> {
                override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
                    val uri = Uri.parse(
                        ZenvaLioContentProvider.FOOTPRINTS_FEED_URI.toString() + "/" +
                                DatabaseManager.getInstance().loggedUserId
                    )
                    // Same URI and projection as the other loader, but selects fp_offline equal to
                    // "1", ordered by fp_date_utc ascending, and turns the rows into Footprint
                    // objects.
                    return CursorLoader(
                        requireContext(),
                        uri,
                        Footprint.projection,
                        "fp_offline = ?",
                        arrayOf("1"),
                        "fp_date_utc ASC"
                    )
                }

                override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
                    if (!isFragmentActive()) {
                        return
                    }

                    // A null, closed or empty cursor all clear the list, which lets
                    // applyEmptyState show the empty frame.
                    if (data == null || data.isClosed || data.count == 0) {
                        viewModel.setFootprints(emptyList())
                        return
                    }

                    // Any row here hides the feed hint for good, because dismissFeedHint also
                    // stores the hint as shown.
                    dismissFeedHint()

                    // Cursor is non-empty at this point, so moveToFirst succeeds and the do-while
                    // reads every row starting with the first.
                    data.moveToFirst()
                    val footprints = ArrayList<Footprint>().apply {
                        do {
                            add(Footprint(data))
                        } while (data.moveToNext())
                    }
                    viewModel.setFootprints(footprints)

                    // Jumps to the top only when the list grew. Example: stored count 3 and 4 rows
                    // now scrolls; 4 rows again on the next load does not.
                    if (footprints.size > contextHelper.getLastOfflineFootprintCount()) {
                        scrollToTop(true)
                    }

                    contextHelper.setLastOfflineFootprintCount(footprints.size)
                }

                override fun onLoaderReset(loader: Loader<Cursor>) {
                    if (!isFragmentActive()) {
                        return
                    }
                    viewModel.setFootprints(emptyList())
                }
            }
        loaderManager.initLoader(feedLoaderId, null, feedLoaderCallbacks)
    }

    /**
     * Immediate mode jumps straight to position 0. Otherwise the adapter is told whether position
     * 0 currently has a bound view holder, and a smooth scroll is posted so it runs after any
     * pending layout pass.
     */
    fun scrollToTop(immediately: Boolean) {
        if (immediately) {
            binding.recyclerView.scrollToPosition(0)
            return
        }

        recyclerViewAdapter.setScrollToTopPending(
            binding.recyclerView.findViewHolderForAdapterPosition(0) != null
        )

        binding.recyclerView.post {
            scrollToTopAfterLayout()
        }
    }

    override val screenName: String get() = feedScreenName

    /**
     * A null argument asks storage for the feed from the start; onRefreshStarted instead passes
     * the adapter's last footprint id.
     */
    override fun loadInitialData() {
        storage.requestFeed(null)
    }

    override fun onRefresh() {
        scrollToTop(false)
    }

    /**
     * Offline devices get the generic error and no upload is started; the service is given the
     * application context rather than the fragment.
     */
    fun uploadFootprint(footprint: Footprint) {
        if (NetworkUtils.isOnline(requireContext())) {
            FootprintUploadService.startUploadOne(
                mainActivity.applicationContext,
                footprint,
            )
        } else {
            coreUtil.showGenericError()
        }
    }

    /**
     * findFirstVisibleItemPosition returns -1 for an empty list, so the <= 0 check treats an empty
     * list as being at the top.
     */
    override fun isAtTop(): Boolean {
        val manager = binding.recyclerView.layoutManager as LinearLayoutManager
        return manager.findFirstVisibleItemPosition() <= 0
    }

    override fun scrollToTop() = scrollToTop(false)

    override fun onRefreshStarted() {
        storage.requestFeed(recyclerViewAdapter.getLastFootprintId())
    }

    /**
     * Persists the hint as shown before hiding it in the view model, so it stays hidden on later
     * screens too.
     */
    private fun dismissFeedHint() {
        contextHelper.setHelpFeedHintShown(true)
        viewModel.setShowFeedHint(false)
    }

    private val feedScreenName = "feed"
    private val lengthLimit = 320
    /**
     * Both loader ids are taken from SequenceCounter when the fragment instance is constructed,
     * before either loader starts.
     */
    private val offlineLoaderId = SequenceCounter.next()
    private val feedLoaderId = SequenceCounter.next()

    /**
     * Runs from onCreate, before any view exists. It wires every callback set plus sync and
     * hint-dismiss actions into the adapter, and swaps in a cursor the view model already holds.
     */
    private fun setupAdapter() {
        recyclerViewAdapter =
            FootprintAdapter(
                callbacks,
                footprintCallbacks,
                textCallbacks,
                tripCallbacks,
                ::syncAllFootprints,
                ::dismissFeedHint,
                viewModel.footprintStates
            )
        // Stable ids require the adapter to return a consistent id for each item across cursor
        // swaps.
        recyclerViewAdapter.setHasStableIds(true)
        viewModel.cursor?.let {
            recyclerViewAdapter.swapCursor(it)
        }
    }

    private val feedViewModel: FeedViewModel by viewModels()

    /**
     * Owns the two app-bar badges. They are null until onCreateMenu runs, so the setters return
     * null and do nothing before then.
     */
    private val menuProvider = object : MenuProvider {
        private var draftsBadge: TextView? = null

        private var uploadBadge: TextView? = null

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(
                R.menu.menu_screen_feed,
                menu
            )

            // Items with custom action views do not route their clicks to onMenuItemSelected on
            // their own, so each action view forwards its click explicitly.
            val drafts = menu.findItem(R.id.show_drafts)
            drafts.actionView?.setOnClickListener {
                onMenuItemSelected(drafts)
            }

            val upload = menu.findItem(R.id.sync_footprints)
            upload.actionView?.setOnClickListener {
                onMenuItemSelected(upload)
            }

            draftsBadge = menu.findItem(R.id.show_drafts).actionView?.findViewById(R.id.badge)
            // Seeds both badges from the current LiveData values, with 0 when none has been
            // posted, because the observers may have fired before the menu existed.
            setDraftsBadge(viewModel.draftCountLiveData.value ?: 0)
            uploadBadge = menu.findItem(R.id.sync_footprints).actionView?.findViewById(R.id.upload_badge)
            setUploadBadge(viewModel.uploadCountLiveData.value ?: 0)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.show_drafts -> {
                    navigator.openDrafts()
                    return true
                }

                R.id.sync_footprints -> {
                    navigator.openSyncQueue()
                    // Opening the sync queue also resets the news count to 0.
                    viewModel.setNewsCount(0)
                    return true
                }

                else -> {
                    return false
                }
            }
        }

        // Shows the count as text and hides the badge when the count is 0 or negative.
        fun setDraftsBadge(count: Int): TextView? {
            return draftsBadge?.apply {
                text = count.toString()
                setVisible(count > 0)
            }
        }

        fun setUploadBadge(count: Int): TextView? {
            return uploadBadge?.apply {
                text = count.toString()
                setVisible(count > 0)
            }
        }
    }

    /**
     * Tries a view intent with the vnd.youtube scheme first and falls back to a web watch URL when
     * no app handles it. An ActivityNotFoundException from the fallback is not caught.
     */
    private fun openYoutubeVideo(v: View) {
        val id = "2O4TWk00YuI"

        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:$id")
                )
            )
        } catch (ex: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=$id")
                )
            )
        }
    }

    private fun openNewTrip(v: View) {
        navigator.openNewTrip()
    }

    private fun openTripSheet(v: View) {
        navigator.openTripList()
    }

    /**
     * The fragment argument is this at every call site, so these viewModel and openTripSheet
     * references resolve to this fragment. When no view state has been posted yet, visibility is
     * left unchanged.
     */
    private fun applyEmptyState(
        fragment: FeedFragment,
        binding: PenguinListBinding,
        list: List<Footprint>
    ) {
        // The empty state is only offered while the feed hint is shown; once the hint is gone
        // (dismissed, or by the first drafts) the list shows.
        val viewState = fragment.viewModel.getViewStateLiveData().value ?: return
        if (!viewState.showFeedHint) {
            binding.emptyFeedContentContainer.setVisible(false)
            binding.recyclerView.setVisible(true)
            return
        }

        // The list counts as empty only when both sources are empty: the Footprint list and the
        // view model's cursor count.
        val isListEmpty = list.isEmpty() && fragment.viewModel.getCursorCount() <= 0

        // Show the empty frame and hide the recycler view when there are no footprints
        binding.emptyFeedContentContainer.setVisible(isListEmpty)
        binding.recyclerView.setVisible(!isListEmpty)

        // The click listener is attached again on every call, replacing the previous one.
        binding.emptyFeedContent.root.findViewById<View>(R.id.manage_trips).setOnClickListener(
            fragment::openTripSheet
        )
    }

    /**
     * Handles each cursor from the fp_offline 0 loader. It swaps the cursor in, restores the last
     * top footprint unless it is now the first row, ends any in-flight refresh and loads saved
     * trips.
     */
    private fun onInitialCursor(data: Cursor?) {
        if (!isFragmentActive()) {
            return
        }

        // Marking the initial load complete before applyCursor lets view state built from the new
        // cursor see the finished load.
        viewModel.updateInitialLoadComplete(true)

        applyCursor(data)
        // The feed's footprints decide the empty state as much as the drafts do.
        applyEmptyState(this, binding, viewModel.footprintsLiveData.value ?: emptyList())

        // A closed or empty cursor still ends the refresh spinner, so a refresh never stays
        // spinning when the query returns nothing.
        val orderedData = data.nullIfClosed()
        if (orderedData == null || !data!!.moveToFirst() || data.count == 0) {
            isRequestInFlight = false
            progressIndicator?.setRefreshing(false)
            return
        }

        data.moveToFirst()
        val footprint = Footprint(data)
        // The stored top id is kept only while it differs from the current first row. When they
        // match it is cleared, so no separate last uploaded footprint is shown.
        var lastTopFootprintId: String? = contextHelper.getLastTopFootprintId()
        if (lastTopFootprintId == footprint.id) {
            lastTopFootprintId = null
        }

        viewModel.setLastUploadedFootprint(
            DatabaseManager.getInstance().getFootprint(lastTopFootprintId))
        contextHelper.setLastTopFootprintId(lastTopFootprintId)

        // Only a refresh started by this fragment runs the news check. With more than one row, a
        // first-row id that differs from the stored one triggers onRefresh, which smoothly scrolls
        // to the top; then the new first id is stored.
        if (isRequestInFlight) {
            progressIndicator?.setRefreshing(false)
            isRequestInFlight = false
            // refresh complete, check if we have news
            if (data.count > 1) {
                val lastUploadedFootprintId: String? = contextHelper.getLastUploadedFootprintId()
                if (lastUploadedFootprintId != null && lastUploadedFootprintId != footprint.id) {
                    onRefresh()
                }
                contextHelper.setLastUploadedFootprintId(footprint.id)
            }
        }

        // Five rows or fewer mark the feed as having no more pages, so the base fragment stops
        // asking for more.
        if (data.count <= 5) {
            viewModel.hasMore = false
        }

        requireContext().run {
            val sp = PreferenceManager.getDefaultSharedPreferences(this)
            // Current trips come from a JSON array cached in preferences; when the key is missing,
            // trips are not updated.
            val json = sp.getString("com.zenvalio.view.FeedView.SHARED_PREF_CURRENT_TRIPS_JSON", null) ?: return

            val arr = JSONArray(json)
            // Each array element becomes one Map, in array order.
            viewModel.setTrips(List(arr.length()) { idx ->
                Map(arr.getJSONObject(idx))
            })
        }
    }

    private fun requestNotificationPermission() {
        // 1. Check if API level 33+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 2. Check if permission is already granted
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Asks at most once per install: the flag is set before launching, so a denial or
                // a dismissed dialog is never followed by another request.
                if (contextHelper.isPostNotificationsRequested()) {
                    return  // Already requested, do nothing.
                }
                contextHelper.setPostNotificationsRequested(true) // Mark as requested.

                // 3. Launch the permission request
                permissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS
                )
            }
        }
    }

    private fun scrollToTopAfterLayout() {
        binding.recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Sync status 0 or 4 opens the detail screen; any other status asks for confirmation first.
     */
    private fun showFootprintActions(selectedFootprint: Footprint) {
        val syncStatus = selectedFootprint.syncStatus
        val statusOk = syncStatus == 0
        val statusError = syncStatus == 4
        if (statusOk || statusError) {
            navigator.showFootprintDetail(selectedFootprint)
        } else {
            val alert: AlertDialog =
                AlertDialog.Builder(requireContext())
                    .setMessage(requireContext().getString(R.string.dialog_footprint_delete_message))
                    .setPositiveButton(
                        R.string.dlg_btn_positive
                    ) { dialog: DialogInterface, i: Int ->
                        onConfirmDelete(
                            selectedFootprint,
                            this,
                            dialog,
                            i
                        )
                    }
                    .setNegativeButton(R.string.dlg_btn_negative) { dialog: DialogInterface, i: Int ->
                        onCancelDelete(
                            dialog,
                            i
                        )
                    }
                    .create()
            alert.setupPositiveButton(requireContext())
            alert.show()
        }
    }

    /**
     * On confirmation the footprint's sync status is set to 0 with a null second value, and the
     * upload service is asked to stop.
     */
    private fun onConfirmDelete(
        selectedFootprint: Footprint,
        fragment: FeedFragment, dialog: DialogInterface,
        i: Int
    ) {
        dialog.dismiss()

        DatabaseManager.getInstance().updateFootprintSyncStatus(
            selectedFootprint,
            0,
            null
        )
        FootprintUploadService.requestStop(fragment.requireContext())
    }

    private fun onCancelDelete(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    /**
     * Registered as a field initializer so registration happens during construction, before the
     * fragment is created, which registerForActivityResult requires.
     */
    private val permissionLauncher =
        registerForActivityResult<String, Boolean>(
            RequestPermission()
        ) { _ ->
            // no need to react
        }

    /**
     * Uploads every footprint in the current list in one batch. With no list posted yet, nothing
     * happens; offline devices get the generic error.
     */
    private fun syncAllFootprints() {
        if (NetworkUtils.isOnline(requireContext())) {
            val footprints = viewModel.footprintsLiveData.value ?: return

            FootprintUploadService.startUpload(
                mainActivity.applicationContext,
                ArrayList(footprints.toList())
            )
        } else {
            coreUtil.showGenericError()
        }
    }

    /**
     * Active tracker with GPS on and location permission gives TRACKING when no trip id is set,
     * otherwise WAITING. Active without GPS or permission gives DISABLED, and an inactive tracker
     * gives OFF.
     */
    private fun updateTrackerState() {
        viewModel.setTrackerButtonState(
            if (TravelTracker.getInstance().isTrackerActive()) {
                if (!LocationUtil.isGpsDisabled(context) && !LocationUtil.isLocationPermissionMissing(context)) {
                    if (TravelTracker.getInstance().getTripId() == null) TrackerButtonState.TRACKING
                    else TrackerButtonState.WAITING
                } else TrackerButtonState.DISABLED
            } else TrackerButtonState.OFF
        )
    }

    /**
     * Reacts only to the upload-state action when it carries extras. States 2 and 3 redraw every
     * row so per-footprint upload status refreshes.
     */
    private val uploadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val extras = intent.extras
            if (action == null || extras == null) {
                return
            }
            if (action != "com.zenvalio.service.BROADCAST_UPLOAD_STATE") {
                return
            }
            val state = extras.getInt("com.zenvalio.service.EXTRA_UPLOAD_STATE")
            if (state == 2 || state == 3) {
                recyclerViewAdapter.notifyDataSetChanged()
            }
            if (state == 2) {
                // The error text comes from the broadcast when present, otherwise from the default
                // upload-error string.
                val message = extras.getString(
                    "com.zenvalio.service.EXTRA_UPLOAD_ERROR_MESSAGE",
                    this@FeedFragment.getString(R.string.message_footprint_upload_error)
                )
                coreUtil.showSnackbar(message)
            }
            // State 1 shows a success snackbar with the footprint's date when one is attached, and
            // in every case ends the in-flight request flag.
            if (state == 1) {
                val footprint: Footprint? =
                    extras.getParcelable<Footprint>("com.zenvalio.app.EXTRA_FOOTPRINT")
                footprint?.let {
                    val message = getString(
                        R.string.message_footprint_upload_success,
                        it.dateString
                    )

                    coreUtil.showSnackbar(message)
                }
                isRequestInFlight = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupAdapter()
    }

    /**
     * Builds the binding and app bar, then replays a cursor the view model already holds so a
     * recreated view shows data before the loaders deliver again.
     */
    override fun onCreateView( // NOSONAR too complex
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            binding = PenguinListBinding.inflate(inflater, container, false)
            val appBarConfigurator = viewModel.mergeAppBarConfigurator(
                AppBarConfigurator(mainActivity, binding.headerBinding.appBar)
            )
            appBarConfigurator.configure(title = getString(R.string.app_name), showTitle = true, showMenu = true)
            appBarConfigurator.addMenuProvider(menuProvider, viewLifecycleOwner)
            progressIndicator = SwipeRefreshHelper(binding.refreshLayout)

            // Resets the load flag and re-derives hint visibility from the stored preference on
            // every view creation.
            viewModel.updateInitialLoadComplete(false)
            viewModel.setShowFeedHint(!contextHelper.isHelpFeedHintShown())

            viewModel.cursor?.let {
                onInitialCursor(it)
            }

            // View-state changes update both the adapter and the empty-state frame, which depends
            // on showFeedHint.
            viewModel.getViewStateLiveData().observe(viewLifecycleOwner) { viewState ->
                if (!isFragmentActive()) {
                    return@observe
                }
                recyclerViewAdapter.setViewState(viewState, viewModel.getSavedState())
                applyEmptyState(this, binding, viewModel.footprintsLiveData.value ?: emptyList())
            }

            viewModel.footprintsLiveData.observe(viewLifecycleOwner) { footprints ->
                if (!isFragmentActive()) {
                    return@observe
                }
                applyEmptyState(this, binding, footprints)
                recyclerViewAdapter.setFootprintDrafts(footprints)
            }

            // Trip state is refreshed with the unread chat count here and again on every resume
            // and notification event.
            viewModel.withTrips(NewsCountStore.getUnreadChats(requireContext()))
            viewModel.uploadCountLiveData.observe(viewLifecycleOwner) {
                menuProvider.setUploadBadge(it)
            }
            viewModel.draftCountLiveData.observe(viewLifecycleOwner) {
                menuProvider.setDraftsBadge(it)
            }

            binding.emptyFrame.setOnClickListener {
                mainActivity.selectFirstTab()
            }

            binding.primaryButton.setOnClickListener {
                mainActivity.selectSecondTab()
            }

            binding.buttonRow.setOnClickListener(this::openYoutubeVideo)

            binding.secondaryButton.setOnClickListener(this::openNewTrip)

            try {
                val intentFilter = IntentFilter()
                intentFilter.addAction("com.zenvalio.service.BROADCAST_UPLOAD_STATE")
                // Unregistering before registering keeps one registration even when the view is
                // created again for the same fragment. Any exception is recorded to Crashlytics
                // instead of being thrown.
                intentFilter.priority = 2
                LocalBroadcastManager.getInstance(requireContext())
                    .unregisterReceiver(uploadReceiver)
                LocalBroadcastManager.getInstance(requireContext())
                    .registerReceiver(uploadReceiver, intentFilter)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }

            requestNotificationPermission()

            return binding.root
        }

    /**
     * Unregisters the receiver registered in onCreateView; an exception here is ignored.
     */
    override fun onDestroy() {
        super.onDestroy()

        try {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(uploadReceiver)
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()

        // Pairs with the register call in onResume, so events are delivered only while the
        // fragment is resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        updateTrackerState()

        ReviewPrompt.maybeRequestReview(requireContext(), requireActivity())
        // Re-adds the menu provider on each resume, since onStop removes it from the same
        // configurator.
        viewModel.appBarConfigurator?.addMenuProvider(menuProvider, viewLifecycleOwner)

        viewModel.withTrips(NewsCountStore.getUnreadChats(requireContext()))
        viewModel.setNewsCount(NewsCountStore.getNewsCount(requireContext()))
    }

    /**
     * Greenrobot EventBus delivers NotificationCountEvent to this method on the main thread by its
     * onEventMainThread name. The handler re-reads unread chats and the news count from
     * NewsCountStore.
     */
    fun onEventMainThread(event: NotificationCountEvent) {
        if (!isFragmentActive()) {
            return
        }

        viewModel.withTrips(NewsCountStore.getUnreadChats(requireContext()))
        viewModel.setNewsCount(NewsCountStore.getNewsCount(requireContext()))
    }

    override fun onStop() {
        super.onStop()

        viewModel.appBarConfigurator?.removeMenuProvider(menuProvider)
    }

    fun getBaseViewModel(): ViewModel = viewModel

    companion object {
        /**
         * 30,000 ms, the window within which canLoadMore blocks a repeated feed request.
         */
        private const val SPINNER_SYNC_TIMEOUT_MILLIS = 30000L
    }
}
