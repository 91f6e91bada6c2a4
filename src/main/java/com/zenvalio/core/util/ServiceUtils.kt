package com.zenvalio.core.util

import android.app.ActivityManager
import android.app.Service
import android.content.Context

/**
 * Asks the system whether one of this app's services is running.
 */
object ServiceUtils {
    @JvmStatic
    fun isServiceRunning(context: Context, serviceClass: Class<out Service>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // For its own services an app still gets the full list.
        @Suppress("DEPRECATION")
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
