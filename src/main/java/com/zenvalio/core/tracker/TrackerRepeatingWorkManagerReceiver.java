/*
 * WorkManager job that passes each run to TravelTracker.onRepeatingWork and reports success after
 * the call returns, so WorkManager does not retry a run that completes.
 */
package com.zenvalio.core.tracker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.travel.TravelTracker;

public class TrackerRepeatingWorkManagerReceiver extends Worker {

    public TrackerRepeatingWorkManagerReceiver(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        TravelTracker.getInstance().onRepeatingWork();
        return Result.success();
    }
}
