package appbar

/** The name the home screen uses for [NavIconConfig]. */
typealias MapGestures = NavIconConfig
