package app.tour

import app.liststate.NavArgsViewModel
import app.scope.getTourScope

/**
 * Nav args live in the tour scope and share TourSharedStore state.
 */
class SeenNavArgs(navArgsId: String) :
	NavArgsViewModel(navArgsId, coroutineScope =  getTourScope(), sharedStoreType = TourSharedStore::class) {}
