package editlocation

import app.liststate.NavArgsViewModel
import scopes.getEditLocationScope

/**
 * Pairs navArgsId with EditLocationNavArgs in the scope from getEditLocationScope.
 */
class EditLocationArgsHelper(navArgsId: String) :
    NavArgsViewModel(
        navArgsId,
        getEditLocationScope(),
        EditLocationNavArgs::class
    )
