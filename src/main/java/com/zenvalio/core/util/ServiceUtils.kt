package com.zenvalio.core.util

import android.app.ActivityManager
import android.app.Service
import android.content.Context

/**
 * Service helpers of the tracker.
 */
object ServiceUtils {
    /**
     * Whether a service of [serviceClass] of this app is running.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceClass: Class<out Service>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
