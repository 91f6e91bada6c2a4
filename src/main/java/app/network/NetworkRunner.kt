package app.network

import kotlinx.coroutines.CancellationException

/**
 * Runs a network call and hands any error it throws to onError, whose result is returned
 * instead. Cancellation is passed on, so a cancelled caller stops.
 */
class NetworkRunner {
    suspend fun <R> run(onError: suspend (Throwable) -> R, block: suspend () -> R): R =
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            onError(e)
        }
}
