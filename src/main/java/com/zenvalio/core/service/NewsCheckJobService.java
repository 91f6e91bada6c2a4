package com.zenvalio.core.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.api2.ZenvaLioApi;
import app.data.repository.DatabaseManager;

public class NewsCheckJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Every path returns true, telling the scheduler the job is still running, even when there
        // is no user, token or network.
        if (DatabaseManager.getInstance().getCurrentUser() == null) return true;

        String authorization = DatabaseManager.getInstance().getAccessToken();
        if (authorization == null) return true;

        ZenvaLioApi serverSync = new ZenvaLioApi(this, null);
        if (!serverSync.isNetworkAvailable()) return true;

        // Check for news
        serverSync.checkNews();
        return true;
    }
    @Override
    public void onNetworkChanged(JobParameters params) {
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to reschedule the job after it is stopped.
        return true;
    }
}
