package actionbar

/** The name the places map uses for [app.ui.actionbar.ActionBarHelper]. */
typealias FragmentActionBar = app.ui.actionbar.ActionBarHelper
