/*
 * Tracks location as a foreground service. For the "stopService" action, onStartCommand tears
 * everything down. Otherwise it posts the ongoing notification, holds a partial wake lock, listens
 * for location-provider changes and replaces any earlier fused-location request with a new one.
 * Each fix goes through handleLocation to AccountSession, which also decides when tracking stops.
 * stopTracking releases the location request, restart alarm, wake lock and receiver, then stops
 * the service. If the service is destroyed or its task removed while AccountSession still reports
 * tracking, a 5-second alarm fires TrackerRestartAlarmReceiver.
 */
package com.zenvalio.tracker;

import session.AccountSession;

import checks.LocationChecks;

import flags.FeatureFlags;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenvalio.app.R;
import com.zenvalio.app.TrackerActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * TrackerForegroundService, the foreground service scheduled to track the user's location;
 * interacts with Google's Location Services to obtain location updates periodically.
 */
public class TrackerForegroundService extends Service {
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private PowerManager.WakeLock wakeLock;
    /**
     * True only between a request for updates and its removal. stopLocationUpdates uses it so
     * removal runs only for a request that is active.
     */
    private boolean locationRequested = false;
    /**
     * Set once providerReceiver is registered. stopTracking checks it before unregistering.
     */
    private boolean running = false;
    private PendingIntent restartIntent;

    private PendingIntent getRestartIntent() {
        // Created lazily and cached, so the alarm that is scheduled and the alarm that is
        // cancelled use the same PendingIntent, request code 1100.
        if (restartIntent == null) {
            Intent intent = new Intent(this, TrackerRestartAlarmReceiver.class);
            restartIntent = PendingIntent.getBroadcast(
                    this,
                    1100,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );
        }

        return restartIntent;
    }

    private void scheduleRestartAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 1000 * 5 gives 5,000 ms from now on the elapsed-realtime clock. ELAPSED_REALTIME_WAKEUP
        // wakes the device, and setAndAllowWhileIdle lets the alarm fire in Doze.
        long restartTime = SystemClock.elapsedRealtime() + 1000 * 5;

        am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, restartTime, getRestartIntent());
    }

    private void cancelRestartAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(getRestartIntent());
        getRestartIntent().cancel();
        // A cancelled PendingIntent cannot fire, so the next alarm gets a freshly created one.
        restartIntent = null;
    }

    private void stopLocationUpdates() {
        try {
            if (locationClient != null && locationCallback != null && locationRequested) {
                // The flag is cleared before the calls, so it is already false even if a
                // SecurityException is thrown.
                locationRequested = false;
                locationClient.flushLocations();
                locationClient.removeLocationUpdates(locationCallback);
            }
        } catch (SecurityException ignored) {
        }
    }

    private void startLocationUpdates() {
        // With location turned off, tracking is stopped through AccountSession instead of making a
        // request.
        if (LocationChecks.isLocationDisabled(this)) {
            AccountSession.getInstance().stopTracker();
        } else {
            try {
                // A new client and callback replace the fields on every call. Any earlier callback
                // therefore has to be removed first, as onStartCommand does, or its updates would
                // keep arriving.
                locationClient = LocationServices.getFusedLocationProviderClient(this);
                locationCallback = new LocationCallback () {
                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) {
                        // Tracking is stopped only when Y() is false and location is also disabled
                        // in settings. The FeatureFlags notice is sent only if POST_NOTIFICATIONS
                        // is granted, but stopTracker runs either way.
                        if (!locationAvailability.Y() && LocationChecks.isLocationDisabled(TrackerForegroundService.this)) {
                            if (ContextCompat.checkSelfPermission(TrackerForegroundService.this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                                FeatureFlags.getInstance().notifyLocationDisabled();
                            }
                            AccountSession.getInstance().stopTracker();
                        }
                    }

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        handleLocation(locationResult.Z());
                    }
                };

                // Tracking mode 2 uses 5,000 ms; any other mode uses 240,000 ms. The builder chain
                // also takes 0.95 × interval (4,750 or 228,000 ms) and 60,000.
                long interval =
                        AccountSession.getInstance().getTrackingMode() == 2 ? 5_000 : 240_000;
                LocationRequest locationRequest = new LocationRequest.Builder(
                        LocationRequest.PRIORITY_HIGH_ACCURACY, interval)
                        .c(2)
                        .i((long) (0.95 * interval))
                        .k(true)
                        .e(60_000)
                        .f(0).a();

                // Set before the request, so a later stopLocationUpdates removes this callback
                // even if the call below throws something other than a SecurityException.
                locationRequested = true;
                // Callbacks arrive on the main thread.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            } catch (SecurityException ignored) {
                // On missing permission and on any other failure, the exception is recorded to
                // Crashlytics with a custom key and tracking is stopped.
                FirebaseCrashlytics.getInstance().setCustomKey("debug_info", "Security Exception 2, missing permissions?");
                FirebaseCrashlytics.getInstance().recordException(ignored);
                AccountSession.getInstance().stopTracker();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().setCustomKey("debug_info", "Tracker weird exception debug");
                FirebaseCrashlytics.getInstance().recordException(ex);
                AccountSession.getInstance().stopTracker();
            }
        }
    }

    private void handleLocation(Location location) {
        new StringBuilder().append("New location ongoing: ").append(location);

        // The checks run in order. If tracking is off, AccountSession stops it. If a stop is
        // pending, the service shuts itself down without forwarding the fix. Only otherwise does
        // the location reach onNewLocation.
        if (!AccountSession.getInstance().isTracking()) {
            AccountSession.getInstance().stopTracker();
        } else if (AccountSession.getInstance().getPendingStop() != null) {
            stopLocationUpdates();
            stopForeground(true);
            stopSelf();
        } else  {
            AccountSession.getInstance().onNewLocation(location);
        }
    }

    private void stopTracking() {
        stopLocationUpdates();

        cancelRestartAlarm();

        try {
            // The lock is released only while held, and the field is cleared so the next start
            // creates a new one.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception ignored) {
        }

        // Unregistering happens only after a registration, so an unregistered receiver is not
        // removed.
        if (running) {
            try {
                unregisterReceiver(providerReceiver);
            } catch (Exception ignored) {

            }
        }

        stopForeground(true);
        stopSelf();
    }

    private final BroadcastReceiver providerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also includes "android.intent.action.PROVIDER_CHANGED", but only
            // PROVIDERS_CHANGED_ACTION, and only while location is disabled, leads to a stop.
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) &&
                    LocationChecks.isLocationDisabled(context)) {
                FeatureFlags.getInstance().notifyLocationDisabled();
                AccountSession.getInstance().stopTracker();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // stopTracking cancels the restart alarm, so the new alarm is scheduled after it; in the
        // reverse order the alarm would be cancelled at once.
        stopTracking();

        if (AccountSession.getInstance().isTracking()) {
            scheduleRestartAlarm();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system can restart the service with a null intent. That case falls
        // into the start branch.
        if (intent != null && intent.getAction() != null && TextUtils.equals(intent.getAction(), "stopService")) {
            stopTracking();
        } else {
            try {
                // A failure here is only recorded; the rest of the start still runs. The
                // notification ID is 12345678.
                startForeground(12345678, createNotification());
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                // The wake lock is reused across start commands and acquired only when not held,
                // so repeated starts do not stack acquisitions. The Long.MAX_VALUE timeout keeps
                // it held until stopTracking releases it.
                if (wakeLock == null) {
                    wakeLock =
                            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TrackerService::lock");
                }

                if (wakeLock != null && !wakeLock.isHeld()) {
                    wakeLock.acquire(Long.MAX_VALUE);
                }
            }

            IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
            filter.addAction("android.intent.action.PROVIDER_CHANGED");
            // RECEIVER_NOT_EXPORTED limits delivery to system and same-app broadcasts.
            ContextCompat.registerReceiver(this, providerReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            running = true;

            // The old request is removed before startLocationUpdates replaces the callback field,
            // which would otherwise leave the old callback registered.
            stopLocationUpdates();
            startLocationUpdates();
        }

        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    public Notification createNotification() {
        String appName = getString(R.string.app_name);
        String title = AccountSession.getInstance().getNotificationText();
        int mode = AccountSession.getInstance().getTrackingMode();
        String timeInfo = null;

        // Mode 2 and mode 1 each get their own time text; any other mode leaves timeInfo null.
        if (mode == 2) {
            timeInfo = getString(R.string.tracker_notification_time_info_monitor_location);
        } else if (mode == 1) {
            timeInfo = getString(R.string.tracker_notification_time_info_interval);
        }

        // A PendingIntent that opens TrackerActivity, request code 0.
        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, TrackerActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, "travel_tracker")
                        .k(title)
                        .x(true)
                        .y(true)
                        .l(appName)
                        .F(timeInfo)
                        .C(R.drawable.ic_tracker_notification_sm)
                        .g(NotificationCompat.CATEGORY_SERVICE)
                        .E(new NotificationCompat.BigTextStyle().h(title))
                        .i(ContextCompat.c(this, R.color.colorPrimary))
                        .z(1)
                        .s(false)
                        .q("TRACKER_NOTIFICATION")
                        .G(title)
                        .f(false)
                        .p(1);

        notification.j(notificationIntent);

        return notification.c();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);

        // Same rule as onDestroy: a restart alarm is scheduled only while AccountSession still
        // reports tracking.
        if (AccountSession.getInstance().isTracking()) {
            scheduleRestartAlarm();
        }
    }
}
