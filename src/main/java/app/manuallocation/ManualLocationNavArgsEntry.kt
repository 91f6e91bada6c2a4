/*
 * Binds a navigation-args id to the manual-location scope and its shared-args view model.
 */
package app.manuallocation

import app.liststate.NavArgsViewModel
import di.manualLocationScope

class ManualLocationNavArgsEntry(
    navArgsId: String
) : NavArgsViewModel(
    navArgsId = navArgsId,
    scopeQualifier = manualLocationScope,
    viewModelClass = ManualLocationNavArgsFactory::class
)
