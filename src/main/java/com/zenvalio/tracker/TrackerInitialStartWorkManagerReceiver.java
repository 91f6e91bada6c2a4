/*
 * A WorkManager worker that restarts tracking through AccountSession.startTracking(true), only
 * when AccountSession already reports tracking as on.
 */
package com.zenvalio.tracker;

import session.AccountSession;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The TrackerInitialStartWorkManagerReceiver is a Worker which restarts the tracking
 * in background if tracking is on.
 */
public class TrackerInitialStartWorkManagerReceiver extends Worker {

    public TrackerInitialStartWorkManagerReceiver(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        if (AccountSession.getInstance().isTracking()) {
            AccountSession.getInstance().startTracking(true);
        }

        // The same result is returned whether or not tracking was restarted.
        return ListenableWorker.Result.c();
    }
}
