package com.zenvalio.core.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.travel.TravelTracker;

import x8.e_2;
import x8.h_2;

/**
 * Passes geofencing results to TravelTracker. A null result, or one on the logged error branch, is
 * logged and followed by a fresh location request.
 */
public class TrackerGeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        h_2 result = h_2.a(intent);
        if (result == null) {
            TravelTracker.getInstance().logEvent("Geofence NULL error", 9533002);
            TravelTracker.getInstance().requestCurrentLocation();
            return;
        }
        if (result.d()) {
            String errorMessage = e_2.a(result.b());
            TravelTracker.getInstance().logEvent("Geofence error: " + errorMessage, 4533002);
            TravelTracker.getInstance().requestCurrentLocation();
        } else {
            TravelTracker.getInstance().onLocationResult(result);
        }
    }
}
