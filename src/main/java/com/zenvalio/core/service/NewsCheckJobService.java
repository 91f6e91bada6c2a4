package com.zenvalio.core.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.api2.ZenvaLioApi;
import app.data.repository.DatabaseManager;

public class NewsCheckJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // Every path returns false, telling the scheduler the job is done, including when there
        // is no user, token or network.
        if (DatabaseManager.getInstance().getCurrentUser() == null) return false;

        String authorization = DatabaseManager.getInstance().getAccessToken();
        if (authorization == null) return false;

        ZenvaLioApi serverSync = new ZenvaLioApi(this, null);
        if (!serverSync.isNetworkAvailable()) return false;

        // Check for news
        serverSync.checkNews();
        return false;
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
