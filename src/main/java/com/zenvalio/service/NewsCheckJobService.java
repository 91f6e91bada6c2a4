/*
 * Runs a scheduled job that refreshes data through NetworkManager, but only when SessionManager
 * holds both user info and an access token and the manager is ready.
 */
package com.zenvalio.service;

import data.SessionManager;

import network.NetworkManager;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class NewsCheckJobService extends JobService {

    @Override
    public void onNetworkChanged(JobParameters params) {}

    @Override
    public boolean onStartJob(JobParameters params){
        if(SessionManager.getInstance().getUserInfo() == null) {
            return false;
        }

        if(SessionManager.getInstance().getAccessToken() == null) {
            return false;
        }

        NetworkManager networkManager = new NetworkManager(this, null);
        if(networkManager.isReady()) {
            networkManager.refresh();
        }
        // Returning false tells the scheduler the job is done; jobFinished is never called here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params){
        return true;
    }
}
