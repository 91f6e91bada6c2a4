/*
 * Schedules a delayed stopWork call for a token, 90 minutes unless delayMillis is overridden, and
 * lets it be called off. schedule records the runnable under the lock before handing it to the
 * RunnableScheduler; cancel removes it under that lock and cancels it, doing nothing when none is
 * pending.
 */
package scheduling

import androidx.work.RunnableScheduler
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit

class DelayedLaunchScheduler(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long =
        TimeUnit.MINUTES.toMillis(
            /* duration= */ 90
        )
) {
    private val pendingTokens = mutableMapOf<StartStopToken, Runnable>()
    private val lock = Any()

    fun schedule(token: StartStopToken) {
        val runnable = Runnable { launcher.stopWork(token, 3) }

        // Scheduling the same token again replaces its entry, so cancel reaches only the newest
        // runnable.
        synchronized(lock) { pendingTokens[token] = runnable }
        runnableScheduler.scheduleWithDelay(
            /* delayMillis= */ delayMillis,
            /* runnable= */ runnable
        )
    }

    fun cancel(token: StartStopToken) {
        val runnable =
            synchronized(lock) {
                pendingTokens.remove(
                    /* key= */ token
                )
            }

        if (runnable != null) runnableScheduler.cancel(runnable)
    }
}
