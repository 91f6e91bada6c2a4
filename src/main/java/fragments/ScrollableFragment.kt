package fragments

/** The name the notifications screen uses for [app.ui.fragments.ScrollableFragment]. */
typealias ScrollableFragment = app.ui.fragments.ScrollableFragment
