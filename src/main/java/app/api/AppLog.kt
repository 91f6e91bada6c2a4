/*
 * Passes a message unchanged to Logger.log.
 */
package app.api

import logging.Logger

fun log(message: String) {
    Logger.log(message)
}
