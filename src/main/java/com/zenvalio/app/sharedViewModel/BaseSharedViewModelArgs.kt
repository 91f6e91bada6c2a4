/*
 * Gives each args object a random UUID string, fixed at construction.
 */
package com.zenvalio.app.sharedViewModel

import java.util.UUID

open class BaseSharedViewModelArgs {
    val id: String = UUID.randomUUID().toString()
}
