/*
 * Handles geofence broadcasts. A missing or failed event is logged through TravelTracker and
 * answered with a request for the current location; a valid event is passed to
 * TravelTracker.onLocationResult.
 */
package com.zenvalio.core.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.travel.TravelTracker;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

public class TrackerGeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        GeofencingEvent result = GeofencingEvent.fromIntent(intent);
        // fromIntent returns null when the intent carries no geofencing data.
        if (result == null) {
            TravelTracker.getInstance().logEvent("Geofence NULL error", 9533002);
            TravelTracker.getInstance().requestCurrentLocation();
            return;
        }
        if (result.hasError()) {
            // Turns the numeric error code into a readable status name for the log.
            String errorMessage = GeofenceStatusCodes.getStatusCodeString(result.getErrorCode());
            TravelTracker.getInstance().logEvent("Geofence error: " + errorMessage, 4533002);
            TravelTracker.getInstance().requestCurrentLocation();
        } else {
            TravelTracker.getInstance().onLocationResult(result);
        }
    }
}
