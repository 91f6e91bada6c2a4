/*
 * Sets up the app process at startup: onCreate wires dependency injection, the database,
 * notification channels, the upload service and lifecycle callbacks in a fixed order, then passes
 * cache cleanup and the Polyline startup task to a one-shot background thread. Every get<...>()
 * call depends on KoinBootstrap.start having run, and the upload service reuses the "upload"
 * channel created just before it. AppLifecycleObserver restarts or stops an active travel tracker
 * on each return to the foreground, and orientation is locked to portrait when the
 * alt_image_layout resource is true.
 */
package com.zenvalio

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager
import app.api.StringResources
import base.BaseApplication
import app.di2.KoinBootstrap
import com.zenvalio.core.util.AppPreferences
import com.zenvalio.core.util.TempFileCleaner
import com.zenvalio.ui.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.data.repository.DatabaseManager
import di.CoreModule
import di.FeatureModule
import di.TripCardActions
import di.koinModule
import imaging.ImageLoaderModule
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.RetryPolicyConfig
import net.gotev.uploadservice.network.hurl.HurlStack
import app.notify.NotificationHelper
import org.koin.android.ext.android.get
import app.sharedsaved.ViewModelSaver
import sdk.SdkInitializer
import setup.StartupTasks
import storage.Polyline
import app.travel.TravelTracker

class ZenvaLioApplication : BaseApplication() {
    /** Starts or stops the travel tracker when the app process comes to the foreground */
    class AppLifecycleObserver : DefaultLifecycleObserver {
        /**
         * ProcessLifecycleOwner dispatches onStart when the first activity of the process starts,
         * so this runs on each return to the foreground; nothing happens unless the tracker is
         * already active, and it keeps running only while a current user exists.
         */
        override fun onStart(owner: LifecycleOwner) {
            if (TravelTracker.getInstance().isTrackerActive()) {
                if (DatabaseManager.getInstance().getCurrentUser() != null) {
                    TravelTracker.getInstance().start()
                } else {
                    TravelTracker.getInstance().stopTracking()
                }
            }
        }
    }

    companion object {

        /**
         * Portrait when R.bool.alt_image_layout is true, otherwise unspecified so the system
         * chooses; the same resource drives the pre-create lock registered in onCreate.
         */
        fun applyConfiguredOrientation(activity: MainActivity) {
            activity.setRequestedOrientation(
                if (activity.resources.getBoolean(R.bool.alt_image_layout)) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                },
            )
        }

        fun resetOrientation(activity: Activity) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
    }

    /**
     * Resolves Polyline from Koin, so it must only run after KoinBootstrap.start; onCreate reaches
     * it only through initInBackground on a worker thread.
     */
    private fun initStartupTask() {
        val polylineInitTask = get<Polyline>()
        polylineInitTask.init()
    }

    private fun createNotificationChannels() {
        // Channels exist only from Android 8.0 (API 26), so older versions skip all of this.
        // Recreating an existing id only updates its name and description, so settings such as
        // sound or vibration take effect only when an id is first created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NotificationManager::class.java) ?: return

            //news notification channel
            notificationManager.getNotificationChannel("news")?.let {
                notificationManager.deleteNotificationChannel("news")
            }
            NotificationChannel(
                    "channel_news",
                    getString(R.string.channel_news_name),
                    NotificationManager.IMPORTANCE_HIGH,
                )
                .apply {
                    description = getString(R.string.channel_news_description)
                    setShowBadge(true)
                    // The pattern alternates off and on durations in milliseconds: no delay, then
                    // one 20 ms pulse, with sound turned off.
                    vibrationPattern = longArrayOf(0L, 20L)
                    setSound(null, null)
                    enableVibration(true)
                }
                .let { newNotificationChannel ->
                    notificationManager.createNotificationChannel(newNotificationChannel)
                }

            // Upload Notification Channel
            NotificationChannel(
                "upload",
                getString(R.string.upload_channel_name),
                NotificationManager.IMPORTANCE_NONE,
            )
                .apply {
                    // This id is the one passed to UploadServiceConfig.initialize in onCreate;
                    // IMPORTANCE_NONE keeps upload notifications from being shown.
                    description = getString(R.string.upload_channel_description)
                    setShowBadge(false)
                }
                .let { uploadChannel -> notificationManager.createNotificationChannel(uploadChannel) }

            // reminder notification channel
            notificationManager.getNotificationChannel("reminder")?.let {
                notificationManager.deleteNotificationChannel("reminder")
            }
            NotificationChannel(
                    "channel_reminder",
                    getString(R.string.channel_reminders_name),
                    NotificationManager.IMPORTANCE_HIGH,
                )
                .apply {
                    description = getString(R.string.channel_reminders_description)
                    setShowBadge(false)
                }
                .let { newNotificationChannel ->
                    notificationManager.createNotificationChannel(newNotificationChannel)
                }

            // Travel tracker channel
            notificationManager.getNotificationChannel("traveltracker")?.let {
                notificationManager.deleteNotificationChannel("traveltracker")
            }
            // Low importance with sound, vibration and lights off keeps the tracker notification
            // silent, and VISIBILITY_PRIVATE hides its content on a secure lock screen.
            NotificationChannel(
                    "travel_tracker",
                    getString(R.string.travel_tracker),
                    NotificationManager.IMPORTANCE_LOW,
                )
                .apply {
                    description = getString(R.string.travel_tracker_description)
                    name = getString(R.string.travel_tracker)
                    setShowBadge(false)
                    setSound(null, null)
                    enableVibration(false)
                    enableLights(false)
                    lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                }
                .let { newNotificationChannel ->
                    notificationManager.createNotificationChannel(newNotificationChannel)
                }
            // Direct notification channel
            notificationManager.getNotificationChannel("channel_direct")?.let {
                notificationManager.deleteNotificationChannel("channel_direct")
            }
            NotificationChannel(
                    "direct",
                    getString(R.string.channel_direct_name),
                    NotificationManager.IMPORTANCE_HIGH,
                )
                .apply {
                    description = getString(R.string.channel_direct_description)
                    setShowBadge(true)
                    lockscreenVisibility = Notification.VISIBILITY_PRIVATE
                }
                .let { newNotificationChannel ->
                    notificationManager.createNotificationChannel(newNotificationChannel)
                }
        }
    }

    /**
     * Runs on the worker thread started in onCreate, so cache cleanup and Polyline init overlap
     * the rest of startup instead of blocking it.
     */
    private fun initInBackground(context: ZenvaLioApplication) {
        TempFileCleaner.cleanPdfCache(context, 14)
        TempFileCleaner.cleanGpxCache(context, 1)

        context.initStartupTask()
    }

    override fun onCreate() {
        // Order matters below: Koin must start before any get<...>() call, and the database is
        // initialized before the ViewModel saver and the foreground observer can query it.
        super.onCreate()

        StringResources.init(this)

        StartupTasks.execute()

        KoinBootstrap.start(
            this,
            koinModule,
            CoreModule.module(),
            FeatureModule.module(),
            TripCardActions.module(),
        )

        DatabaseManager.getInstance().init2(this)

        val viewModelSaver = get<ViewModelSaver>()
        viewModelSaver.registerCallbacks()
        viewModelSaver.saveViewModels()

        NotificationHelper.getInstance().setContext(this)
        TravelTracker.init(applicationContext)
        // Added after TravelTracker.init because the observer calls TravelTracker.getInstance()
        // when the process starts.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())

        registerActivityLifecycleCallbacks(CurrentActivityTracker())

        SdkInitializer.initialize(this)

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        createNotificationChannels()
        // Installs a process-wide HttpURLConnection cookie handler with the default in-memory
        // store and ACCEPT_NONE, so no response cookie is stored or sent back, including by the
        // upload stack below.
        CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_NONE))
        // The false argument turns off the upload library's debug mode.
        UploadServiceConfig.initialize(this, "upload", false)
        // HttpURLConnection stack with user agent "android", redirects followed, caches off, a 5 s
        // connect timeout and a 120 s read timeout.
        UploadServiceConfig.httpStack = HurlStack("android", true, false, 5000, 120000)

        // Zero default retries, so a failed upload is reported as failed instead of being retried.
        UploadServiceConfig.retryPolicy = RetryPolicyConfig(0, 1, 1, 0)
        // One thread with an unbounded queue runs uploads one at a time in submission order and
        // never rejects a new one.
        UploadServiceConfig.threadPool =
            ThreadPoolExecutor(
                1, // # of core threads
                1, // max number of threads
                5L, // 5 seconds keep alive
                TimeUnit.SECONDS, // time unit for keep alive
                LinkedBlockingQueue<Runnable>(), // unbounded queue
            )
        // With readAgain false, defaults are written only once, so values the user has changed are
        // not overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preference_defaults, false)

        // Database maintenance
        DatabaseManager.getInstance().resetSyncStatusAsync()
        // Clean caches and run the startup task in the background
        val executor = Executors.newSingleThreadExecutor()
        // shutdown() still lets the submitted task finish but accepts no more, so the thread ends
        // once initInBackground returns.
        executor.submit { initInBackground(this) }
        executor.shutdown()

        AppPreferences(this).setLastUploadedFootprintId(null)

        registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {

                // Locks to portrait when configured, except for the listed activities
                override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Runs before the activity's own onCreate, so orientation is set before its
                    // layout inflates; the platform sends this callback only from Android 10 (API
                    // 29). Matching by simpleName exempts any class with one of the three names in
                    // any package: with alt_image_layout true, an ImageGalleryActivity keeps its
                    // orientation while a MainActivity is forced to portrait.
                    val activityName = activity.javaClass.simpleName
                    val isAllowed = activityName == "FootprintActivity" || activityName == "AttachmentPreviewActivity" || activityName == "ImageGalleryActivity"

                    if (resources.getBoolean(R.bool.alt_image_layout)) {
                        if (!isAllowed) {
                            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        }
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    /* no-op */
                }

                override fun onActivityStarted(activity: Activity) {
                    /* no-op */
                }

                override fun onActivityResumed(activity: Activity) {
                    /* no-op */
                }

                override fun onActivityPaused(activity: Activity) {
                    /* no-op */
                }

                override fun onActivityStopped(activity: Activity) {
                    /* no-op */
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    /* no-op */
                }

                override fun onActivityDestroyed(activity: Activity) {
                    /* no-op */
                }
            }
        )
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    /**
     * Empty subclass whose behavior all comes from ImageLoaderModule.
     */
    class YourAppGlideModule : ImageLoaderModule()
}
