package app.ui.icon

/** The name some screens import [appbar.ActionBarConfig] under. */
typealias IconResource = appbar.ActionBarConfig
