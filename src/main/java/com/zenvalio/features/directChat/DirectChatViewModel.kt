/*
 * Passes the navigation args id, the direct chat scope and the DirectDataSharedViewModel class on
 * to NavArgsViewModel.
 */
package com.zenvalio.features.directChat

import app.liststate.NavArgsViewModel
import di.directChatScope

class DirectChatViewModel(navArgsId: String) :
    NavArgsViewModel(
        navArgsId,
        directChatScope,
        DirectDataSharedViewModel::class
    )
