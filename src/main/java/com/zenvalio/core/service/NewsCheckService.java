/*
 * Checks for news through ZenvaLioApi when the periodic base service runs it, returning early when
 * there is no signed-in user, no stored access token or no network.
 */
package com.zenvalio.core.service;

import app.api2.ZenvaLioApi;
import app.common.PeriodicCheckService;
import app.data.repository.DatabaseManager;

import java.util.Calendar;

public class NewsCheckService extends PeriodicCheckService {

    public NewsCheckService() {
        // The class name is used as the service name.
        this(NewsCheckService.class.getName());
    }
    public NewsCheckService(String name) {
        super(name);
    }
    @Override
    protected Calendar nextRunTime() {
        return null;
    }
    @Override
    protected void runCheck() {

        if (DatabaseManager.getInstance().getCurrentUser() == null) return;

        String authorization = DatabaseManager.getInstance().getAccessToken();
        if (authorization == null) return;

        ZenvaLioApi serverSync = new ZenvaLioApi(this, null);
        if (!serverSync.isNetworkAvailable()) return;

        // Check for news
        serverSync.checkNews();
    }
}
