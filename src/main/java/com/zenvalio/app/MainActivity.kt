/*
 * Hosts the app's navigation graph under a custom bottom navigation bar and routes everything that
 * leaves or returns to it. Tab choices go into a NavHistory that the back handler reads to decide
 * between popping inside a tab, switching to an earlier tab or sending the task to the back. The
 * footprint, trip and tracker screens start through activity-result launchers, and their results
 * either restore the last real tab, start another flow or begin an upload. NetworkManager
 * callbacks reach whichever BaseFragment is showing. EventBus events, received only while resumed,
 * toggle the overlay and schedule background news checks.
 */
package com.zenvalio.app

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.preference.PreferenceManager
import bottomnav.BottomNavState
import bottomnav.NavHistory
import cache.FileCache
import com.zenvalio.app.databinding.ActivityMainBinding
import com.zenvalio.app.footprintActivity.FootprintActivity
import com.zenvalio.app.sharedViewModel.SharedViewModelDataManager
import com.zenvalio.app.trip.TripFragment
import com.zenvalio.datamodel.Footprint
import com.zenvalio.service.FootprintUploadService
import com.zenvalio.service.NewsCheckJobService
import com.zenvalio.service.NewsCheckService
import com.zenvalio.util.MessageDisplayer
import com.zenvalio.util.disableShiftMode
import com.zenvalio.util.getCurrentFragment
import com.zenvalio.util.hideKeyboard
import com.zenvalio.util.isConnected
import com.zenvalio.util.isOverlayEnabled
import com.zenvalio.util.isVisible
import com.zenvalio.util.setVisible
import com.zenvalio.util.setupBottomNav
import de.greenrobot.event.EventBus
import events.BadgeUpdateEvent
import events.NewsUpdateEvent
import flags.FeatureFlags
import java.util.Calendar
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import mainscreen.MainViewModel
import mainscreen.MainViewModelEvent
import network.ApiResponseListener
import network.NetworkManager
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import session.SessionManager
import tripnavigation.NavigationRunner
import user.UserSession

/**
 * Host Activity for the app, responsible for:
 * - managing the bottom navigation
 * - setting up core infrastructure (NetworkManager, Navigation, etc.)
 * - delegating UI actions to fragments
 */
class MainActivity : AppCompatActivity() {

    /**
     * Reading this before setBinding runs in onCreate throws IllegalStateException, so nothing
     * that touches the binding may run earlier in the lifecycle.
     */
    private var binding: ActivityMainBinding by Delegates.notNull()

    // -------------------------------------------------------------------------
    // ViewModel
    // -------------------------------------------------------------------------

    private val mainViewModel: MainViewModel by viewModels()

    // -------------------------------------------------------------------------
    // NAVIGATION/UI — Bottom nav lifecycle
    // -------------------------------------------------------------------------

    private var lastSelectedItemId = R.id.homeMain
    /**
     * Records each bottom-nav item id as it is selected; handleBackPress reads and pops it to walk
     * back through earlier tabs.
     */
    private val navHistory = NavHistory()
    /**
     * Holds the signed-in, loaded and navigating flags that the tab and result handlers read and
     * set.
     */
    private val bottomNavState: BottomNavState by lazy {
        BottomNavState()
    }

    /**
     * Looked up again on every access instead of cached, so it needs the content view and nav host
     * to exist already; setupNavigation copies it into a local to avoid repeated lookups.
     */
    private val navController: NavController
        get() = Navigation.findNavController(this, R.id.fcv_nav_host_fragment)

    /**
     * Exposed so that a NavigationRunner can be bound to the host view.
     */
    val navHostView: FragmentContainerView
        get() = binding.navHostFragment

    /**
     * Maps each bottom-nav item to the destination that counts as that tab's root; back handling
     * and reselection use the values and keys respectively. The new-footprint item maps to its own
     * menu id because it opens an activity rather than a graph destination.
     */
    private val tabRootDestinations = mapOf(
        R.id.homeMain to R.id.mainFragment,
        R.id.searchMain to R.id.searchFragment,
        R.id.mapMain to R.id.mapAllTripsFragment,
        R.id.newFootprintMain to R.id.newFootprintMain,
        R.id.userMain to R.id.userFragment
    )

    /**
     * Results from the footprint intro and the footprint editor both arrive here and are
     * interpreted by handleNavResult.
     */
    private val footprintLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result -> handleNavResult(result) }

    /**
     * Results from the new/edit trip screen carry an optional map and are handled by
     * handleMapResult.
     */
    private val tripLauncher = registerForActivityResult(
        StartActivityForResult()
    ) { result -> handleMapResult(result) }

    private val trackerLauncher = registerForActivityResult(
        StartActivityForResult()
    ) {
        // The tracker's result is ignored; only the options menu is rebuilt when it returns.
        invalidateMenu()
    }

    // -------------------------------------------------------------------------
    // NAVIGATION/UI — Touch overlays
    // -------------------------------------------------------------------------
    private var touchListeners: MutableMap<Fragment, TouchListener> = LinkedHashMap()
    /**
     * Nothing in this class assigns this, so setOverlayVisible changes only a view set elsewhere.
     */
    private var overlayView: View? = null

    // -------------------------------------------------------------------------
    // SHARED SERVICES / INFRASTRUCTURE
    // -------------------------------------------------------------------------

    val serviceClient: NetworkManager by lazy {
        // Created on first use with the application context, and given an adapter that sends every
        // response back to the visible fragment.
        NetworkManager(applicationContext, ServiceCallbackAdapter())
    }

    val userSession: UserSession by lazy {
        // Resolved from Koin on first access rather than at construction.
        get<UserSession>()
    }

    val connectivityHelper: MessageDisplayer by lazy {
        // Used to show the no-connection message when an upload cannot start.
        MessageDisplayer(this)
    }

    // -------------------------------------------------------------------------
    // CALLBACK ADAPTER (NetworkManager → UI)
    // -------------------------------------------------------------------------

    /**
     * Adapts NetworkManager's response callbacks to the currently-visible fragment.
     */
    inner class ServiceCallbackAdapter : ApiResponseListener {

        /**
         * Every response type goes through launchCallback, so delivery waits for a visible
         * BaseFragment instead of being lost at once.
         */
        override fun onRequestSuccess(requestType: Int, metaData: Bundle) {
            launchCallback { fragment ->
                fragment.onRequestSuccess(requestType, metaData)
            }
        }

        override fun onRequestError(requestType: Int, metaData: Bundle, message: String) {
            launchCallback { fragment ->
                fragment.onRequestError(requestType, metaData, message)
            }
        }

        override fun onInvalidToken() {
            launchCallback { fragment ->
                fragment.onInvalidToken()
            }
        }

        /**
         * Launches a coroutine to handle the response via the currently-visible fragment.
         *
         * If no fragment is available yet, retries up to 5 times at 200ms intervals.
         */
        private fun launchCallback(
            attempt: Int = 0,
            callback: (BaseFragment) -> Unit
        ) {
            // lifecycleScope ties each attempt to this activity, so pending retries are cancelled
            // when it is destroyed.
            lifecycleScope.launch {
                val fragment = getCurrentFragment(this@MainActivity)

                // A non-null fragment that is not a BaseFragment matches neither branch, and the
                // callback is dropped without any retry.
                when (fragment) {
                    null -> {
                        // Fragment not available yet - retry if under limit
                        if (attempt < 5) {
                            // Retries happen for attempts 0 to 4, so a call whose fragment never
                            // appears makes six lookups with 1000 ms of total delay and is then
                            // dropped without notice.
                            delay(200)
                            // Each retry launches a new coroutine with the incremented counter
                            // rather than looping inside this one.
                            launchCallback(attempt + 1, callback)
                        }
                    }

                    is BaseFragment -> {
                        callback(fragment)
                    }
                }
            }
        }
    }



    // -------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh start rather than recreation after a configuration change,
        // so the shared data is marked as loaded only once per real launch.
        if (savedInstanceState == null) {
            getKoin().get<SharedViewModelDataManager>().updateDataHasBeenLoaded()
        }

        // Inflates root layout and activity-level bindings
        val inflatedBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(inflatedBinding.root)

        // Configure bottom navigation: disable shift mode and inflate custom nav item
        val bottomNavigationView = inflatedBinding.bottomNavigationBar
        // Disabled before the custom item is injected so that the item widths stay fixed.
        bottomNavigationView.disableShiftMode()
        // Re-selection pops the corresponding tab root
        inflatedBinding.bottomNavigationBar.setOnItemReselectedListener { onTabReselected(it) }

        // Reaches two levels into the bottom bar's internal view tree to find the container that
        // holds the menu item views; the casts depend on that layout.
        val container = (inflatedBinding.bottomNavigationBar.getChildAt(0) as ViewGroup)
            .getChildAt(0) as ViewGroup
        // Inflate custom center item into the container
        layoutInflater.inflate(R.layout.inflate_center_nav_item, container, true)

        // Store binding for later access
        setBinding(inflatedBinding)

        // Registered with this activity as the lifecycle owner, so the callback is active only
        // while the activity is at least started.
        registerBackHandler()
        // Clears the file cache on every creation, including recreations.
        FileCache(this).clean()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so the onEventMainThread handlers run only
        // while the activity is in the foreground.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Flags are loaded and then saved straight back each time the activity resumes.
        FeatureFlags.instance.load()
        FeatureFlags.instance.save()
        EventBus.getDefault().register(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the bottom-nav binding, the logout check and the destination
        // listener are applied each time the activity becomes visible.
        setupNavigation()
    }

    // -------------------------------------------------------------------------
    // NAVIGATION - Setup Methods
    // -------------------------------------------------------------------------

    private fun setupNavigation() {
        val navController = navController
        NavigationUI.setupBottomNav(
            binding.bottomNavigationBar,
            navController
        ) { item ->
            onBottomNavItemSelected(item)
        }
        val extras = intent.extras
        // A logout intent clears the session and replaces the whole back stack with the login
        // screen; popping up to the start destination inclusively leaves no earlier screen for
        // back to return to.
        if (extras?.getBoolean("com.zenvalio.app.LOGOUT") == true) {
            SessionManager.getInstance().logout()
            navController.navigate(
                R.id.loginFragment,
                null,
                NavOptions.Builder()
                    .setPopUpTo(
                        navController.graph.startDestinationId,
                        true
                    )
                    .build()
            )
        }

        // The listener only hides the soft keyboard on each destination change.
        navController.addOnDestinationChangedListener(::onNavDestinationChanged)
    }

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        // Every selection is recorded, including the new-footprint item, before any branching.
        navHistory.push(item.itemId)
        var consumed = false
        // The new-footprint item never becomes lastSelectedItemId, so a cancelled footprint flow
        // can restore the tab that was really active.
        if (item.itemId != R.id.newFootprintMain) {
            lastSelectedItemId = item.itemId
            if (item.itemId == R.id.userMain) {
                // Requires the state to have been published already; the user tab emits an event
                // for signed-out users so that the view model can react.
                val uiState = bottomNavState.state.value!!
                if (uiState.isSignedIn().not()) {
                    mainViewModel.emit(
                        MainViewModelEvent()
                    )
                }
            }
        } else {
            navigateToFootprint()
            // Returns true only for the new-footprint item, which opens an activity; every other
            // item returns false.
            consumed = true
        }
        return consumed
    }

    private fun onNavDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        args: Bundle?
    ) {
        // Runs on every destination change so that a keyboard left open on one screen does not
        // stay over the next.
        hideKeyboard(this)
    }

    private fun registerBackHandler() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The callback is always enabled, so every back press goes through handleBackPress
                // instead of the default finish.
                handleBackPress()
            }
        })
    }

    /**
     * Back handling: pops inside the current tab, otherwise returns to the previously
     * selected tab and finally moves the task to the back.
     */
    fun handleBackPress() {
        // Only fragments that implement ScrollsToTop can report being at the top; any other
        // fragment counts as not at the top.
        val isAtTop = if (getCurrentFragment(this) is ScrollsToTop) {
            !(getCurrentFragment(this) as ScrollsToTop).canScrollUp()
        } else {
            false
        }
        // Example: with a history of just homeMain and the home list scrolled to the top, this
        // pops the last entry so that the emptiness check below sends the task to the back.
        if (navHistory.peek() == R.id.homeMain && navHistory.size() == 1 && isAtTop) {
            navHistory.pop()
        }
        // Any screen deeper than a tab root pops within its tab first and leaves the history
        // unchanged.
        if (!tabRootDestinations.containsValue(navController.currentDestination?.id)) {
            navController.popBackStack()
            return
        }
        if (navHistory.isEmpty()) {
            moveTaskToBack(true)
            return
        }
        // Drops the current tab and opens whichever tab is now on top; an unknown id falls back to
        // the home tab.
        navHistory.pop()
        when (navHistory.peek()) {
            R.id.searchMain -> openSearchTab()
            R.id.mapMain -> openMapTab()
            R.id.userMain -> openProfileTab()
            else -> openHomeTab()
        }
    }

    // -------------------------------------------------------------------------
    // NAVIGATION - Helper Methods
    // -------------------------------------------------------------------------

    private fun selectMapTab() {
        // Setting selectedItemId goes through the bottom bar's normal selection path, the same as
        // a user tap.
        binding.bottomNavigationBar.selectedItemId = R.id.mapMain
    }

    /**
     * Tab switches that the code starts are wrapped so that bottomNavState marks them as
     * navigating while the selection changes.
     */
    fun openMapTab() = runWithNavLocked {
        selectMapTab()
    }

    private fun selectSearchTab() {
        binding.bottomNavigationBar.selectedItemId = R.id.searchMain
    }

    fun openSearchTab() = runWithNavLocked {
        selectSearchTab()
    }

    fun openHomeTab(popOtherFragments: Boolean = false) {
        runWithNavLocked {
            selectHomeTab()
        }
        // The pop to the home root runs after the navigating flag has been cleared again, and it
        // keeps mainFragment because the pop is not inclusive.
        if (popOtherFragments) {
            navController.popBackStack(
                R.id.mainFragment,
                inclusive = false
            )
        }
    }

    private fun selectHomeTab() {
        binding.bottomNavigationBar.selectedItemId = R.id.homeMain
    }

    private fun selectProfileTab() {
        binding.bottomNavigationBar.selectedItemId = R.id.userMain
    }

    fun openProfileTab() = runWithNavLocked {
        selectProfileTab()
    }

    // -------------------------------------------------------------------------
    // BINDING managers
    // -------------------------------------------------------------------------

    private fun setBinding(binding: ActivityMainBinding) {
        this.binding = binding
    }

    // -------------------------------------------------------------------------
    // RESULT/LAUNCHER handlers
    // -------------------------------------------------------------------------

    private fun handleMapResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            // The map comes back as a Parcelable extra; a missing extra or a wrong type yields
            // null, and nothing happens.
            val map = result.data?.extras
                ?.getParcelable<com.zenvalio.datamodel.Map>("com.zenvalio.app.EXTRA_MAP")

            if (map != null) {
                // The runner is built for each result around the nav host view, the lifecycle
                // scope and a fresh NavigationCallback, and then runs addMapToTrip for the session
                // user and the returned map.
                val navigationRunner = NavigationRunner(
                    navHostView,
                    lifecycleScope,
                    NavigationCallback(this)
                )
                navigationRunner.tryNavigation {
                    addMapToTrip(SessionManager.getInstance().user, map)
                }
            }
        } else {
            // Any non-OK result restores the tab that was selected before the trip screen opened.
            binding.bottomNavigationBar.selectedItemId = lastSelectedItemId
        }
    }

    // -------------------------------------------------------------------------
    // TOUCH EVENT DISPATCHER / overlay
    // -------------------------------------------------------------------------
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Listeners are called in registration order because the map is a LinkedHashMap; their
        // return values are ignored, and the event always continues to the normal dispatch.
        for (l in touchListeners.values) {
            l.handleTouch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    // -------------------------------------------------------------------------
    // HELPERS / UTILITIES
    // -------------------------------------------------------------------------

    /**
     * Registers a TouchListener to receive the touch events of this activity.
     */
    fun registerTouchListener(fragment: Fragment, listener: TouchListener) {
        // Keyed by fragment, so registering again for the same fragment replaces its listener and
        // keeps its original position in the call order.
        touchListeners[fragment] = listener
    }

    /** removes the touch listener for a fragment. */
    fun unregisterTouchListener(fragment: Fragment) {
        // Fragments must unregister themselves; otherwise the map keeps a reference to them.
        touchListeners.remove(fragment)
    }


    private fun onTabReselected(item: MenuItem) {
        // Items without a root entry are ignored; otherwise the tab is popped to its root without
        // removing the root, and a ScrollsToTop fragment is then scrolled back up.
        tabRootDestinations[item.itemId]?.let { tabRoot ->
            navController.popBackStack(tabRoot, inclusive = false)
            val fragment = getCurrentFragment(this)
            if (fragment is ScrollsToTop) {
                fragment.scrollToTop()
            }
        }
    }

    fun navigateToTracker() {
        trackerLauncher.launch(Intent(this, TrackerActivity::class.java))
        // The transition is overridden right after launching so that the tracker slides up from
        // the bottom.
        overridePendingTransition(R.anim.anim_slide_bottom_enter, R.anim.anim_slide_out)
    }

    fun navigateToNewTrip() {
        val intent = Intent(this, NewEditTripActivity::class.java)
        tripLauncher.launch(intent)
    }

    fun navigateToFootprint(
        noAnimation: Boolean = false,
        reselectBottomNavigationOnCancelAction: Boolean = false
    ) {
        // The flag is stored before the session check, so it is set even when no user exists and
        // the method returns early.
        bottomNavState.setFlags(reselectBottomNavigationOnCancelAction)
        val user = SessionManager.getInstance().user ?: return
        // The intro applies only to animated launches by a user who is not signed in and has zero
        // countries.
        if (
            (noAnimation.not() && user.countries == 0 && SessionManager.getInstance().isSignedIn.not())
        ) {
            // show the intro at most once a day
            val pref = PreferenceManager.getDefaultSharedPreferences(this)
            val lastShown: Long = pref.getLong(
                "com.zenvalio.app.SHARED_PREF_LAST_FOOTPRINT_INTRO.",
                0
            )
            val currentTime = Calendar
                .getInstance()
                .timeInMillis
            // One day is 86,400,000 ms, which still fits in an Int. With the default lastShown of
            // 0 the check below always passes, so the first eligible launch shows the intro and
            // records the time.
            val oneDay = 1000 * 60 * 60 * 24
            val oneDayAgo = currentTime - oneDay
            // The timestamp is saved before the intro launches, so an intro that is cancelled
            // still counts toward the once-a-day limit.
            if (lastShown < oneDayAgo) {
                pref.edit()
                    .putLong("com.zenvalio.app.SHARED_PREF_LAST_FOOTPRINT_INTRO.", currentTime)
                    .apply()
                // show footprint intro
                val intent = Intent(this, FootprintIntroActivity::class.java)
                footprintLauncher.launch(intent)
                return
            }
        }
        // A new footprint started from a trip screen is linked to that trip through its id.
        val footprint = Footprint.createInstanceForFootprintActivity()
        val fragment = getCurrentFragment(this)
        if (fragment is TripFragment) {
            footprint.mapId = fragment.getTrip().id
        }
        // The flags mark the footprint as a new draft; the no-animation flag is used when the
        // footprint flow restarts itself from handleNavResult.
        val intent = Intent(this, FootprintActivity::class.java).apply {
            if (noAnimation) {
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            }
            putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", footprint)
            putExtra("com.zenvalio.app.EXTRA_NEW_DRAFT", true)
            putExtra("com.zenvalio.app.EXTRA_FOOTPRINT_NEW", true)
        }
        footprintLauncher.launch(intent)
        if (!noAnimation) {
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left)
        }

    }

    /**
     * The fallback listener returns false, so when the controller cannot navigate up the call
     * falls through to the default behaviour.
     */
    override fun onSupportNavigateUp() = navController.navigateUp(
        AppBarConfiguration.Builder(navController.graph)
            .setFallbackOnNavigateUpListener { false }
            .build()
    ) || super.onSupportNavigateUp()

    // -------------------------------------------------------------------------
    // BADGE AND OVERLAY
    // -------------------------------------------------------------------------

    @Suppress("unused")
    fun onEventMainThread(event: BadgeUpdateEvent) {
        // Toggle overlay when badge information changes.
        setOverlayVisible(isOverlayEnabled(this))

    }

    /**
     * EventBus on the main thread calls both handlers by naming convention, so nothing in this
     * class calls them directly.
     */
    @Suppress("unused")
    fun onEventMainThread(event: NewsUpdateEvent) {
        // Only handle each update event once to prevent duplicate job scheduling
        if (lastNewsCheckId != event.id) {
            // lastNewsCheckId starts at 0, so an event with id 0 is treated as already handled
            // unless another id arrives first.
            lastNewsCheckId = event.id
            scheduleNewsCheck()
        }
    }

    private var lastNewsCheckId: Long = 0

    // -------------------------------------------------------------------------
    // INNER CLASSES / Utils
    // -------------------------------------------------------------------------

    private fun setOverlayVisible(show: Boolean) {
        // Does nothing while overlayView is null.
        overlayView?.let { setVisible(it, show) }
    }

    fun isBottomNavVisible(): Boolean {
        return isVisible(binding.bottomNavigationBar)
    }

    fun setBottomNavVisible(isVisible: Boolean) {
        setVisible(binding.bottomNavigationBar, isVisible)
    }

    private fun runWithNavLocked(action: () -> Unit) {
        // The flag is true only while the action runs synchronously; navigation that completes
        // later sees it cleared again.
        bottomNavState.setFlags(isNavigating = true)
        action()
        bottomNavState.setFlags(isNavigating = false)
    }

    val navBarTopY: Int
        get() {
            // getLocationInWindow fills x and y, so index 1 is the bar's top edge in window
            // coordinates.
            val loc = IntArray(2)
            binding.bottomNavigationBar.getLocationInWindow(loc)
            return loc[1]
        }

    private fun handleNavResult(result: ActivityResult) {
        when (result.resultCode) {
            RESULT_OK -> {
                when {
                    // The footprint screen can ask for a follow-up flow through the result action:
                    // a new trip, or another footprint launched without animation.
                    result.data?.action == "newTrip" -> navigateToNewTrip()
                    result.data?.action == "newFootprint" -> navigateToFootprint(
                        noAnimation = true
                    )

                    else -> {
                        // A result without the datamodel footprint extra returns to the home root;
                        // one with it keeps the current screen.
                        if (result.data?.hasExtra(
                                "com.zenvalio.datamodel.EXTRA_FOOTPRINT"
                            ) != true
                        ) {
                            openHomeTab(popOtherFragments = true)
                        }
                        // An upload footprint starts the upload service only when a network is
                        // available; otherwise the user sees the no-connection message and the
                        // footprint is not queued here.
                        result.data?.getParcelableExtra<Footprint>(
                            "com.zenvalio.app.EXTRA_FOOTPRINT_UPLOAD"
                        )?.apply {
                            if (isConnected(this@MainActivity)) {
                                FootprintUploadService.startUpload(applicationContext, this)
                            } else {
                                connectivityHelper.showNoConnection()
                            }
                        }
                    }
                }
            }

            RESULT_CANCELED -> {
                // restore the last tab only once the state has been loaded
                val uiState = bottomNavState.state.value
                // A cancel before the state is loaded, or while it is null, leaves the current
                // selection unchanged.
                if (uiState?.isLoaded() == true) {
                    binding.bottomNavigationBar.selectedItemId = lastSelectedItemId
                }
            }

            else -> {
                // restore the last tab
                binding.bottomNavigationBar.selectedItemId = lastSelectedItemId
            }
        }
    }

    /**
     * Implemented by fragments that need to observe raw touches before the view hierarchy handles
     * them.
     */
    interface TouchListener {
        /** Handle a [MotionEvent] dispatched to [MainActivity]. */
        fun handleTouch(ev: MotionEvent): Boolean
    }

    /**
     * Schedules a news check to run in the background.
     *
     * Above API 23 a job is scheduled with JobScheduler; otherwise
     * NewsCheckService is started directly.
     */
    private fun scheduleNewsCheck() {
        // SDK_INT greater than M means API 24 and up use JobScheduler; API 23 and below start the
        // service directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            scheduleNewsJob()
        } else {
            // start the service directly on older devices
            val i = Intent(this, NewsCheckService::class.java)
            applicationContext.startService(i)
        }
    }

    /**
     * Schedules NewsCheckJobService with JobScheduler: it runs between 2 and 5 seconds
     * from now and needs a network connection.
     */
    private fun scheduleNewsJob() {
        // A fixed id means each new schedule replaces any pending job with the same id instead of
        // queueing a second one.
        val jobScheduleId = 0 // unique identifier of the job
        // Specify which JobService should handle this job
        val cn = ComponentName(applicationContext, NewsCheckJobService::class.java)
        val builder = JobInfo.Builder(jobScheduleId, cn)
            .setMinimumLatency(2000) // Wait at least 2 seconds before scheduling
            .setOverrideDeadline(5000) // Must run within 5 seconds
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY) // Needs network connectivity

        val js = applicationContext.getSystemService(JobScheduler::class.java)
        // The return value of schedule is ignored, so a failed schedule is not reported.
        js.schedule(builder.build())
    }
}
