package app.pribedor

import app.liststate.NavArgsViewModel
import di.pribeDorScope

/**
 * Binds PribeDorArgs to pribeDorScope for the given navArgsId.
 */
class PribeDorArgsLazy(navArgsId: String) :
    NavArgsViewModel(navArgsId, pribeDorScope, PribeDorArgs::class)
