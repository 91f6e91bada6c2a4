package com.zenvalio.core.tracker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.api2.ZenvaLioApi;

/**
 * Worker that asks ZenvaLioApi to upload tracker data with the arguments true and 5. The result does
 * not depend on the upload.
 */
public class TrackerUploadWorkManagerReceiver  extends Worker {

    public TrackerUploadWorkManagerReceiver(@NonNull Context context,
                                            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        new ZenvaLioApi(context, null).uploadTracker(true, 5);
        return Result.success();
    }
}
