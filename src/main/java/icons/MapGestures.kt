package icons

/** The name the tracker screen uses for [appbar.NavIconConfig]. */
typealias MapGestures = appbar.NavIconConfig
