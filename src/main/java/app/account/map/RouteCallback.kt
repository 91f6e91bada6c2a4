package app.account.map

/**
 * Whether the profile's data is being refreshed, as the refresh indicator shows it.
 */
data class RouteCallback(val refreshing: Boolean)
