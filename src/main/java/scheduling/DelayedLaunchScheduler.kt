package scheduling

import androidx.work.impl.A_2
import androidx.work.impl.O_2
import java.util.concurrent.TimeUnit
import work.RunnableScheduler

class DelayedLaunchScheduler(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: O_2,
    private val delayMillis: Long =
        TimeUnit.MINUTES.toMillis(
            /* duration= */ 90
        )
) {
    private val pendingTokens = mutableMapOf<A_2, Runnable>()
    private val lock = Any()

    fun schedule(token: A_2) {
        val runnable = Runnable { launcher.c(token, 3) }

        // A second schedule for the same token replaces the stored runnable, so cancel reaches
        // only the latest one.
        synchronized(lock) { pendingTokens[token] = runnable }
        runnableScheduler.scheduleWithDelay(
            /* delayMillis= */ delayMillis,
            /* runnable= */ runnable
        )
    }

    fun cancel(token: A_2) {
        val runnable =
            synchronized(lock) {
                pendingTokens.remove(
                    /* key= */ token
                )
            }

        // Runs outside the lock; unknown or already cancelled tokens are ignored.
        if (runnable != null) runnableScheduler.cancel(runnable)
    }
}
