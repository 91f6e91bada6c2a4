package actionbarconfig

/** The name the places map uses for the opaque app bar config. */
typealias SecondaryActionConfig = appbarconfig.ActionBarDefaultConfig
