/*
 * Shows a single footprint by querying the content provider with a cursor loader and pushing the
 * row into FootprintViewModel, whose observed state then drives the adapter, the arrow buttons and
 * the offline and private views. initViews starts the loader, and each true value on loadingState
 * restarts it and requests fresh data, while onNotification clears isRequestInFlight so
 * onLoadFinished can choose between the spinner, the offline view and the private view. A local
 * broadcast can mark the shown footprint as deleted, and onResume then pops the screen. Opening
 * the gallery at a chosen image happens at most once, after the first footprint arrives.
 */
package com.zenvalio.features.singleFootprint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.actionbar.ActionBarHelper
import app.footprint.ui.FootprintListFragment
import app.data.repository.DatabaseManager
import databinding.RefreshableListBinding
import navargs.SingleFootprintFragmentArgs

import com.zenvalio.R
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import com.zenvalio.core.util.NetworkUtils
import com.zenvalio.core.util.takeWrapperTaps
import com.zenvalio.core.util.isFragmentActive
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setVisible
import com.zenvalio.ui.view.SwipeRefreshHelper
import com.mapbox.maps.CameraState

import java.util.Calendar

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SingleFootprintFragment : FootprintListFragment<SingleFootprintAdapter, FootprintViewModel>() {

    private lateinit var binding: RefreshableListBinding

    /**
     * Set once and never reset, because onLoadFinished calls scrollToSelectedImage after every
     * load and the gallery must open only the first time.
     */
    private var scrolledToImage = false
    /**
     * Written by deleteReceiver and read in onResume, so the screen is left only when it comes
     * back to the foreground.
     */
    private var footprintDeleted = false

    private val navArgs: SingleFootprintFragmentArgs by navArgs<SingleFootprintFragmentArgs>()

    override val screenName: String = "footprint/single"

    override val requestType: Int = 160

    private val loaderId = 0 // fixed: the fragment made anew after a rotation finds its loader again

    private fun scrollToSelectedImage() {
        // Returns at once when the gallery was already handled or no attachment was asked for.
        if (scrolledToImage || viewModel.args.attachmentIdToOpen == null) {
            return
        }

        // Set before the footprint and image checks, so a missing footprint or an unknown filename
        // is never retried on later loads.
        scrolledToImage = true

        val safeFootprint = viewModel.footprint ?: return

        // indexOfFirst gives -1 when nothing matches, and takeIf turns that into null so the
        // method returns; images named a, b, c with attachmentIdToOpen b give index 1.
        val imageIndex = safeFootprint.images?.indexOfFirst {
            it.filename == viewModel.args.attachmentIdToOpen
        }?.takeIf { it >= 0 } ?: return

        lifecycleScope.launch {
            // After waiting 500 ms the fragment may already be gone, so it is checked again before
            // navigating.
            delay(500)

            if (!isFragmentActive()) {
                return@launch
            }

            navigator.openFootprintGallery(imageIndex, safeFootprint, getOrCreateUserInfo())
        }
    }

    private fun onPrivateClicked() {
        viewModel.goToPrevious()
    }

    private fun onOfflineClicked() {
        viewModel.goToNext()
    }

    private fun onInfoClicked() {
        navigator.openTripMain(getOrCreateUserInfo(), getFootprintMap())
    }

    private fun openShareDialog() {
        navigator.openMap(
            userInfo = getOrCreateUserInfo(),
            trip = getFootprintMap(),
            dayFootprint = resolveFootprint()
        )
    }

    /**
     * Handed to the adapter's map holder; the camera state is stored in the view model so a
     * rebuilt map can read it back through cameraState.
     */
    private val cameraListener = object : FootprintMapViewHolder.MapCallbacks {

        override fun onClick() {
            openShareDialog()
        }

        override fun saveCameraState(cameraState: CameraState?) {
            viewModel.updateMapState(
                cameraState = cameraState,
            )
        }

        override val cameraState: CameraState?
            get() = viewModel.mapStateLiveData.value?.cameraState

    }

    /**
     * Only sets a flag when the broadcast id equals the shown footprint's localId; any navigation
     * waits for onResume.
     */
    private val deleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.zenvalio.app.BROADCAST_FOOTPRINT_DELETED") {
                val deletedId = intent.getStringExtra("com.zenvalio.app.EXTRA_FOOTPRINT_ID")
                if (deletedId == resolveFootprint().localId) {
                    footprintDeleted = true
                }
            }
        }
    }

    /**
     * Koin builds the view model with navArgs.footprintArgs as its constructor parameter.
     */
    override val viewModel: FootprintViewModel by viewModel<FootprintViewModel> {
        parametersOf(navArgs.footprintArgs)
    }

    override val recyclerView: RecyclerView
        get() {
            return binding.recyclerView
        }

    /**
     * Blocks loading when this footprint was last requested at or after the last login and no more
     * than 60000 ms ago; otherwise the answer is whether the device is online. With login at 1000
     * and last request at 5000, a time of 50000 gives false, while 70000 falls through to the
     * network check.
     */
    override fun canLoadMore(): Boolean {
        val activePreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val lastRequestTime = activePreferences.getLong(
            "com.zenvalio.view.FootprintView.SHARED_PREF_LAST_FOOTPRINT_REQUEST." +
                    resolveFootprint().localId, 0L
        )
        val lastLoginTimestamp = DatabaseManager.getInstance().loggedInTimestamp
        return if (lastRequestTime >= lastLoginTimestamp && Calendar.getInstance().timeInMillis <= lastRequestTime + 60000L) {
            false
        } else NetworkUtils.isOnline(requireContext())
    }

    override fun loadInitialData() {
        storage.requestFootprintById(resolveFootprint().localId)
    }

    override val appBarProvider: ViewModel
        get() = viewModel

    /**
     * Clearing the flag after the superclass runs lets the next onLoadFinished treat an empty
     * result as final instead of pending.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        super.onNotification(requestType, metaData)
        isRequestInFlight = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = RefreshableListBinding.inflate(
            inflater, container, false
        )
        binding = viewBinding

        progressIndicator = SwipeRefreshHelper(viewBinding.swipeRefresh)
        // The adapter shares footprintStates with the view model and receives cameraListener for
        // its map rows.
        recyclerViewAdapter = SingleFootprintAdapter(
            callbacksFootprint = callbacks,
            callbacksMap = cameraListener,
            viewLiveCycleOwner = viewLifecycleOwner,
            footprintStateList = viewModel.footprintStates,
        )

        viewBinding.apply {
            // retryButton opens the trip screen, firstActionButton moves to the next footprint and
            // secondActionButton moves to the previous one.
            retryButton.setOnClickListener { onInfoClicked() }
            firstActionButton.setOnClickListener { onOfflineClicked() }
            secondActionButton.setOnClickListener { onPrivateClicked() }
            // The word below each arrow is part of its tap.
            for (arrow in listOf(firstActionButton, secondActionButton)) {
                arrow.takeWrapperTaps()
            }
        }

        viewModel.state.observe(
            viewLifecycleOwner
        ) { renderState(viewBinding, it) }
        viewModel.loadingState.observe(viewLifecycleOwner) {
            handleRefreshSignal(it)
        }
        viewModel.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.appBar.appBarLayout
            ).apply {
                val defaultTitle = this@SingleFootprintFragment.context?.resources?.getString(R.string.app_name)
                applyConfigDefaults(
                    title = defaultTitle
                )
            },
        )

        // Only deletion broadcasts reach the receiver; it is unregistered in onDestroy.
        val intentFilter = IntentFilter("com.zenvalio.app.BROADCAST_FOOTPRINT_DELETED")
        LocalBroadcastManager.getInstance(
            requireContext()
        ).registerReceiver(deleteReceiver, intentFilter)

        return viewBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception raised while unregistering is swallowed.
        try {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(deleteReceiver)
        } catch (e: Exception) {
        }
    }

    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Selects rows whose fp_offline is "0" and whose fp_id_api equals the resolved
            // footprint's localId, in no set order.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.FOOTPRINTS_URI,
                Footprint.PROJECTION,
                "fp_offline=? and fp_id_api=?",
                arrayOf("0", resolveFootprint().localId),
                null,
            )
        }

        // A row wins first; with no row, being offline shows the offline view, no request in
        // flight shows the private view, and otherwise the spinner keeps running while the request
        // is pending.
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            if (!isFragmentActive()) {
                return
            }

            if (cursor != null && !cursor.isClosed) {
                if (cursor.moveToFirst()) {
                    viewModel.applyFootprint(
                        Footprint(cursor),
                    )

                    scrollToSelectedImage()
                } else if (!NetworkUtils.isOnline(requireContext())) {
                    viewModel.showOfflineState()
                } else if (!isRequestInFlight) {
                    viewModel.showPrivateState()
                } else {
                    progressIndicator?.setRefreshing(true)
                }

                // Runs after every branch, so the spinner stops whenever no request is pending,
                // also after a row was found.
                if (!isRequestInFlight) {
                    progressIndicator?.setRefreshing(false)
                }
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            if (!isFragmentActive()) {
                return
            }

            // Clears the footprint in the view model when the cursor goes away.
            viewModel.applyFootprint(null)
        }
    }

    override fun initViews() {
        // initLoader reuses a loader that already exists under loaderId, and creates one only when
        // none does.
        LoaderManager.getInstance(this).initLoader(
            loaderId,
            null,
            loaderCallbacks,
        )
    }

    private fun handleRefreshSignal(refresh: Boolean) {
        if (!isFragmentActive()) {
            return
        }

        // Only true acts: the loader is restarted to query the provider again, new data is
        // requested, and navigating is switched off; false is ignored.
        if (refresh) {
            LoaderManager.getInstance(
                this
            ).restartLoader(
                loaderId,
                null,
                loaderCallbacks,
            )

            requestData()

            viewModel.setNavigating(false)
        }
    }

    override fun onPause() {
        super.onPause()

        val recyclerView = recyclerView
        // Only holders for children attached at this moment are reached, so map rows that are
        // already recycled are not released here.
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))

            if (holder is FootprintMapViewHolder) {
                holder.releaseResources()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (footprintDeleted) {
            navigator.popBackStack()
        }
    }

    private fun resolveFootprint(): Footprint {
        // Prefers the footprint loaded into the view model and falls back to the one passed in the
        // arguments.
        return viewModel.footprint ?: getCachedFootprint()
    }

    private fun getCachedFootprint(): Footprint {
        return viewModel.args.footprint
    }

    private fun getFootprintMap(): Map {
        // Id and name stay null until a footprint has been loaded.
        return Map().apply {
            id = viewModel.footprint?.mapId
            name = viewModel.footprint?.mapName
        }
    }

    private fun getOrCreateUserInfo(): UserInfo {
        // Without a passed user, a UserInfo is built that carries only the footprint's userId.
        return viewModel.args.user ?: UserInfo().also {
            it.id = viewModel.footprint?.userId
        }
    }

    private fun renderState(binding: RefreshableListBinding, state: FootprintViewModel.ViewState) {
        if (!isFragmentActive()) {
            return
        }

        (recyclerViewAdapter as SingleFootprintAdapter).setViewState(
            state
        )

        binding.apply {
            // INVISIBLE rather than GONE keeps the remaining buttons in place when one direction
            // is unavailable. Each arrow shows, hides and dims with its word below it.
            val next = firstActionButton.parent as View
            val previous = secondActionButton.parent as View
            // pick chooses VISIBLE when the flag is true and INVISIBLE when it is false.
            next.visibility = state.canGoNext.pick(View.VISIBLE, View.INVISIBLE)
            previous.visibility = state.canGoPrev.pick(View.VISIBLE, View.INVISIBLE)

            // Until a footprint is loaded, all three buttons are disabled and drawn at half alpha.
            val mightChange = state.isFootprintLoaded

            firstActionButton.isEnabled = mightChange
            secondActionButton.isEnabled = mightChange
            retryButton.isEnabled = mightChange

            next.alpha = if (mightChange) 1f else 0.5f
            previous.alpha = if (mightChange) 1f else 0.5f
            retryButton.alpha = if (mightChange) 1f else 0.5f

            // Each of the three content views follows its own flag in the view state.
            recyclerView.setVisible(state.isRecyclerView)
            viewOffline.setVisible(state.isOfflineContent)
            viewPrivate.setVisible(state.isPrivateContent)
        }
    }

    companion object

}
