package toolbar

/** The name the gallery uses for the transparent app bar config. */
typealias RouteCallback = appbarconfig.ActionBarIconConfig
