package com.zenvalio.features.comments

import app.liststate.NavArgsViewModel
import di.commentsScope

/**
 * Wires a navigation-args id to commentsScope, with CommentsArgsFactory building the shared args.
 */
class CommentsNavArgs(navArgsId: String)
    : NavArgsViewModel(navArgsId, commentsScope, CommentsArgsFactory::class) {
    /** The shared args the comments screen was opened with. */
    fun currentState(): CommentsArgsFactory.CommentsSharedArgs =
        getViewModel() as CommentsArgsFactory.CommentsSharedArgs
}
