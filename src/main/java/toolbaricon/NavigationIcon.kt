package toolbaricon

/** The name the route editor uses for [appbar.NavIconConfig]. */
typealias NavigationIcon = appbar.NavIconConfig
