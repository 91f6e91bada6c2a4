package icons

/** The name some screens import [appbar.NavIconConfig] under. */
typealias NavIconConfig = appbar.NavIconConfig
