package barconfig

/** The name some screens import [appbar.ActionBarConfig] under. */
typealias ActionBarConfig = appbar.ActionBarConfig
