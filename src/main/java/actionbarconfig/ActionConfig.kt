package actionbarconfig

/** The name the places map uses for the transparent app bar config. */
typealias ActionConfig = appbarconfig.ActionBarIconConfig
