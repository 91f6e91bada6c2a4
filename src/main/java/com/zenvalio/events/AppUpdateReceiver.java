/*
 * Handles the broadcast sent when this package is replaced by an update and, if AccountSession
 * reports tracking in progress, tries to start tracking again. The session is refreshed before
 * isTracking is read. On Android S and later the restart is tried at once; on older versions only
 * when the process is in the foreground or visible. Each path that does not restart tracking calls
 * FeatureFlags.onTrackingNotRestarted, and an exception from startTracking is also recorded to
 * Crashlytics with a custom key.
 */
package com.zenvalio.events;

import tracking.AccountSession;

import common.FeatureFlags;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * App has been updated
 */
public class AppUpdateReceiver extends BroadcastReceiver
{
    /**
     * Restarts tracking after the app has been replaced by an update.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any other action reaching this receiver is ignored.
        if(TextUtils.equals(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED))
        {
            AccountSession.getInstance().refresh();

            if(AccountSession.getInstance().isTracking()) // tracking in progress
            {
                // This branch does not check process importance, and it catches any Exception from
                // startTracking.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
                {
                    try
                    {
                        AccountSession.getInstance().startTracking(true);
                    }
                    catch (Exception e)
                    {
                        FeatureFlags.getInstance().onTrackingNotRestarted();

                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.setCustomKey("CUSTOM_DEBUG", "Tracker couldn't be restarted after app update");
                        crashlytics.recordException(e);
                    }
                }
                else
                {
                    // tracking may only be restarted while the app is in the foreground or visible
                    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                    // getMyMemoryState fills the passed object with this process's state, so
                    // importance is read from myProcess afterwards.
                    ActivityManager.getMyMemoryState(myProcess);
                    if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                    {
                        try
                        {
                            // Only RuntimeException is caught on this branch, unlike the S branch,
                            // which catches any Exception.
                            AccountSession.getInstance().startTracking(true);
                        }
                        catch (RuntimeException e)
                        {
                            FeatureFlags.getInstance().onTrackingNotRestarted();

                            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                            crashlytics.setCustomKey("CUSTOM_DEBUG", "Tracker couldn't be restarted after app update");
                            crashlytics.recordException(e);
                        }
                    }
                    else
                    {
                        // A background process does not try startTracking; it only reports that
                        // tracking was not restarted.
                        FeatureFlags.getInstance().onTrackingNotRestarted();
                    }
                }
            }
        }
    }
}
