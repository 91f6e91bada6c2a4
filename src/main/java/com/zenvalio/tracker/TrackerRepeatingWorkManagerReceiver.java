/*
 * A WorkManager worker that calls AccountSession.ensureTracking on each run.
 */
package com.zenvalio.tracker;

import session.AccountSession;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The TrackerRepeatingWorkManagerReceiver is a Worker which makes sure the tracking
 * is running in background.
 */
public class TrackerRepeatingWorkManagerReceiver extends Worker {

    public TrackerRepeatingWorkManagerReceiver(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        AccountSession.getInstance().ensureTracking();

        // The same result comes back on every run; nothing from ensureTracking is checked.
        return ListenableWorker.Result.c();
    }
}
