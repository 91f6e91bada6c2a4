package com.zenvalio.tracker;

import session.AccountSession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The TrackerRestartAlarmReceiver is a BroadcastReceiver which is scheduled by the service
 * itself when it is destroyed or its task is removed, to restart the tracking once it has
 * been stopped.
 */
public class TrackerRestartAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Exceptions are swallowed so a failed restart does not crash the receiver. No new alarm
        // is scheduled from here.
        try {
            if (AccountSession.getInstance().isTracking()) {
                AccountSession.getInstance().restartTracking();
            }
        } catch (Exception ignored) {
        }
    }
}
