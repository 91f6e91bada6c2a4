package di

import app.common.AnalyticsLogger
import app.common.AnalyticsTracker
import app.common.StartupRunner
import app.labelpoint.AccountGeoJsonUnpackerService
import app.storage.AppTerminationCleaner
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module
import notify.DeepLinkHandler
import storage.Polyline
import video.VideoFileCacheService

/**
 * The app-wide services the Application and the screens get from Koin: analytics, the logout
 * runner, the storage start-up step and the main activity's notification deep links.
 */
object TripCardActions {
    fun module(): Module = module {
        single<AnalyticsTracker> { AnalyticsLogger(androidContext()) }

        factory { StartupRunner() }

        factory { DeepLinkHandler() }

        single { VideoFileCacheService(androidContext()) }

        single { AccountGeoJsonUnpackerService(androidContext()) }

        single { Polyline(listOf(AppTerminationCleaner(get()))) }
    }
}
