package app.filelock2

import ke.Z0_2
import kotlin.coroutines.CoroutineContext

object ThreadHelpers {
    /**
     * Returns a coroutine context element built from the given thread-local and value.
     */
    fun <T> setLocal(local: ThreadLocal<T?>, value: T?): CoroutineContext.Element = Z0_2.a(local, value)
    fun currentThreadId(): Long = Thread.currentThread().id
}
