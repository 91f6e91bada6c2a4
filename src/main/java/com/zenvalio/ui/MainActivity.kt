/*
 * Hosts one navigation graph behind a bottom navigation bar and decides what back does across
 * tabs. Bar selections arrive in onBottomNavItemSelected, which records them in navigationHistory
 * unless navHistoryStack is locked. handleBackPress pops that history and reselects the previous
 * tab under the lock, so those program-made selections are not recorded again. Intents go to a
 * DeepLinkHandler on start and on new intents. EventBus events, received only between onResume and
 * onPause, schedule news checks and toggle a badge view, while FragmentCallbackDispatcher hands
 * API callbacks to the active fragment once one exists.
 */
package com.zenvalio.ui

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
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import app.api2.ZenvaLioApi
import app.api2.PremiumCallback
import com.zenvalio.app.R
import com.zenvalio.app.databinding.ActivityMainBinding
import com.zenvalio.core.service.NewsCheckJobService
import com.zenvalio.core.service.NewsCheckService
import com.zenvalio.core.util.NewsCountStore
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.bindNavigation
import com.zenvalio.core.util.getActiveFragment
import com.zenvalio.core.util.hideKeyboard
import com.zenvalio.core.util.isVisible
import com.zenvalio.core.util.setVisible
import com.zenvalio.core.util.suppressNavLongClick
import common.CoreUtil
import de.greenrobot.event.EventBus
import deeplink.DeepLinkTracker
import events.NewsBadgeEvent
import events.VersionEvent
import history.HistoryStack
import history.NavigationHistory
import kotlin.properties.Delegates
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.navigation.MainNavigator
import notify.DeepLinkHandler
import app.notify.NotificationHelper
import org.koin.android.ext.android.get
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.places.PlacesMapSharedData
import app.places.PlacesMapSharedDataStore
import app.ui.fragments.BaseFragment
import app.sharedsaved.ViewModelSaver
import startup.StartupChecker
import java.util.ArrayList
import java.util.LinkedHashMap

class MainActivity : AppCompatActivity() {
    /**
     * Starts at 0, so the first VersionEvent with any other version schedules a news check.
     */
    private var lastNewsVersion = 0L
    private var currentView: View? = null
    /**
     * LinkedHashMap keeps registration order, so interceptors run in the order fragments added
     * them; adding again for the same fragment replaces its interceptor in place.
     */
    private var touchListeners: MutableMap<Fragment, TouchInterceptor> = LinkedHashMap()
    /**
     * Reading this before onCreate assigns it throws IllegalStateException, which is why onCreate
     * works through inflatedBinding until the end.
     */
    private var binding: ActivityMainBinding by Delegates.notNull()
    private val navViewModel: PlacesMapSharedDataStore by viewModel()

    private val navigationHistory = NavigationHistory()
    val navHistoryStack: HistoryStack by lazy { createNavigationHistory() }
    val sessionManager: ZenvaLioApi by lazy { createSessionManager(this) }
    val analyticsTracker: CoreUtil by lazy { createAnalyticsTracker(this) }
    val toolbarController: SnackbarHelper by lazy { createToolbarController(this) }
    /**
     * Last tab chosen through the bar, tab_home excepted, and the tab that restoreSelectedTab puts
     * back.
     */
    private var selectedTabId: Int = R.id.tab_places_map
    /**
     * Values are the destinations treated as tab roots: handleBackPress tests membership with
     * containsValue, and a reselect pops back to the mapped destination; tab_home maps to its own
     * id.
     */
    private val tabToDestinationMap = mapOf(
        R.id.tab_places_map to R.id.community,
        R.id.tab_feed to R.id.feed,
        R.id.footprint_popup to R.id.footprints,
        R.id.tab_home to R.id.tab_home,
        R.id.tab_timeline to R.id.timeline
    )
    /**
     * Run after every back press; an action that throws is removed and never runs again.
     */
    private val pendingActions = ArrayList<() -> Unit>()

    /**
     * dispatchTouchEvent ignores the returned value, so an interceptor can watch events but cannot
     * consume them.
     */
    interface TouchInterceptor {
        fun onInterceptTouch(event: MotionEvent): Boolean
    }

    private fun getPendingActions() = pendingActions
    private fun createNavigationHistory() = HistoryStack()

    /**
     * Acts only when this activity is the task root. Clearing the intent afterwards makes the next
     * onStart see null and return early instead of handling the same link again.
     */
    private fun handleIntentNavigation(intent: Intent?) {
        if (intent == null || !isTaskRoot) return
        val handler = getKoin().get<DeepLinkHandler>()
        handler.handle(getCurrentFragmentWrapper(), getCurrentFragment(), Intent(intent))
        clearIntent()
    }
    /**
     * Runs on every onStart: bar selections are bound to onBottomNavItemSelected, any pending
     * intent goes to the deep-link handler, and each destination change then hides the keyboard.
     */
    private fun setupNavigation() {
        val navController = getNavController()
        NavigationUI.bindNavigation(binding.bottomNavigationBar, navController) {
            onBottomNavItemSelected(item = it)
        }
        handleIntentNavigation(intent = intent)
        setupDestinationListener(navController)
    }
    private fun clearIntent() {
        setIntent(null)
    }
    fun selectFirstTab() {
        runWithNavigationLock {
            selectFirstTabAction()
        }
    }
    fun selectSecondTab() {
        runWithNavigationLock {
            selectSecondTabAction()
        }
    }
    /**
     * The tab switch happens under the lock, so it adds no history entry; pass false to switch
     * tabs and keep the current back stack.
     */
    fun navigateToRootTab(resetNavigationStack: Boolean = true) {
        runWithNavigationLock { selectRootTabAction() }
        if (resetNavigationStack) {
            // Clear the back stack up to and including places_map
            getNavController().navigate(
                R.id.places_map, null, NavOptions.Builder()
                    .setPopUpTo(R.id.places_map, inclusive = true)
                    .build()
            )
        }
    }
    fun selectThirdTab() {
        runWithNavigationLock { selectLastTabAction() }
    }

    /**
     * Setting selectedItemId inside action reaches onBottomNavItemSelected while the lock is set,
     * so that selection is not pushed to navigationHistory.
     */
    private fun runWithNavigationLock(action: () -> Unit) {
        navHistoryStack.setLocked(true)
        action()
        navHistoryStack.setLocked(false)
    }

    private fun createSessionManager(activity: MainActivity) =
        ZenvaLioApi(activity.applicationContext, FragmentCallbackDispatcher(activity))

    private fun createAnalyticsTracker(activity: MainActivity): CoreUtil =
        activity.get<CoreUtil>()

    /**
     * isFragAtTop is true only when the active fragment implements ScrollsToTop and reports
     * isAtTop() as false.
     */
    fun handleBackPress() {
        val isFragAtTop =
            if (getActiveFragment() is ScrollsToTop) (getActiveFragment() as ScrollsToTop).isAtTop() == false
            else false
        val currentTab: Int? = navigationHistory.current()
        // When the first tab is the only history entry and its fragment is not at top, the entry
        // is dropped, so the empty-history check below can send the task back from community.
        if (currentTab == R.id.tab_places_map && navigationHistory.size() == 1 && isFragAtTop) {
            navigationHistory.pop()
        }
        val destinationId = getNavController().currentDestination?.id
        if (tabToDestinationMap.containsValue(destinationId)) {
            // Back leaves the app at the first tab's root; another tab's root with no history
            // returns to the first tab.
            if (navigationHistory.isEmpty() && destinationId == R.id.community) {
                moveTaskToBack(true)
            } else {
                // Example: with history [tab_places_map, tab_feed] at the feed root, popping
                // leaves tab_places_map current, and navigateToRootTab runs; an empty history
                // makes current() miss every case and also lands in the else branch.
                navigationHistory.pop()
                when (navigationHistory.current()) {
                    R.id.tab_places_map -> {navigateToRootTab()}
                    R.id.tab_feed -> selectSecondTab()
                    // footprint_popup is the item selectFirstTab sets, so it is what brings that
                    // tab back.
                    R.id.footprint_popup -> selectFirstTab()
                    R.id.tab_timeline -> selectThirdTab()
                    else -> {
                        navigateToRootTab()
                    }
                }
            }
        } else {
            // Below a tab's top-level destination, back stays inside that tab; at the start
            // destination (the welcome screen) it leaves the app.
            if (!getNavController().navigateUp()) moveTaskToBack(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Emitted only on a fresh creation, not when the activity is restored from saved state.
        if (savedInstanceState == null) {
            getKoin().get<ViewModelSaver>().emit()
        }
        val inflatedBinding = ActivityMainBinding.inflate(layoutInflater)
        val view = inflatedBinding.root
        setContentView(view)

        val bottomNav = inflatedBinding.bottomNavigationBar

        bottomNav.suppressNavLongClick()

        inflatedBinding.bottomNavigationBar.setOnItemReselectedListener { item ->
            onBottomNavItemReselected(item = item)
        }

        // Inflate the tab background into the first item of the bottom navigation menu
        val menuView = inflatedBinding.bottomNavigationBar.getChildAt(0) as ViewGroup
        // Assumes the bar's first child is its menu view and that view's first child is the first
        // item; a different structure fails the cast.
        val menuItemContainer = menuView.getChildAt(0) as ViewGroup
        layoutInflater.inflate(
            R.layout.premium_tab_colored_background_drawable,
            menuItemContainer,
            true
        )

        binding = inflatedBinding
        // The back handler and StartupChecker come last, after binding is set, since both can
        // reach code that reads it.
        registerBackPressHandler()
        StartupChecker(activity = this).check()
    }

    private fun registerBackPressHandler() {
        // The callback is always enabled, so system back never falls through to the default finish
        // and always goes to handleBackPress.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackPress()
                    // Iterating over a copy lets an action add or remove actions, and failed
                    // actions be removed, without disturbing the loop.
                    for (action in getPendingActions().toList()) {
                        try {
                            action.invoke()
                        } catch (e: Exception) {
                            getPendingActions().remove(action)
                        }
                    }
                }
            }
        )
    }

    private fun getNavController(): NavController {
        return findNavController(
            R.id.nav_host_fragment
        )
    }

    fun getNavHostContainer(): FragmentContainerView {
        return binding.navHostFragment
    }

    fun getCurrentFragmentWrapper(): MainNavigator? {
        // Null when no fragment is active, which callers such as the deep-link handler receive as
        // is.
        val frag = getActiveFragment()
        return if (frag != null) MainNavigator(frag) else null
    }

    fun getCurrentFragment(): Fragment? = getActiveFragment()
    private fun onBottomNavItemReselected(item: MenuItem) {
        // Items not in the map are ignored; popping with inclusive false keeps the tab root and
        // drops everything above it.
        val destId = tabToDestinationMap[item.itemId] ?: return
        getNavController().popBackStack(destId, false)
        (getActiveFragment() as? ScrollsToTop)?.scrollToTop()
    }

    private fun onBottomNavItemSelected(item: MenuItem): Boolean {
        // tab_home returns early, leaving selectedTabId unchanged and the history as it was. The
        // user's selections are pushed; the program's own (handleBackPress's among them, made
        // under the navigation lock) are not.
        when (item.itemId) {
            R.id.tab_home -> {
                getCurrentFragmentWrapper()?.returnToRoot()
                return true
            }
        }
        // The !! requires the navigation state to hold a value before any selection arrives, or it
        // throws.
        if (!navHistoryStack.getState().value!!.isLocked()) navigationHistory.push(item.itemId)
        selectedTabId = item.itemId
        // A user choosing the timeline resets the shared map arguments to defaults; a program-made
        // selection under the lock keeps them.
        if (item.itemId == R.id.tab_timeline) {
            if (!navHistoryStack.getState().value!!.isLocked()) {
                navViewModel.setArgs(PlacesMapSharedData())
            }
        }
        return false
    }
    private fun setupDestinationListener(navController: NavController) {
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            onDestinationChangedListener(controller, destination, arguments)
        }
    }

    private fun onDestinationChangedListener(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        hideKeyboard()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The new intent is not stored with setIntent; it is handled and tracked directly, with
        // the same task-root check.
        handleIntentNavigation(intent)
        trackDeepLink(intent = intent)
    }
    override fun onResume() {
        super.onResume()
        NotificationHelper.getInstance().clearUploadNotification()
        NotificationHelper.getInstance().clearAlertNotification()
        // greenrobot EventBus finds the onEventMainThread methods by name and calls them on the
        // main thread; registering here and unregistering in onPause limits delivery to the
        // resumed state.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // Captured before setupNavigation, which may clear the activity's intent, so trackDeepLink
        // still receives the one that started it.
        val startIntent = intent
        setupNavigation()
        trackDeepLink(startIntent)
    }

    // Pages such as the new trip's first one ask this activity for permissions: the answer goes on to the page shown.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded only to the active fragment; with none active it goes no
        // further.
        getActiveFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // Rebuilt on each call, so only the graph's start destination counts as top-level; the
        // fallback returns false, passing control to super.
        val appBarConfiguration: AppBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(null)
            .setFallbackOnNavigateUpListener { false }
            .build()
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    fun addTouchListener(fragment: Fragment, onTouchListener: TouchInterceptor) {
        touchListeners.put(fragment, onTouchListener)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every interceptor sees every event before normal dispatch, whatever it returns.
        for (onTouchListener in touchListeners.values) {
            onTouchListener.onInterceptTouch(ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    fun removeTouchListener(fragment: Fragment) {
        touchListeners.remove(fragment)
    }

    fun addPendingAction(event: () -> Unit) {
        pendingActions.add(event)
    }
    fun removePendingAction(event: () -> Unit) {
        pendingActions.remove(event)
    }

    fun restartActivity() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK replaces the whole task with a fresh instance, whose onCreate
        // gets a null savedInstanceState and so emits ViewModelSaver again.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivity(intent)
    }

    private fun trackDeepLink(intent: Intent?) {
        DeepLinkTracker(this, intent).track()
    }
    private fun selectFirstTabAction() {
        binding.bottomNavigationBar.selectedItemId = R.id.footprint_popup
    }
    private fun selectSecondTabAction() {
        binding.bottomNavigationBar.selectedItemId = R.id.tab_feed
    }
    private fun selectRootTabAction() {
        binding.bottomNavigationBar.selectedItemId = R.id.tab_places_map
    }
    private fun selectLastTabAction() {
        binding.bottomNavigationBar.selectedItemId = R.id.tab_timeline
    }
    private fun createToolbarController(activity: MainActivity) = SnackbarHelper(activity)

    fun isBottomNavVisible() = binding.bottomNavigationBar.isVisible()
    fun setBottomNavShown(value: Boolean) {
        binding.bottomNavigationBar.setVisible(value)
    }

    private fun setBottomNavVisibility(value: Boolean) {
        // Changes currentView rather than the bar, and does nothing while currentView is null.
        currentView?.setVisible(value)
    }
    fun onEventMainThread(event: VersionEvent) {
        // Example: from 0, version 7 schedules a check; a second event with 7 is ignored until the
        // version changes.
        if (lastNewsVersion != event.version) {
            lastNewsVersion = event.version
            scheduleNewsCheck()
        }
    }
    val bottomNavTopY: Int get() {
        val loc = IntArray(2)
        binding.bottomNavigationBar.getLocationInWindow(loc)
        // Index 1 holds the bar's top edge as a y coordinate in window space.
        return loc[1]
    }
    fun restoreSelectedTab() {
        // Not run under the lock, so the restored tab is pushed to navigationHistory like a user's
        // selection.
        if (binding.bottomNavigationBar.selectedItemId != selectedTabId) {
            binding.bottomNavigationBar.selectedItemId = selectedTabId
        }
    }

    fun onEventMainThread(event: NewsBadgeEvent) {
        setBottomNavVisibility(NewsCountStore.hasNews(this))
    }

    private fun scheduleNewsCheck() {
        if (Build.VERSION.SDK_INT > 23) {
            //runs on version of android newer than API level 23
            val serviceName = ComponentName(applicationContext, NewsCheckJobService::class.java)
            // Job id 0 is fixed, so scheduling again replaces a pending job with that id; the job
            // runs between 2 and 5 seconds later, on any network.
            val jobInfoBuilder = JobInfo.Builder(0, serviceName)
            jobInfoBuilder.setMinimumLatency(2000)
            jobInfoBuilder.setOverrideDeadline(5000)
            jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            val jobScheduler = applicationContext.getSystemService(JobScheduler::class.java)
            jobScheduler.schedule(jobInfoBuilder.build())
        } else {
            //runs on android API level 23 or lower
            val i = Intent(this, NewsCheckService::class.java)
            applicationContext.startService(i)
        }
    }

    /**
     * Passed to ZenvaLioApi so its callbacks reach the active BaseFragment, even when they arrive
     * before a fragment is active.
     */
    class FragmentCallbackDispatcher(private val activity: MainActivity) :
        PremiumCallback {
        /**
         * Checks up to six times, at attempts 0 through 5, with 200 ms pauses, about one second in
         * all, and then drops the callback. A non-null fragment that is not a BaseFragment drops
         * it at once. Each retry is a new coroutine in lifecycleScope, so destroying the activity
         * cancels it.
         */
        private fun dispatchWhenReady(attempt: Int, action: (BaseFragment) -> Unit) {
            activity.lifecycleScope.launch {
                if (activity.getActiveFragment() != null) {
                    activity.getActiveFragment()
                        ?.let { if (it is BaseFragment) action.invoke(it) }
                } else if (attempt < 5) {
                    delay(200)
                    dispatchWhenReady(attempt + 1, action)
                }
            }
        }

        override fun onRefresh() {
            // Each callback starts at attempt 0 and waits on its own, so several can be pending at
            // once.
            dispatchWhenReady(0) { frag ->
                frag.onRefresh()
            }
        }

        override fun onEvent(id: Int, metaData: Bundle, message: String) {
            dispatchWhenReady(0) { frag ->
                frag.onEvent(id, metaData, message)
            }
        }

        override fun onNotification(id: Int, metaData: Bundle) {
            dispatchWhenReady(0) { frag ->
                frag.onNotification(id, metaData)
            }
        }
    }
}
