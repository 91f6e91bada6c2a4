/*
 * Records the class name of whichever activity resumed last in a companion field shared by all
 * tracker instances; every other lifecycle event is ignored.
 */
package com.zenvalio

import android.app.Activity
import android.app.Application
import android.os.Bundle

class CurrentActivityTracker : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // A later resume overwrites the earlier value, and the fully qualified name keeps
        // same-named activities from different packages apart.
        currentActivityName = activity.javaClass.name
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        // Class name of the most recently resumed activity
        private var currentActivityName: String? = null
    }
}
