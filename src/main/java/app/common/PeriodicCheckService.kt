package app.common

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Intent
import java.util.Calendar

/**
 * A started service that runs [runCheck] on its worker thread; when [nextRunTime] gives a time,
 * the alarm manager starts it again then.
 */
@Suppress("DEPRECATION")
abstract class PeriodicCheckService(name: String) : IntentService(name) {

    protected abstract fun nextRunTime(): Calendar?

    protected abstract fun runCheck()

    @Deprecated("IntentService")
    override fun onHandleIntent(intent: Intent?) {
        runCheck()
        val next = nextRunTime() ?: return
        val restart = PendingIntent.getService(
            this, 0, Intent(this, javaClass),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        (getSystemService(ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC, next.timeInMillis, restart)
    }
}
