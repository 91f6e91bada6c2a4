package app.ui.toolbarstyle

/** The name the account screen uses for an app bar config with a navigation icon. */
typealias ConfigIcon = appbar.NavIconConfig
