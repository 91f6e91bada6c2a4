package app.tracking

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Reports caught failures to Crashlytics: the message goes to the crash log, then the throwable is
 * recorded as a non-fatal exception.
 */
object GoogleTracker {

    fun logCrashlyticsException(message: String, throwable: Throwable) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log(message)
        crashlytics.recordException(throwable)
    }
}
