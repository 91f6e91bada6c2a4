package common

/** The analytics tracker the main activity takes from Koin. */
typealias CoreUtil = app.common.AnalyticsTracker
