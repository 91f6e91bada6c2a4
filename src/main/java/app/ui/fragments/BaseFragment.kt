/*
 * Base class for screens that share the setup below. Its helpers are created lazily from the host
 * MainActivity or its context. onViewCreated applies orientation, system bar colors, soft input
 * mode and bottom-nav visibility. onResume logs a screen view and makes the orientation and
 * night-mode observers dispatch. A process-wide HTTP response cache is installed in onCreate and
 * flushed in onDestroy. The helpers call requireActivity or requireContext and cast to
 * MainActivity, so they must first be read while the fragment is attached to a MainActivity.
 */
package app.ui.fragments

import android.content.pm.ActivityInfo
import android.net.http.HttpResponseCache
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import app.api2.ZenvaLioApi
import app.common.AnalyticsTracker
import app.common.StartupRunner
import app.navigation.MainNavigator
import app.ui.actionbar.ActionBarHelper
import com.zenvalio.R
import com.zenvalio.core.util.AppPreferences
import com.zenvalio.core.util.NightModeObserver
import com.zenvalio.core.util.OrientationObserver
import com.zenvalio.core.util.SnackbarHelper
import com.zenvalio.core.util.SystemBarsController
import com.zenvalio.ui.MainActivity
import com.zenvalio.ui.viewModels.AppBarConfiguratorProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin
import java.io.File
import java.io.IOException

/**
 * Parent Fragment class of other fragment classes. Add all common logic in this class.
 */
abstract class BaseFragment @JvmOverloads constructor(private val bottomBarHidden: Boolean = false) : BaseScreenFragment() {
    /**
     * Only an AppBarConfiguratorProvider gets its app bar config reapplied after a UI mode change.
     * Null or other view models are skipped. A screen overrides either this property or
     * getAppBarProvider(); the function keeps its own JVM name so the two don't clash, so an
     * override of the function returns a subtype of ViewModel (one typed ViewModel clashes with the
     * property's getter).
     */
    open val appBarProvider: ViewModel? get() = getAppBarProvider()

    @Suppress("INAPPLICABLE_JVM_NAME")
    @JvmName("appBarProviderOf")
    open fun getAppBarProvider(): ViewModel? = null

    /**
     * Throws ClassCastException if the host activity is not a MainActivity, and
     * IllegalStateException if the fragment is detached.
     */
    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    /**
     * Each lazy helper is built once per fragment instance, on its first read, and keeps the
     * activity or context that was current at that moment.
     */
    val navigator: MainNavigator by lazy { createNavigator(this) }
    protected val contextHelper: AppPreferences by lazy { createContextHelper(this) }
    val storage: ZenvaLioApi by lazy { createStorage(this) }
    val analytics: AnalyticsTracker by lazy { createAnalytics(this) }
    val coreUtil: SnackbarHelper by lazy { createCoreUtil(this) }
    protected open val dialogHelper: OrientationObserver by lazy { createDialogHelper(this) }
    private val viewModelHelper: NightModeObserver by lazy { createViewModelHelper(this) }
    val barController: SystemBarsController by lazy { createBarController(this) }

    /**
     * Override this to provide a screen name for screen view tracking. Null = no tracking.
     */
    open val screenName: String? get() = null

    companion object {
        /**
         * storage, analytics and coreUtil return objects the activity already owns, so all
         * fragments share them. The navigator and the observers are new for each fragment.
         */
        private fun createStorage(baseFragment: BaseFragment): ZenvaLioApi {
            return (baseFragment.requireActivity() as MainActivity).sessionManager
        }

        private fun createNavigator(baseFragment: BaseFragment): MainNavigator {
            return MainNavigator(baseFragment)
        }

        /**
         * Passes the fragment as the callback, which is why this class implements the observer
         * callback interfaces through BaseScreenFragment.
         */
        private fun createDialogHelper(baseFragment: BaseFragment): OrientationObserver {
            return OrientationObserver(baseFragment.requireContext(), baseFragment)
        }

        private fun createContextHelper(baseFragment: BaseFragment): AppPreferences {
            return AppPreferences(baseFragment.requireContext())
        }

        private fun createViewModelHelper(baseFragment: BaseFragment): NightModeObserver {
            return NightModeObserver(baseFragment.requireContext(), baseFragment)
        }

        private fun createBarController(
            baseFragment: BaseFragment
        ): SystemBarsController {
            return SystemBarsController(baseFragment.mainActivity)
        }

        private fun createAnalytics(baseFragment: BaseFragment): AnalyticsTracker {
            return baseFragment.mainActivity.analyticsTracker
        }

        private fun createCoreUtil(baseFragment: BaseFragment): SnackbarHelper {
            return baseFragment.mainActivity.toolbarController
        }
    }

    /**
     * Open, so a subclass override also changes the default colors that onViewCreated applies.
     */
    open fun setStatusBar(color: Int, isLightStatusBar: Boolean) {
        barController.setNavigationBarColor2(color)
        barController.setLightStatusBar(isLightStatusBar)
    }

    /**
     * Does nothing when the fragment has no activity. A null mode means SOFT_INPUT_ADJUST_RESIZE.
     */
    open fun setSoftInputMode(mode: Int? = null) {
        activity?.window?.setSoftInputMode(
            mode ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    /**
     * Orientation changes are ignored here. Subclasses override this to react.
     */
    override fun onOrientationChanged(newOrientation: Int) {
    }

    /**
     * Runs on the activity's lifecycle scope. It waits 100 ms, recreates MainActivity and then
     * reapplies the app bar config. Nothing happens if the fragment has no activity.
     */
    override fun onUiModeChanged(uiMode: Int) {
        activity?.lifecycleScope?.launch {
            delay(100)
            mainActivity.recreate()
            applyAppBarConfiguration()
        }
    }

    /**
     * A null orientation resolves from R.bool.isPhone. If isPhone is true the screen is locked to
     * portrait. Otherwise it is SCREEN_ORIENTATION_UNSPECIFIED, so the system decides.
     */
    override fun setScreenOrientation(orientation: Int?) {
        val isPhone = resources.getBoolean(R.bool.isPhone)
        activity?.requestedOrientation = (orientation
            ?: if (isPhone) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable HTTP response caching (10MB)
        val httpCacheDir = File(requireContext().cacheDir, "http")
        // install runs on every fragment creation. An IOException is caught, so the fragment still
        // gets created without the cache.
        try {
            HttpResponseCache.install(httpCacheDir, 10 * 1024 * 1024L)
        } catch (e: IOException) {
            "HTTP response cache installation failed:$e"
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Flush cached data to disk
        val cache = HttpResponseCache.getInstalled()
        // getInstalled returns null when no cache is installed, and the safe call then skips the
        // flush.
        cache?.flush()
    }

    override fun onResume() {
        super.onResume()
        // Screens whose screenName is null are not tracked. For example, a screen named "Feed" in
        // a class FeedFragment logs screen_view with screen_name=Feed and
        // screen_class=FeedFragment.
        screenName?.let { name ->
            analytics.logEvent(
                "screen_view",
                mapOf(
                    "screen_name" to name,
                    "screen_class" to this::class.java.simpleName
                )
            )
        }
        // These observers were built with this fragment as their callback, and they are asked to
        // dispatch on every resume, not only the first.
        dialogHelper.dispatchOrientation()
        viewModelHelper.dispatchUiMode()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order is orientation, then bar colors from resources, then ADJUST_RESIZE, then
        // bottom nav. bottomBarHidden is inverted, so passing true hides the bar.
        setScreenOrientation()
        val color = com.zenvalio.core.R.color.systemBarColor
        setStatusBar(
            requireContext().resources.getColor(color),
            requireContext().resources.getBoolean(com.zenvalio.core.R.bool.isStatusBarLightBackground)
        )
        setSoftInputMode()
        if (activity is MainActivity) {
            mainActivity.setBottomNavShown(!bottomBarHidden)
        }
    }

    override fun onRefresh() {
        refreshAccount()
    }


    override fun onEvent(requestType: Int, metaData: Bundle, message: String) {
        //NOP
    }

    /**
     * The snackbar is shown only for request type 121 when the bookmarked extra is present and
     * true. A missing extra counts as false.
     */
    override fun onNotification(requestType: Int, metaData: Bundle) {
        if (requestType == 121
            && metaData.getBoolean("com.zenvalio.app.EXTRA_BOOKMARKED", false)
        ) {
            coreUtil.showMessageRes(R.string.footprint_booked)
        }
    }

    /**
     * The coroutine runs on the activity's scope, not the fragment's. StartupRunner is resolved
     * from Koin at call time, and the activity restarts only after runStartupTasks returns.
     */
    fun refreshAccount() {
        mainActivity.lifecycleScope.launch {
            val startupRunner = this@BaseFragment.getKoin().get<StartupRunner>()
            startupRunner.runStartupTasks()
            mainActivity.restartActivity()
        }
    }

    /**
     * Returns early unless the provider implements AppBarConfiguratorProvider. The open getter is
     * read twice, so an override that computes a new value each time may yield different objects.
     * A null config is left alone. Otherwise its appBar is rewrapped in an ActionBarHelper bound
     * to the current MainActivity.
     */
    private fun applyAppBarConfiguration() {
        if (appBarProvider !is AppBarConfiguratorProvider) {
            return
        }
        val listViewModel = appBarProvider as AppBarConfiguratorProvider
        val config = listViewModel.config
        if (config != null) {
            listViewModel.setConfig(ActionBarHelper(mainActivity, config.appBar, true))
        }
    }
}
