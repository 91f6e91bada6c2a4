/*
 * Sets up the whole process when the app starts. onCreate runs a fixed chain of setup calls on the
 * main thread: core and repository settings, the session, shared view-model data, feature flags
 * and the account. It then creates the notification channels, sets the cookie and upload-service
 * rules and restores the session. Startup tasks go to a one-off background thread, so they can
 * finish after onCreate returns. A process-wide lifecycle observer resumes or starts the user
 * session on each return to the foreground, and two paths lock activities to portrait on big
 * screens.
 */
package com.zenvalio.app

import account.AccountSession

import base.BaseApplication

import bootstrap.AppBootstrap

import session.SessionManager

import features.FeatureFlags

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.preference.PreferenceManager

import com.bumptech.glide.module.AppGlideModule
import com.zenvalio.app.sharedViewModel.SharedViewModelDataManager
import com.zenvalio.util.SharedPrefsHelper
import com.zenvalio.util.StartupHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics

import core.CoreSetup

import environment.ApiSettings
import environment.CacheSettings
import environment.ClientSettings
import environment.LoggingSettings

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import repositories.RepositoryConfig

import net.gotev.uploadservice.UploadServiceConfig
import net.gotev.uploadservice.data.RetryPolicyConfig
import net.gotev.uploadservice.network.hurl.HurlStack

import org.koin.android.ext.android.get

import services.BackgroundServices

import startup.StartupRunner

class ZenvaLioApplication : BaseApplication() {
    /**
     * Resolves StartupRunner through Koin and runs it. It is called only from runStartupTasks, so
     * it runs on the background thread started in onCreate and not on the main thread.
     */
    private fun initializeServices() {
        get<StartupRunner>().run()
    }

    /**
     * NotificationChannel exists only from API 26, so older devices skip this block and get no
     * channels. It runs on every launch; recreating a channel that already exists keeps the
     * importance the user may have changed.
     */
    private fun createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= 26) {
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            // If the system service is missing, the method returns and no channel is created or
            // removed.
            if (notificationManager == null) {
                return
            }
            // The old id "news" is replaced by "channel_news"; it is deleted only if it still
            // exists, so the call is harmless after the first launch.
            if (notificationManager.getNotificationChannel("news") != null) {
                // Delete deprecated notification channel
                notificationManager.deleteNotificationChannel("news")
            }
            val channelImp = NotificationManager.IMPORTANCE_HIGH // Heads-up
            val newsChannel = NotificationChannel(
                "channel_news",
                this.getString(R.string.newsChannelName),
                channelImp
            )
            newsChannel.description = this.getString(R.string.newsChannelDesc)
            newsChannel.setShowBadge(true)
            // A single zero vibration entry, no sound and vibration off keep this heads-up channel
            // silent while it still pops up.
            newsChannel.vibrationPattern = longArrayOf(0L)
            newsChannel.setSound(null, null)
            newsChannel.enableVibration(false)
            notificationManager.createNotificationChannel(newsChannel)
            // ###################################### Create Background Upload Channel
            val uploadChannel = NotificationChannel(
                "upload",
                this.getString(R.string.upload_channel_name),
                NotificationManager.IMPORTANCE_NONE
            )
            uploadChannel.description = this.getString(R.string.upload_channel_description)
            uploadChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(uploadChannel)
            if (notificationManager.getNotificationChannel("reminder") != null) {
                // Delete deprecated notification channel
                notificationManager.deleteNotificationChannel("reminder")
            }
            val reminderChannel = NotificationChannel(
                "channel_reminder",
                this.getString(R.string.reminderChannelName),
                NotificationManager.IMPORTANCE_HIGH
            )
            reminderChannel.description = this.getString(R.string.reminderChannelDesc)
            reminderChannel.setShowBadge(false)
            notificationManager.createNotificationChannel(reminderChannel)
            // The retired id "traveltracker" is swapped for "travel_tracker".
            if (notificationManager.getNotificationChannel("traveltracker") != null) {
                // Delete deprecated notification channel
                notificationManager.deleteNotificationChannel("traveltracker")
            }
            val notificationChannelTT = NotificationChannel(
                "travel_tracker",
                this.getString(R.string.travelTrackerChannelName),
                NotificationManager.IMPORTANCE_LOW  // without sound
            )
            notificationChannelTT.description = this.getString(R.string.travelTrackerChannelDescription)
            notificationChannelTT.name = this.getString(R.string.travelTrackerChannelName)
            notificationChannelTT.setShowBadge(false)
            notificationChannelTT.setSound(null, null) // otherwise the default sound is used
            notificationChannelTT.enableVibration(false)
            notificationChannelTT.enableLights(false)
            // VISIBILITY_PRIVATE hides the notification content on a secure lock screen.
            notificationChannelTT.lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(notificationChannelTT)
            // Here the naming runs the other way: the retired id is "channel_direct" and the new
            // one is "direct". Code that posts to this channel must use "direct".
            if (notificationManager.getNotificationChannel("channel_direct") != null) {
                // Delete deprecated notification channel
                notificationManager.deleteNotificationChannel("channel_direct")
            }
            val channelDirect = NotificationChannel(
                "direct",
                this.getString(R.string.channelDirectName),
                NotificationManager.IMPORTANCE_HIGH // Heads-up
            )
            channelDirect.description = this.getString(R.string.channelDirectDesc)
            channelDirect.setShowBadge(true)
            channelDirect.lockscreenVisibility = NotificationCompat.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channelDirect)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The attach and CoreSetup calls come before RepositoryConfig, and SessionManager gets the
        // application before restore is called further down.
        AppBootstrap.attach(this)
        CoreSetup.run()
        RepositoryConfig.setup(this,
            ApiSettings.get(),
            ClientSettings.get(),
            CacheSettings.get(),
            LoggingSettings.get())
        SessionManager.instance().setApplication(this)
        val sharedViewModelDataManager = get<SharedViewModelDataManager>()
        sharedViewModelDataManager.initialize()
        // tryClearSharedData is called only after initialize on the same manager instance.
        sharedViewModelDataManager.tryClearSharedData()
        FeatureFlags.instance().init(this)
        AccountSession.init(applicationContext)
        // ProcessLifecycleOwner sends its start event later, when the first activity starts, so
        // the observer runs after onCreate has finished.
        ProcessLifecycleOwner.get().lifecycle
            .addObserver(ForegroundLifecycleObserver())
        BackgroundServices.start(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        this.createNotificationChannels()
        // The null store with ACCEPT_NONE makes the default handler reject every cookie. This
        // holds for all HttpURLConnection traffic, including the HurlStack uploads set below.
        val cookieManager = CookieManager(
            null, CookiePolicy.ACCEPT_NONE
        )
        CookieHandler.setDefault(cookieManager)
        UploadServiceConfig.initialize(
            this,
            "upload",
            false
        )

        // HurlStack is based on HttpURLConnection
        UploadServiceConfig.setHttpStack(
            HurlStack(
                "android",
                true,
                false,
                5000,
                120000
            )
        )
        // The last argument, zero, is the default number of retries, so a failed upload is not
        // tried again.
        UploadServiceConfig.setRetryPolicy(RetryPolicyConfig(0, 1, 1, 0))
        // A single worker thread, so uploads run one after another
        UploadServiceConfig.setThreadPool(
            ThreadPoolExecutor(
                1,
                1,
                5L,
                TimeUnit.SECONDS,
                LinkedBlockingQueue<Runnable>()
            )
        )
        // With readAgain set to false, defaults from R.xml.settings are written only once and
        // never overwrite values the user has saved.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false)
        SessionManager.instance().restore()
        // execute independent Inits
        val service = Executors.newSingleThreadExecutor()
        // The task runs on its own thread, so nothing on the main thread below may depend on the
        // work in runStartupTasks being done.
        service.submit {
            ZenvaLioApplication.runStartupTasks(this)
        }
        // shutdown lets the submitted task finish but accepts no new ones, so the thread ends once
        // startup is done.
        service.shutdown()
        SharedPrefsHelper(this).load(null)
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            // On big screens, lock all activities except the media and footprint screens to portrait
            override fun onActivityPreCreated(activity: Activity, bundle: Bundle?) {
                // The system calls onActivityPreCreated only on API 29 and later. Older devices
                // rely on setActivityOrientation being called by each activity.
                val simpleName = activity.javaClass.simpleName
                // For example, a big-screen device opening ImageGalleryActivity keeps its own
                // orientation, while any other activity is forced to portrait. On small screens
                // the activity is left alone.
                if (resources.getBoolean(R.bool.isBigScreen)
                    && simpleName != "FootprintActivity" && simpleName != "AttachmentPreviewActivity"
                    && simpleName != "ImageGalleryActivity"
                ) {
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    class YourAppGlideModule : AppGlideModule()

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    /**
     * ForegroundLifecycleObserver is registered once on the process lifecycle, so onStart fires
     * when the whole app comes to the foreground, not for each activity.
     */
    class ForegroundLifecycleObserver : DefaultLifecycleObserver {
        // When the app comes to the foreground, resume or start the session of a logged-in user
        override fun onStart(owner: LifecycleOwner) {
            // A logged-in user with a session that SessionManager still holds gets resumeSession.
            // If SessionManager holds no session, for example after the process was killed,
            // startSession is called instead. Logged-out users get neither.
            if (AccountSession.current().isLoggedIn) {
                if (SessionManager.instance().currentSession() != null) {
                    AccountSession.current().resumeSession()
                } else {
                    AccountSession.current().startSession()
                }
            }
        }
    }

    companion object {
        /**
         * runStartupTasks runs on the background executor from onCreate. StartupHelper is
         * configured before it is enabled, and services start only after both calls.
         */
        private fun runStartupTasks(application: ZenvaLioApplication) {
            StartupHelper.configure(application, 14L)
            StartupHelper.enable(application,1L)
            application.initializeServices()
        }

        // Call this method as soon as the activity is created
        @JvmStatic
        fun setActivityOrientation(activity: Activity) {
            // Unlike the callback, this also resets to UNSPECIFIED. For example, MainActivity on a
            // big screen gets PORTRAIT, on a phone UNSPECIFIED, and FootprintActivity gets
            // UNSPECIFIED on either.
            activity.requestedOrientation = if(!setOf("FootprintActivity", "AttachmentPreviewActivity", "ImageGalleryActivity").contains(activity::class.java.simpleName))
                if (activity.resources.getBoolean(R.bool.isBigScreen)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
}
