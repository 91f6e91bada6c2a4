package analytics

/** The analytics tracker the screens get from Koin. */
typealias AnalyticsTracker = app.common.AnalyticsTracker
