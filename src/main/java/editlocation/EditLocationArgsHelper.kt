/*
 * Passes the navigation-args id, editLocationScope and the EditLocationNavArgs class to
 * NavArgsViewModel.
 */
package editlocation

import app.liststate.NavArgsViewModel
import di.editLocationScope

class EditLocationArgsHelper(navArgsId: String) :
    NavArgsViewModel(
        navArgsId,
        editLocationScope,
        EditLocationNavArgs::class
    )
