package app.liststate

import app.ui.actionbar.ActionBarHelper

/**
 * A list screen's view model that keeps the app bar configurator across view recreation.
 */
interface ListStateContract {
    val appBarConfigurator: ActionBarHelper?

    fun mergeAppBarConfigurator(appBarConfigurator: ActionBarHelper): ActionBarHelper
}
