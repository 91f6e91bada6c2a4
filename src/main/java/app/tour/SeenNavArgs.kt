/*
 * Binds navigation arguments by id to the tour-scoped TourSharedStore.
 */
package app.tour

import app.liststate.NavArgsViewModel
import di.tourScope

class SeenNavArgs(navArgsId: String) :
	NavArgsViewModel(navArgsId, scopeQualifier =  tourScope, viewModelClass = TourSharedStore::class) {}
