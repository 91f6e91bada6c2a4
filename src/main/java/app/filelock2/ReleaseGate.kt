/*
 * Counts active holders under the instance monitor: tryBlock adds one and returns true while the
 * blocked flag is false, and unblock removes one and rejects going below zero.
 */
package app.filelock2

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class ReleaseGate(private val closeAction: () -> Unit) {
    private val blockCount = AtomicInteger(0)
    private val blockedFlag = AtomicBoolean(false)
    private val isBlocked: Boolean get() = blockedFlag.get()

    fun tryBlock(): Boolean = synchronized(this) {
        if (isBlocked) false else blockCount.incrementAndGet().let { true }
    }

    fun unblock() = synchronized(this) {
        blockCount.decrementAndGet()
        // The decrement has already happened when this throws, so the count is left negative.
        if (blockCount.get() < 0) throw IllegalStateException("Unbalanced call to unblock() detected.")
        Unit
    }
}
