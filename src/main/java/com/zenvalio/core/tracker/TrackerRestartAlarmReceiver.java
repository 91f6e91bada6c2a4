/*
 * Receives the service's restart alarm. When TravelTracker still reports an active tracker it
 * calls start(), and any exception is caught so the broadcast does not fail.
 */
package com.zenvalio.core.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.travel.TravelTracker;

public class TrackerRestartAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (TravelTracker.getInstance().isTrackerActive()) {
                TravelTracker.getInstance().start();
            }
        } catch (Exception e) {

        }
    }
}
