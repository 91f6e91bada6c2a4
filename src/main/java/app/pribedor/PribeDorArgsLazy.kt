package app.pribedor

import app.liststate.NavArgsViewModel
import di.pribeDorScope

/**
 * Binds PribeDorArgs to pribeDorScope for the given navArgsId.
 */
class PribeDorArgsLazy(navArgsId: String) :
    NavArgsViewModel(navArgsId, pribeDorScope, PribeDorArgs::class) {
    /** The screen's arguments: the start location, whether it was set by hand, and the trip. */
    val currentState: PribeDorArgs.PribeDorSharedArgs
        get() = getViewModel() as PribeDorArgs.PribeDorSharedArgs
}
