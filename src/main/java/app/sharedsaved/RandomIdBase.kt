/*
 * Gives each subclass instance its own random UUID string, fixed at construction.
 */
package app.sharedsaved

import java.util.UUID

abstract class RandomIdBase {
    private val uuid: String = UUID.randomUUID().toString()

    fun getId(): String = uuid
}
