/*
 * Runs location tracking as a foreground service. onStartCommand posts the ongoing notification,
 * takes a partial wake lock, registers a receiver for location provider changes and restarts fused
 * location updates, whose callback passes each fix to handleLocation to be saved through
 * TravelTracker. stopTracking undoes these steps and stops the service; it runs on a "stopService"
 * intent and in onDestroy. When the service is destroyed or its task is removed while
 * TravelTracker still reports an active tracker, a wake-up alarm set five seconds ahead fires
 * TrackerRestartAlarmReceiver to start tracking again.
 */
package com.zenvalio.core.tracker;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.zenvalio.core.R;
import com.zenvalio.core.util.LocationUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.Priority;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.notify.NotificationHelper;
import app.notify.TripCardActions;
import app.travel.TravelTracker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

public class TrackerForegroundService extends Service {
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    /**
     * Set just before updates are requested and cleared when they are removed, so
     * stopLocationUpdates removes the callback at most once for each request.
     */
    private boolean locationRequested = false;
    /**
     * Cached so that setting the alarm and cancelling it use the same PendingIntent;
     * cancelRestartAlarm clears it.
     */
    private PendingIntent restartIntent;
    /**
     * Created once per service instance in onStartCommand; stopTracking releases it and then drops
     * it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set once providerChangedReceiver has been registered, so stopTracking does not unregister a
     * receiver that was never registered.
     */
    private boolean serviceRunning = false;

    /**
     * Builds the broadcast to TrackerRestartAlarmReceiver on first use. With request code 1100 and
     * FLAG_UPDATE_CURRENT, a matching pending intent is reused, and FLAG_IMMUTABLE keeps its
     * contents fixed.
     */
    private PendingIntent getRestartIntent() {
        if(restartIntent == null) {
            restartIntent = PendingIntent.getBroadcast(this, 1100, new Intent(this, TrackerRestartAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return restartIntent;
    }

    /**
     * Shows the travel alert and stops tracking when a provider change leaves location
     * unavailable, as judged by LocationUtil; changes that leave it available are ignored.
     */
    private final BroadcastReceiver providerChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) &&
                    LocationUtil.isLocationUnavailable(context)) {
                NotificationHelper.getInstance().showTravelAlert();
                TravelTracker.getInstance().stopTracking();
            }
        }
    };

    /**
     * Stops location updates and the restart alarm first, then releases the wake lock and
     * unregisters the receiver, and last leaves the foreground and stops the service. A failed
     * release is caught so the later steps still run.
     */
    private void stopTracking() {
        stopLocationUpdates();
        cancelRestartAlarm();

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception ignored) { }

        if (serviceRunning) {
            try {
                unregisterReceiver(providerChangedReceiver);
            } catch (Exception ignored) { }
        }

        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Each fix has one of three outcomes. If TravelTracker no longer reports an active tracker, it
     * is told to stop. If it has a starting time, the service stops its own updates and itself
     * without saving. Otherwise the fix is saved with the flag true.
     */
    private void handleLocation(Location location) {
        if (!TravelTracker.getInstance().isTrackerActive()) {
            TravelTracker.getInstance().stopTracking();
            return;
        }

        if (TravelTracker.getInstance().getStartingTime() != null) {
            stopLocationUpdates();
            stopForeground(true);
            stopSelf();
            return;
        }

        TravelTracker.getInstance().saveLocation(location, true);
    }


    /**
     * flushLocations delivers any batched fixes before the callback is removed. Clearing
     * locationRequested first makes a repeated call do nothing.
     */
    @SuppressLint("MissingPermission")
    private void stopLocationUpdates() {
        try {
            if (locationClient != null && locationCallback != null && locationRequested) {
                locationRequested = false;
                locationClient.flushLocations();
                locationClient.removeLocationUpdates(locationCallback);
            }
        } catch (SecurityException ignored) { }
    }

    /**
     * Stops tracking and returns when location is unavailable. Otherwise it creates a new client
     * and callback on each call, so the previous callback has to be removed first, as
     * onStartCommand does.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        if (LocationUtil.isLocationUnavailable(this)) {
            TravelTracker.getInstance().stopTracking();
            return;
        }

        try {
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    // Only the newest fix in a delivered result is handled.
                    handleLocation(result.getLastLocation());
                }

                @Override
                public void onLocationAvailability(LocationAvailability availability) {
                    // Tracking stops only when the fused provider reports no location and
                    // LocationUtil also reports location unavailable; a lost fix is ignored while
                    // LocationUtil still reports location available.
                    if (!availability.isLocationAvailable() && LocationUtil.isLocationUnavailable(TrackerForegroundService.this)) {
                        NotificationHelper.getInstance().showTravelAlert();
                        TravelTracker.getInstance().stopTracking();
                    }
                }
            };

            // Accuracy setting 2 asks for a fix every 5 seconds; any other value asks for one
            // every 240 seconds.
            long interval = TravelTracker.getInstance().getAccuracy() == 2 ? 5_000 : 240_000;

            // Uses high accuracy with fine granularity and waits for an accurate first fix. A
            // cached fix up to 60 s old is accepted, and a max delay of 0 turns off batching, so
            // each fix is delivered at once.
            LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, interval)
                    .setGranularity(Granularity.GRANULARITY_FINE)
                    .setWaitForAccurateLocation(true)
                    .setMaxUpdateAgeMillis(60_000L)
                    .setMaxUpdateDelayMillis(0L)
                    .build();

            locationRequested = true;
            // Callbacks run on the main looper, the same thread as the service lifecycle methods,
            // so the fields are not shared across threads.
            locationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            FirebaseCrashlytics.getInstance().setCustomKey("debug_info", "Security Exception 2, missing permissions?");
            FirebaseCrashlytics.getInstance().recordException(e);
            TravelTracker.getInstance().stopTracking();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().setCustomKey("debug_info", "Tracker weird exception debug");
            FirebaseCrashlytics.getInstance().recordException(e);
            TravelTracker.getInstance().stopTracking();
        }
    }

    /**
     * An elapsed-realtime wake-up alarm with allow-while-idle still fires 5 s later when the
     * device is idle. Reusing getRestartIntent replaces any alarm that is still pending.
     */
    private void scheduleRestartAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5_000,
                getRestartIntent()
        );
    }

    /**
     * getRestartIntent creates the intent if none is cached, so the cancel call also reaches an
     * alarm set by an earlier service instance.
     */
    private void cancelRestartAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getRestartIntent());
        getRestartIntent().cancel();
        // A cancelled PendingIntent cannot fire, so the next alarm gets a freshly created one.
        restartIntent = null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    /**
     * Teardown comes first because stopTracking cancels the restart alarm; the alarm is set after
     * it so that it survives.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopTracking();

        if (TravelTracker.getInstance().isTrackerActive()) {
            scheduleRestartAlarm();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stopService action only tears down. A null intent, which the system sends when it
        // restarts a sticky service, falls through and starts tracking.
        if (intent != null && intent.getAction() != null && TextUtils.equals(intent.getAction(), "stopService")) {
            stopTracking();
            return START_STICKY;
        }

        try {
            // A failure is logged and not rethrown, so setup continues.
            startForeground(12345678, buildNotification());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // The lock is reused across repeated start commands and acquired only when not held.
            // This keeps a single hold, which matches the single release in stopTracking.
            if (wakeLock == null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TrackerService::lock");
            }
            if (wakeLock != null && !wakeLock.isHeld()) {
                // With Long.MAX_VALUE as the timeout, the lock lasts until stopTracking releases
                // it.
                wakeLock.acquire(Long.MAX_VALUE);
            }
        }

        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("android.intent.action.PROVIDER_CHANGED");

        // Registered on each start command. RECEIVER_NOT_EXPORTED keeps out broadcasts from other
        // apps, while system broadcasts still arrive.
        ContextCompat.registerReceiver(this, providerChangedReceiver, filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        serviceRunning = true;

        // Removes the callback of any previous start, because startLocationUpdates replaces the
        // callback field.
        stopLocationUpdates();
        startLocationUpdates();
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Sets the 5 s restart alarm while the tracker is active, in case the service does not
        // survive the removal of its task.
        if (TravelTracker.getInstance().isTrackerActive()) {
            scheduleRestartAlarm();
        }
    }

    /**
     * The text is the trip name. The description is set only for accuracy 1 or 2 and stays null
     * otherwise.
     */
    public Notification buildNotification() {
        // This fixed string becomes the content title.
        String message = getString(R.string.notificationMessage);

        String notificationTitle = TravelTracker.getInstance().getTripName();

        int accuracy = TravelTracker.getInstance().getAccuracy();
        String trackerDescription = null;
        if (accuracy == 2) {
            trackerDescription = getString(R.string.accuracyLowNotification);
        } else if (accuracy == 1) {
            trackerDescription = getString(R.string.accuracyNormalNotification);
        }
        // Tapping the notification opens the intent from TripCardActions with a fixed action set
        // on it.
        Intent intent = TripCardActions.Companion.createIntent(this);
        intent.setAction("com.zenvalio.notification.ACTION_OPEN_TRACKER");


        // Posts on the travel_tracker channel, which must exist on API 26 and later. Ongoing and
        // no auto-cancel keep the user from dismissing the notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "travel_tracker")
                .setContentText(notificationTitle)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentTitle(message)
                .setSubText(trackerDescription)
                .setSmallIcon(R.drawable.ic_notification_message)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationTitle))
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setPriority(1)
                .setGroupSummary(false)
                .setGroup("TRACKER_NOTIFICATION")
                .setTicker(notificationTitle)
                .setAutoCancel(false)
                .setForegroundServiceBehavior(1);


        // With request code 0 and FLAG_UPDATE_CURRENT, each build refreshes the same pending
        // intent.
        mBuilder.setContentIntent(
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        return mBuilder.build();
    }
}
