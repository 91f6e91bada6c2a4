package appbar

/** An app bar config given by its navigation icon: [ActionBarConfig]. */
typealias IconResource = ActionBarConfig
