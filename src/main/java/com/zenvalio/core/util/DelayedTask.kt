package com.zenvalio.core.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class DelayedTask(
    private val delayMillis: Long,
    private val coroutineContext: CoroutineContext
) {
    private var job: Job? = null

    /**
     * Each call cancels any pending action, so only the last one scheduled within delayMillis
     * runs.
     */
    fun schedule(action: () -> Unit) {
        // Cancel previous job if it's still running
        job?.cancel()

        // Create a new scope over the coroutineContext on each call
        val scope = CoroutineScope(coroutineContext)
        job = scope.launch {
            delay(delayMillis)
            action()
        }
    }

    fun cancel() {
        // Leaves job set; a later schedule cancels it again.
        job?.cancel()
    }
}
