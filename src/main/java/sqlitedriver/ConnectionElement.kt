/*
 * Carries a ConnectionWrapper in a coroutine context, retrievable by looking up the companion Key.
 */
package sqlitedriver

import kotlin.coroutines.CoroutineContext

internal class ConnectionElement(
    val connectionWrapper: ConnectionWrapper,
) : CoroutineContext.Element {
    override val key: CoroutineContext.Key<*>
        get() = Key

    companion object Key : CoroutineContext.Key<ConnectionElement>
}
