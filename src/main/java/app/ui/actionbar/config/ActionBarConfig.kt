package app.ui.actionbar.config

/** The name some screens import [appbar.ActionBarConfig] under. */
typealias ActionBarConfig = appbar.ActionBarConfig
