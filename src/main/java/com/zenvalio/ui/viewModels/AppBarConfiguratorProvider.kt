package com.zenvalio.ui.viewModels

import app.ui.actionbar.ActionBarHelper

/**
 * A view model that keeps the app bar configurator of its screen, so the screen's app bar can be
 * set up again after the activity is recreated.
 */
interface AppBarConfiguratorProvider {
    val config: ActionBarHelper?

    fun setConfig(config: ActionBarHelper)
}
