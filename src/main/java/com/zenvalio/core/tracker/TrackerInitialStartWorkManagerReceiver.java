/*
 * WorkManager job that restarts tracking through TravelTracker.start(true) when the tracker is
 * still marked active. It reports success once the check is done, so WorkManager does not retry
 * it.
 */
package com.zenvalio.core.tracker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.travel.TravelTracker;

public class TrackerInitialStartWorkManagerReceiver extends Worker {

    public TrackerInitialStartWorkManagerReceiver(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        if(TravelTracker.getInstance().isTrackerActive())  {
            TravelTracker.getInstance().start(true);
        }
        return Result.success();
    }
}
