/*
 * Shows one footprint, read from the content provider by a CursorLoader that filters on the
 * footprint's API id, and passes each loaded row to the view model. The view model's state
 * LiveData then drives the adapter, the previous, next and map buttons, and the content, offline
 * and private views. A network refresh is gated by shouldLaunchRequest, which reads a
 * per-footprint timestamp from shared preferences. When reloadRequired turns true, the loader
 * restarts, a request is sent and the flag is cleared. A local deletion broadcast sets a flag that
 * makes onResume navigate back.
 */
package com.zenvalio.app.singleFootprint

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.navArgs
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseListFragment
import com.zenvalio.app.R
import com.zenvalio.contentprovider.ZenvaLioContentProvider
import com.zenvalio.datamodel.Footprint
import com.zenvalio.datamodel.Map
import com.zenvalio.datamodel.UserInfo
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.util.ConnectivityUtils
import com.zenvalio.util.LoaderIds
import com.zenvalio.util.choose
import com.zenvalio.util.isViewLifecycleActive
import com.zenvalio.util.setVisible
import com.zenvalio.view.AppBarBinder
import databinding.SingleFootprintBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.FootprintFragmentArgs
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import refresh.SwipeRefreshHelper
import session.SessionManager
import java.util.Calendar

class SingleFootprintFragment : BaseListFragment<SingleFootprintAdapter, SingleFootprintViewModel>() {
    
    /**
     * Set before checking whether the footprint or image exists, so the image viewer is tried at
     * most once per fragment instance, even across reloads.
     */
    private var requested = false
    /**
     * Written only by footprintDeletedReceiver and read in onResume, so the back navigation
     * happens on the next resume, not when the broadcast arrives.
     */
    private var footprintDeleted = false
    /**
     * Assigned in onCreateView; recyclerView and the toolbar access fail if used before that.
     */
    private lateinit var binding: SingleFootprintBinding
    
    // MARK: - Navigation Arguments
    
    private val navArgs: FootprintFragmentArgs by navArgs()
    
    // MARK: - ViewModel
    
    override val viewModel: SingleFootprintViewModel by viewModel {
        // The navigation params are handed to the view model's constructor through Koin, so
        // params.footprint is available before any row is loaded.
        parametersOf(navArgs.params)
    }
    
    override fun getAnalyticsScreenID(): String {
        return "footprint/single"
    }
    
    // MARK: - Initialization
    
    override val columnWidth: Int
        get() {
            return 160
        }
    
    private val footprint: Footprint
        get() {
            // Before the loader delivers a row this is the footprint passed in the arguments, so
            // its id can already feed the loader selection, the request and the deletion check.
            return viewModel.currentFootprint ?: fallbackFootprint
        }
    
    private val fallbackFootprint: Footprint
        get() {
            return viewModel.params.footprint
        }
    
    /**
     * A new Map is built on every access; its id and name stay null until currentFootprint is
     * loaded.
     */
    private val map: Map
        get() = Map().apply {
            id = viewModel.currentFootprint?.mapId
            name = viewModel.currentFootprint?.mapName
        }
    
    /**
     * Without a user in the params, only userId is filled in, and it is null until the footprint
     * is loaded.
     */
    private val user: UserInfo
        get() = viewModel.params.user
            ?: UserInfo().apply {
                userId = viewModel.currentFootprint?.userId
            }
    
    override val recyclerView: RecyclerView get() = binding.recyclerView

    /**
     * A footprint never requested reads 0L, and since now is far above 0 + 60000 the result
     * depends only on connectivity; one fetched 30 s ago after the invalidation time returns false
     * without checking the network.
     */
    override val shouldLaunchRequest: Boolean
        get() {
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val lastRequest = prefs.getLong(
                "com.zenvalio.view.FootprintView.SHARED_PREF_LAST_FOOTPRINT_REQUEST." + footprint.id,
                0L
            )
            
            val now = Calendar.getInstance().timeInMillis
            val oneMinute = 60 * 1000
            
            // A request is allowed either when the stored time is older than the session
            // invalidation time or when more than a minute has passed, and in both cases only
            // while online.
            return if (lastRequest < SessionManager.getInstance().getInvalidationTime() || now > lastRequest + oneMinute) {
                ConnectivityUtils.isOnline(requireContext())
            } else {
                false
            }
        }
    
    // MARK: - Loader
    
    private val loaderId: Int = LoaderIds.next()
    
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Only rows with fp_offline equal to "0" and the current footprint id match, with the
            // provider's default order.
            return CursorLoader(
                requireContext(),
                ZenvaLioContentProvider.FOOTPRINT_URI,
                Footprint.PROJECTION,
                "fp_offline=? and fp_id_api=?",
                arrayOf("0", footprint.id),
                null
            )
        }
        
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            // Load results arriving after the view is destroyed are dropped, because they would
            // touch views and the view model's UI state.
            if (!isViewLifecycleActive()) return
            // Check if the cursor is valid
            if (cursor != null && !cursor.isClosed) {
                // Only the first matching row is used.
                if (cursor.moveToFirst()) {
                    val footprint = Footprint(cursor)

                    // Update the view model
                    viewModel.setFootprint(footprint)

                    // Open viewer if desired
                    openImageViewer()
                } else if (!ConnectivityUtils.isOnline(requireContext())) {
                    // Set a network error for offline mode
                    viewModel.showOfflineError()
                } else if (!requestOng)
                // Set a generic error
                    viewModel.showError()
                else
                    footerHelper?.setRefreshing(true)

                // Cancel updating state
                if (!requestOng)
                    // While requestOng is true, an empty cursor keeps the refresh indicator on
                    // instead of showing an error. Once the request ends, the next load both
                    // reports errors and turns the indicator off.
                    footerHelper?.setRefreshing(false)
            }
        }
        
        // The loaded footprint is cleared so that nothing keeps a reference to the released
        // cursor's data.
        override fun onLoaderReset(loader: Loader<Cursor>) {
            if (!isViewLifecycleActive()) return
            // Clear the footprint
            viewModel.setFootprint(null)
        }
    }
    
    // MARK: - Broadcast Receiver
    
    private val footprintDeletedReceiver = object : BroadcastReceiver() {
        // The comparison uses the footprint getter, so a deletion is matched even before the
        // loader has delivered a row.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.zenvalio.app.BROADCAST_FOOTPRINT_DELETED") {
                val deletedId = intent.getStringExtra("com.zenvalio.app.EXTRA_FOOTPRINT_ID")
                if (deletedId == footprint.id) {
                    footprintDeleted = true
                }
            }
        }
    }
    
    // MARK: - Lifecycle
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val newBinding = SingleFootprintBinding.inflate(inflater, container, false)
        binding = newBinding
        
        // Set variables
        footerHelper = SwipeRefreshHelper(newBinding.swipeRefreshLayout)
        // The adapter gets openMap as its callback, so map taps from list items go through the
        // same user and map built here.
        adapter = SingleFootprintAdapter(
            settings,
            ::openMap,
            viewModel.adapterConfig()
        )
        
        // Set listeners
        newBinding.buttonMap.setOnClickListener { navigationService.showMapOverview(user, map) }
        // Paging is handled by the view model; the resulting state change updates the buttons
        // below.
        newBinding.buttonPrevious.setOnClickListener { viewModel.showPrevious() }
        newBinding.buttonNext.setOnClickListener { viewModel.showNext() }
        
        // Update the views whenever the state changes
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (!isViewLifecycleActive()) return@observe
            (adapter as SingleFootprintAdapter).setState(state)
            // INVISIBLE rather than GONE keeps the button's layout space, so the other buttons
            // don't shift when one end of the list is reached.
            newBinding.buttonPrevious.visibility = state.hasPrevious.choose(View.VISIBLE, View.INVISIBLE)
            newBinding.buttonNext.visibility = state.hasNext.choose(View.VISIBLE, View.INVISIBLE)
            // When navigation is disabled, all three buttons are both disabled and dimmed to half
            // opacity, so their look matches their clickability.
            val navigationAvailable = state.navigationEnabled
            newBinding.buttonPrevious.isEnabled = navigationAvailable
            newBinding.buttonNext.isEnabled = navigationAvailable
            newBinding.buttonMap.isEnabled = navigationAvailable
            newBinding.buttonPrevious.alpha = if (navigationAvailable) 1f else 0.5f
            newBinding.buttonNext.alpha = if (navigationAvailable) 1f else 0.5f
            newBinding.buttonMap.alpha = if (navigationAvailable) 1f else 0.5f
            newBinding.recyclerView.setVisible(state.showContent)
            newBinding.viewOffline.setVisible(state.showOffline)
            newBinding.viewPrivate.setVisible(state.showPrivate)
        }
        
        // Reload the footprint when requested
        viewModel.reloadRequired.observe(viewLifecycleOwner) { toDelete ->
            if (!isViewLifecycleActive()) return@observe
            // Compared with true because the LiveData value may be null.
            if (toDelete == true) {
                // Restart the loader
                LoaderManager.getInstance(this)
                    .restartLoader(loaderId, null, loaderCallbacks)

                // Request fresh data
                startRequest()
                // The flag is reset after the loader restarts and the request is sent, so a single
                // reload signal leads to one re-query and one request.
                viewModel.setReloadRequired(false)
            }
        }
        
        // Configure the app bar
        val appBarBinder = AppBarConfigurator(mainActivity, binding.toolbar.appBarLayout)
        appBarBinder.configure(
            title = context?.resources?.getString(R.string.map_footprints)
        )

        // Bind navigation state to app bar
        AppBarBinder.bind(viewModel, appBarBinder)
        
        // Register for footprint deleted broadcasts
        val intentFilter = IntentFilter().apply {
            addAction("com.zenvalio.app.BROADCAST_FOOTPRINT_DELETED")
        }
        // This is paired with the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(footprintDeletedReceiver, intentFilter)
        
        return newBinding.root
    }
    
    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any exception from unregistering is swallowed, including requireContext throwing
            // when the fragment is no longer attached.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(footprintDeletedReceiver)
        } catch (e: Exception) {
            // Handle unregister failure gracefully
        }
    }
    
    /**
     * initLoader reuses an existing loader with this id. The reload path uses restartLoader
     * instead, to force a new query.
     */
    override fun initLoader() {
        // Initialize loader
        LoaderManager.getInstance(this)
            .initLoader(loaderId, null, loaderCallbacks)
    }
    
    /**
     * Only the views currently attached to the RecyclerView are visited. The safe cast skips any
     * child that is not a SingleFootprintHolder.
     */
    override fun onPause() {
        super.onPause()

        // Notify the visible holders that the fragment is paused
        for (i in 0 until recyclerView.childCount) {
            (recyclerView.e0(i) as? SingleFootprintHolder)
                ?.pause()
        }
    }
    
    /**
     * Clearing requestOng lets the next onLoadFinished show errors and stop the refresh indicator.
     */
    override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
        super.onRequestSuccess(requestType, metaData)

        // Mark the request as finished
        requestOng = false
    }
    
    override fun onResume() {
        super.onResume()

        // Pop ourselves if the footprint has been deleted
        if (footprintDeleted) {
            // The check is done on resume so the navigation only runs while the fragment is in an
            // active state.
            navigationService.navigateBack()
        }
    }
    
    /**
     * Before the first load, this uses the footprint id from the navigation arguments.
     */
    override fun sendRequest() {
        // Send the request
        networkManager.requestFootprint(footprint.id)
    }
    
    // MARK: - Image Viewer
    
    private fun openImageViewer() {
        // Nothing happens when no image filename was passed or the viewer was already tried.
        if (requested || viewModel.params.imageFilename == null) return
        requested = true
        
        // Find the position of the image and open the image viewer
        val fp = viewModel.currentFootprint ?: return
        // With images [a, b, c] and filename b, the position is 1. A filename that is not found
        // gives -1, which takeIf turns into null, so the method returns.
        val position = fp.images?.indexOfFirst {
            it.filename == viewModel.params.imageFilename
        }?.takeIf { it >= 0 } ?: return
        
        // Open the viewer after a short delay
        lifecycleScope.launch {
            // After the 500 ms wait the view may be gone, so the lifecycle is checked again before
            // navigating.
            delay(500)
            if (!isViewLifecycleActive()) return@launch
            navigationService.showImageViewer(position, fp, user)
        }
    }
    
    // MARK: - Map Navigation
    
    private fun openMap() {
        // Open the map at this footprint
        navigationService.showMap(user, map, footprint = footprint)
    }

    companion object
}
