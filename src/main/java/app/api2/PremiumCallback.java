package app.api2;

import android.os.Bundle;

/**
 * Listener of a ZenvaLioApi instance. onNotification reports a request that succeeded, with its
 * request type and bundle; onEvent one that failed, with the text to show; onRefresh a response
 * that asks for logout because the access token is no longer valid.
 */
public interface PremiumCallback {

    void onNotification(int requestType, Bundle metaData);

    void onEvent(int requestType, Bundle metaData, String message);

    void onRefresh();
}
