package app.manuallocation

import app.liststate.NavArgsViewModel
import di.manualLocationScope

/**
 * Ties navArgsId to manualLocationScope and to ManualLocationNavArgsFactory's class.
 */
class ManualLocationNavArgsEntry(
    navArgsId: String
) : NavArgsViewModel<ManualLocationNavArgsFactory.ManualLocationSharedArgs>(
    navArgsId = navArgsId,
    scope = manualLocationScope,
    navArgsFactoryClass = ManualLocationNavArgsFactory::class
)
