package app.tracking

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports a handled error to Crashlytics, with its message as the log line before it.
 */
object GoogleTracker {
    fun logCrashlyticsException(message: String, exception: Throwable) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log(message)
        crashlytics.recordException(exception)
    }
}
