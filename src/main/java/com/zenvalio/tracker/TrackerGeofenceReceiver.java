/*
 * Passes each geofence broadcast to AccountSession. A null event is reported with code 9533002. An
 * event whose d() is true is reported with code 4533002 and the text getStatusCodeString gives for
 * b(). Both of those cases then call handleGeofenceError; any other event goes to onGeofenceEvent.
 */
package com.zenvalio.tracker;

import session.AccountSession;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

/**
 * The TrackerGeofenceReceiver, receives geofence events from Android.
 */
public class TrackerGeofenceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent){
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null ) {
            AccountSession.getInstance().reportError("Geofence NULL error", 9533002);
            AccountSession.getInstance().handleGeofenceError();
        } else if (event.d()) {
            String error = GeofenceStatusCodes.getStatusCodeString(event.b());
            AccountSession.getInstance().reportError("Geofence error: " + error, 4533002);

            new StringBuilder().append("Geofence error: ").append(error);
            AccountSession.getInstance().handleGeofenceError();
        } else {
            AccountSession.getInstance().onGeofenceEvent(event);
        }
    }

}
