package app.pribedor

import app.liststate.NavArgsViewModel
import di.findOnMapScope

/**
 * Binds PribeDorArgs to findOnMapScope for the given navArgsId.
 */
class FindOnMapArgsLazy(navArgsId: String) :
    NavArgsViewModel(navArgsId, findOnMapScope, PribeDorArgs::class) {
    /** The screen's arguments: the start location, whether it was set by hand, and the trip. */
    val currentState: PribeDorArgs.FindOnMapSharedArgs
        get() = getViewModel() as PribeDorArgs.FindOnMapSharedArgs
}
