package app.filelock2

import je.b_2

class ReleaseGate(private val closeAction: () -> Unit) {
    private val blockCount = b_2.c(0)
    private val blockedFlag = b_2.a(false)
    private val isBlocked: Boolean get() = blockedFlag.b()

    /**
     * Both methods hold this gate's monitor, so the blocked check and the count change happen as
     * one step.
     */
    fun tryBlock(): Boolean = synchronized(this) {
        if (isBlocked) false else blockCount.d().let { true }
    }

    fun unblock() = synchronized(this) {
        blockCount.b()
        // A count below zero is reported as an unbalanced unblock() call.
        if (blockCount.c() < 0) throw IllegalStateException("Unbalanced call to unblock() detected.")
        Unit
    }
}
