package actionbar

/** The name some screens use for [app.ui.actionbar.ActionBarHelper]. */
typealias AppBarConfigurator = app.ui.actionbar.ActionBarHelper
