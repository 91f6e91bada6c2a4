package app.common

/**
 * Records an analytics event under a name with optional string parameters.
 */
interface AnalyticsTracker {
    fun logEvent(name: String, params: Map<String, String>?)
}

/** The name [AnalyticsLogger] implements. */
typealias Downloader = AnalyticsTracker
