/*
 * Wraps a ThreadLocal value as a coroutine context element, applied on each thread that resumes
 * the coroutine, and reads the current thread's id.
 */
package app.filelock2

import kotlinx.coroutines.asContextElement
import kotlin.coroutines.CoroutineContext

object ThreadHelpers {
    fun <T> setLocal(local: ThreadLocal<T?>, value: T?): CoroutineContext.Element = local.asContextElement(value)
    fun currentThreadId(): Long = Thread.currentThread().id
}
