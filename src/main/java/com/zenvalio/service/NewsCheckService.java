/*
 * Refreshes data through NetworkManager as scheduled work from ScheduledWorkService. It does
 * nothing unless SessionManager holds user info and an access token and NetworkManager reports it
 * is ready.
 */
package com.zenvalio.service;

import data.SessionManager;

import network.NetworkManager;

import scheduling.ScheduledWorkService;

import java.util.Calendar;

public class NewsCheckService extends ScheduledWorkService {

    /**
     * Uses the class name as the worker name passed to the base class.
     */
    public NewsCheckService() {
        this(NewsCheckService.class.getName());
    }

    @Override
    protected Calendar getNextRunTime() {
        return null;
    }

    public NewsCheckService(String name) {
        super(name);
    }

    @Override
    protected void doWork() {
        if(SessionManager.getInstance().getUserInfo() == null) {
            return;
        }

        if(SessionManager.getInstance().getAccessToken() == null) {
            return;
        }

        NetworkManager networkManager = new NetworkManager(this, null);
        if(networkManager.isReady()) {
            networkManager.refresh();
        }
    }
}
