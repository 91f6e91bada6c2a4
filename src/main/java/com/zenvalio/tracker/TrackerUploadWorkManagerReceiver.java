/*
 * A WorkManager worker that builds a NetworkManager from the worker's context and calls
 * uploadLocations(true, 5).
 */
package com.zenvalio.tracker;

import network.NetworkManager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The TrackerUploadWorkManagerReceiver, a Worker which uploads the tracked location updates.
 */
public class TrackerUploadWorkManagerReceiver extends Worker {

    public TrackerUploadWorkManagerReceiver(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context context = a();
        NetworkManager nm = new NetworkManager(context, null);
        // The return value of uploadLocations is not checked; doWork returns the same result
        // whatever the upload does.
        nm.uploadLocations(true, 5);

        return ListenableWorker.Result.c();
    }
}
