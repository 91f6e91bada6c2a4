/*
 * Runs one persistent location tracker for a trip and keeps its state in the default
 * SharedPreferences so it survives process restarts: the active flag, trip id and name, accuracy
 * setting, transport, a scheduled start time, the last saved fix and whether a geofence is armed.
 * start() either schedules a delayed one-time start, or starts a foreground service when accuracy
 * is nonzero. If no service runs, it asks for one current fix and then arms a 450 m exit geofence
 * around it. Geofence exits arrive in onLocationResult, which saves the fix and re-arms the fence
 * around it. WorkManager jobs call onRepeatingWork and run uploads, and saveLocation filters each
 * fix by accuracy, time and distance before the database insert.
 */
package app.travel;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.zenvalio.core.tracker.TrackerForegroundService;
import com.zenvalio.core.tracker.TrackerGeofenceReceiver;
import com.zenvalio.core.tracker.TrackerInitialStartWorkManagerReceiver;
import com.zenvalio.core.tracker.TrackerRepeatingWorkManagerReceiver;
import com.zenvalio.core.tracker.TrackerUploadWorkManagerReceiver;
import com.zenvalio.core.util.ServiceUtils;
import com.zenvalio.core.util.LocationUtil;
import com.google.android.gms.location.CurrentLocationRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.geojson.Point;
import com.mapbox.turf.TurfConstants;
import com.mapbox.turf.TurfMeasurement;

import app.data.repository.DatabaseManager;

import app.notify.NotificationHelper;

import java.util.concurrent.TimeUnit;

/**
 * Singleton created by init. Accuracy and trip id are also cached in fields, so they should be
 * written through setAccuracy and setTrip to keep the cache and the stored values in step.
 */
public class TravelTracker {

    private static final String SHARED_PREF_TRAVEL_TRACKER_ACCURACY = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_ACCURACY";
    private static final String SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LAT = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LAT";
    private static final String SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LNG = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LNG";
    private static final String SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TIME = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TIME";
    private static final String SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TRIP_ID = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TRIP_ID";
    private static final String SHARED_PREF_TRAVEL_TRACKER_LAST_HIGH_ACC_UPDATE_TIME = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_LAST_HIGH_ACC_UPDATE_TIME";
    private static final String SHARED_PREF_TRAVEL_TRACKER_LAST_SYNC_ATTEMPT = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_LAST_SYNC_ATTEMPT";
    private static final String SHARED_PREF_TRAVEL_TRACKER_TRANSPORT = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_TRANSPORT";
    private static final String SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME";
    private static final String SHARED_PREF_TRAVEL_TRACKER_GEOFENCE_ADDED = "com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_GEOFENCE_ADDED";

    /**
     * These keys have no SHARED_PREF prefix but live in the same default preferences as the keys
     * above.
     */
    private static final String TRAVEL_TRACKER_STATUS = "com.zenvalio.tracker.TRAVEL_TRACKER_STATUS";
    private static final String TRAVEL_TRACKER_TRIP_ID = "com.zenvalio.tracker.TRAVEL_TRACKER_TRIP_ID";
    private static final String TRAVEL_TRACKER_TRIP_NAME = "com.zenvalio.tracker.TRAVEL_TRACKER_TRIP_NAME";
    private static final String TRAVEL_TRACKER_LAST_SYNC = "com.zenvalio.tracker.TRAVEL_TRACKER_LAST_SYNC";

    private static TravelTracker instance;
    private final Context context;
    private SharedPreferences prefs;
    /**
     * -1 means not loaded yet; getAccuracy replaces it with the stored value on first use.
     */
    private int accuracy = -1;
    /**
     * A null here makes getTripId read preferences again, so a trip id that is stored as null is
     * looked up on every call.
     */
    private String tripId = null;
    /**
     * Cached so that stopGeofencing removes fences with the same PendingIntent that addGeofence
     * registered them with; stopGeofencing resets it to null.
     */
    private PendingIntent geofencePendingIntent;

    private TravelTracker(Context context) {
        // Holds only the application context, because the instance lives in a static field for the
        // life of the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Returns null until init has been called.
     */
    public static synchronized TravelTracker getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new TravelTracker(context);
        }
    }

    /**
     * Moves each legacy TrackerService key to its new key when a usable value exists, then removes
     * the old key. The early return checks the new status key, so if the legacy status was false
     * and nothing wrote the new key, later calls run the copy again. The WorkManager cancel before
     * the check clears all of the app's work, not only tracker-tagged work, on every call.
     */
    public void migrateLegacyPreferences() {
        WorkManager.getInstance(context).cancelAllWork();

        SharedPreferences prefs = getPreferences();
        if (prefs.contains(TRAVEL_TRACKER_STATUS)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // These literal new keys have the same values as the constants declared above.
        boolean isRunning = prefs.getBoolean("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_STATUS", false);
        if (isRunning) {
            editor.putBoolean("com.zenvalio.tracker.TRAVEL_TRACKER_STATUS", true);
            editor.remove("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_STATUS");
        }

        String tripId = prefs.getString("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_MAP", null);
        if (tripId != null) {
            editor.putString("com.zenvalio.tracker.TRAVEL_TRACKER_TRIP_ID", tripId);
            editor.remove("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_MAP");
        }

        String tripName = prefs.getString("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_MAP_NAME", null);
        if (tripName != null) {
            editor.putString("com.zenvalio.tracker.TRAVEL_TRACKER_TRIP_NAME", tripName);
            editor.remove("com.zenvalio.service.TrackerService.TRAVEL_TRACKER_MAP_NAME");
        }

        // 0 for the time and -1 for accuracy count as absent, so legacy values equal to those
        // sentinels are not copied.
        long startingTime = prefs.getLong("com.zenvalio.service.TrackerService.SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME", 0);
        if (startingTime != 0) {
            editor.putLong("com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME", startingTime);
            editor.remove("com.zenvalio.service.TrackerService.SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME");
        }

        String transport = prefs.getString("com.zenvalio.service.TrackerService.SHARED_PREF_TRAVEL_TRACKER_TRANSPORT", null);
        if (transport != null) {
            editor.putString("com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_TRANSPORT", transport);
            editor.remove("com.zenvalio.service.TrackerService.SHARED_PREF_TRAVEL_TRACKER_TRANSPORT");
        }

        int accuracy = prefs.getInt("com.zenvalio.service.TrackerService.SHARED_PREF_TRAVEL_TRACKER_ACCURACY", -1);
        if (accuracy != -1) {
            editor.putInt("com.zenvalio.tracker.SHARED_PREF_TRAVEL_TRACKER_ACCURACY", accuracy);
            editor.remove("com.zenvalio.service.TrackerService.SHARED_PREF_TRAVEL_TRACKER_ACCURACY");
        }

        editor.apply();
    }

    /**
     * Called by the repeating job. When accuracy is nonzero and the service is running or can be
     * started, the service supplies fixes and any geofence is removed. Otherwise a fresh fix is
     * requested, unless a geofence is armed and the last saved fix is under an hour old. Example:
     * saved 40 min ago gives 2,400,000 ms, which is below 3,600,000, so nothing happens. With no
     * saved time the default is now, which gives 0 and also skips.
     */
    public void onRepeatingWork() {
        logEvent("TrackerRepeatingWorkManager received", 3232006);

        // The && short-circuit means no service start is attempted when accuracy is 0.
        if (getAccuracy() != 0 && startTrackerService()) {
            if (isGeofenceAdded())
                stopGeofencing();
            return;
        }

        if (isGeofenceAdded()) {
            long updateTime = getPreferences().getLong(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TIME, System.currentTimeMillis());
            long timeDif = System.currentTimeMillis() - updateTime;
            // A negative difference (saved time later than the clock) does not skip, so a new fix
            // is requested.
            if (timeDif >= 0 && timeDif < 60 * 60000)
                return;
        }

        requestCurrentLocation();
    }

    /**
     * -1 is the same value getLastSync returns when nothing is stored.
     */
    public void resetLastSync() {
        getPreferences().edit().putLong(TRAVEL_TRACKER_LAST_SYNC, -1).apply();
    }

    public void resetLastSyncAttempt() {
        getPreferences().edit().putLong(SHARED_PREF_TRAVEL_TRACKER_LAST_SYNC_ATTEMPT, -1).apply();
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
        getPreferences().edit().putInt(SHARED_PREF_TRAVEL_TRACKER_ACCURACY, accuracy).apply();
    }

    public void setLastSync(long lastSync) {
        getPreferences().edit().putLong(TRAVEL_TRACKER_LAST_SYNC, lastSync).apply();
    }

    public void setLastSyncAttempt(long lastSyncAttempt) {
        getPreferences().edit().putLong(SHARED_PREF_TRAVEL_TRACKER_LAST_SYNC_ATTEMPT, lastSyncAttempt).apply();
    }

    /**
     * null removes the key, and getStartingTime then reports no scheduled start.
     */
    public void setStartingTime(Long startingTime) {
        (startingTime != null ?
                getPreferences().edit().putLong(SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME, startingTime) :
                getPreferences().edit().remove(SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME)
        ).apply();
    }

    public void setTransport(String transport) {
        getPreferences().edit().putString(SHARED_PREF_TRAVEL_TRACKER_TRANSPORT, transport).apply();
    }

    /**
     * TextUtils.equals treats two nulls as equal. The transport is cleared before the new trip id
     * is stored, so the comparison uses the previous trip.
     */
    public void setTrip(String tripId, String tripName, boolean removeTransportIfDifferent) {
        if (removeTransportIfDifferent && !TextUtils.equals(getTripId(), tripId))
            setTransport(null);

        this.tripId = tripId;
        getPreferences().edit().putString(TRAVEL_TRACKER_TRIP_ID, tripId).apply();

        setTripName(tripName);
    }

    public void logEvent(String s, int type) {
    }

    public void start() {
        start(false);
    }

    /**
     * With forcePeriodicUpdate true, stored fix, sync and geofence state are reset even if the
     * tracker was already active.
     */
    @SuppressLint("MissingPermission")
    public void start(boolean forcePeriodicUpdate) {
        // Returns before any state change, so the active flag stays as it was.
        if (LocationUtil.isLocationUnavailable(context)) {
            NotificationHelper.getInstance().showTravelAlert();
            return;
        }

        // Read before setTrackerStatus so the branches below can tell a fresh start from a
        // restart.
        boolean wasPreviouslyStarted = this.isTrackerActive();
        if (!wasPreviouslyStarted)
            setTrackerStatus(true);

        //noinspection StringBufferReplaceableByString
        new StringBuilder().append("Tracker started, was active: ").append(wasPreviouslyStarted);

        // getStartingTime only returns future times. In that case all running tracking is torn
        // down and a one-time job is scheduled, while the active flag stays true.
        Long startingTime = this.getStartingTime();
        if (startingTime != null) {
            stopGeofencing();
            cancelTrackerWork();
            stopTrackerService();

            scheduleInitialStart(startingTime);
            return;
        }

        // On a fresh or forced start the previous last-saved fix is cleared, so the first new fix
        // is not dropped by the time and distance checks in saveLocation.
        if (!wasPreviouslyStarted || forcePeriodicUpdate) {
            this.setGeofenceAdded(false);
            this.resetLastSync();
            this.clearLastLocation();
        }

        // With accuracy 0, a restart without force keeps the existing geofence and requests no
        // fix.
        if (getAccuracy() != 0) {
            if (startTrackerService()) {
                if (isGeofenceAdded())
                    stopGeofencing();
            } else {
                requestCurrentLocation();
            }
        } else if (!wasPreviouslyStarted || forcePeriodicUpdate) {
            requestCurrentLocation();
        }

        // The repeating job uses KEEP and keeps its existing schedule. The upload job is cancelled
        // and re-enqueued, so its timer restarts on each start.
        scheduleRepeatingWork();
        scheduleUploadWork();
    }

    @SuppressLint("MissingPermission")
    public void addGeofence(Location location) {
        // Geofence callbacks can arrive after tracking was turned off; this guard clears
        // everything rather than re-arming.
        if (!isTrackerActive()) {
            stopTracking();
            return;
        }

        if (LocationUtil.isLocationUnavailable(context)) {
            NotificationHelper.getInstance().showTravelAlert();
            stopTracking();
            return;
        }

        int accuracy = getAccuracy();

        // 450 m radius, never expires, exit transitions only. INITIAL_TRIGGER_EXIT fires at once
        // if the device is already outside the circle when it is added.
        Geofence geofence = new Geofence.Builder()
                .setRequestId("FP_TRACKER_GEOFENCE")
                .setCircularRegion(location.getLatitude(), location.getLongitude(), 450)
                .setLoiteringDelay(accuracy == 0 ? 5 * 60 * 1000 : 120_000)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT)
                .addGeofence(geofence)
                .build();


        // The flag is set only in the success listener. The failure listener calls stopGeofencing,
        // which clears the flag and the cached PendingIntent.
        LocationServices.getGeofencingClient(context)
                .addGeofences(geofencingRequest, getGeofencePendingIntent())
                .addOnSuccessListener(aVoid -> onGeofenceAdded(location, aVoid))
                .addOnFailureListener(this::onGeofenceFailure);
    }

    /**
     * Interval and initial delay are 60 min for accuracy 0 and 20 min otherwise, with a 5-minute
     * flex window. Because of KEEP, a change of accuracy does not alter an already enqueued job
     * until tracker work is cancelled.
     */
    public void scheduleRepeatingWork() {
        int accuracy = getAccuracy();

        PeriodicWorkRequest trackerChecker =
                new PeriodicWorkRequest.Builder(TrackerRepeatingWorkManagerReceiver.class,
                        accuracy == 0 ? 60 * 60_000L : 20 * 60_000L, TimeUnit.MILLISECONDS,
                        5 * 60_000L, TimeUnit.MILLISECONDS)
                        .setInitialDelay(accuracy == 0 ? 60 * 60_000L : 20 * 60_000L, TimeUnit.MILLISECONDS)
                        .addTag("tracker")
                        .build();

        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("repeatingWorkManager", ExistingPeriodicWorkPolicy.KEEP, trackerChecker);

    }

    /**
     * The service, geofence and jobs are stopped before the active flag is cleared.
     */
    public void stopTracking() {
        stopTrackerService();
        stopGeofencing();
        cancelTrackerWork();
        setTrackerStatus(false);
    }

    /**
     * Discards fixes in this order: missing, worse than 2000 m, no trip or no logged-in user,
     * coarse fixes shortly after a precise one, and fixes too close in time or space to the last
     * saved one.
     */
    public void saveLocation(Location location, boolean hasPermission) {
        if (location == null)
            return;

        if (location.hasAccuracy() && location.getAccuracy() > 2000)
            return;

        // A missing trip or user ends tracking entirely instead of skipping one fix.
        String tripId = getTripId();
        String userId = DatabaseManager.getInstance().getLoggedUserId();
        if (tripId == null || userId == null) {
            stopTracking();
            return;
        }

        SharedPreferences prefs = getPreferences();

        // When a fix under 200 m arrives with hasPermission true, its time is recorded. A fix over
        // 200 m is dropped if a precise fix was recorded in the last 5 minutes. Example: precise
        // at 12:00:00 and coarse at 12:03:00 gives 180,000 ms, below 300,000, so it is dropped. A
        // fix of exactly 200 m matches neither branch and goes on.
        if (accuracy != 0) {
            if (hasPermission && location.getAccuracy() < 200) {
                prefs.edit().putLong(SHARED_PREF_TRAVEL_TRACKER_LAST_HIGH_ACC_UPDATE_TIME, System.currentTimeMillis()).apply();
            } else if (location.getAccuracy() > 200) {
                long accTime = prefs.getLong(SHARED_PREF_TRAVEL_TRACKER_LAST_HIGH_ACC_UPDATE_TIME, 0);
                long timeDif = System.currentTimeMillis() - accTime;
                if (timeDif >= 0 && timeDif < 5 * 60_000L) // 5 min
                    return;
            }
        }

        String transport = this.getTransport();

        // Fixes are only compared with the last saved fix of the same trip. A stored latitude or
        // longitude of exactly 0 counts as no saved fix.
        if (TextUtils.equals(prefs.getString(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TRIP_ID, ""), tripId)) {
            float savedLat = prefs.getFloat(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LAT, 0);
            float savedLng = prefs.getFloat(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LNG, 0);
            long savedTime = prefs.getLong(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TIME, 0);
            if (savedLat != 0 && savedLng != 0 && savedTime != 0) {
                // Both the time and distance checks must pass to save. Example: 60 s and 120 m
                // after the saved fix is dropped by distance; 60 s and 250 m is saved; 20 s and 1
                // km is dropped by time. The time check uses the fix times, not the wall clock.
                long timeDif = location.getTime() - savedTime;
                if (timeDif >= 0 && timeDif < 28_500.0)
                    return;

                Point savedPoint = Point.fromLngLat(savedLng, savedLat);
                Point newPoint = Point.fromLngLat(location.getLongitude(), location.getLatitude());
                double distance = TurfMeasurement.distance(savedPoint, newPoint, TurfConstants.UNIT_METERS);
                if (distance < 170)
                    return;
            }
        }

        // The last-saved values are written only after a successful insert, so a failed insert
        // does not suppress the next fix.
        if (!DatabaseManager.getInstance().insertLocation(userId, tripId, location, transport))
            return;

        // Coordinates are narrowed to float to fit SharedPreferences.
        prefs.edit()
                .putFloat(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LAT, (float) location.getLatitude())
                .putFloat(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LNG, (float) location.getLongitude())
                .putLong(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TIME, location.getTime())
                .putString(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TRIP_ID, tripId)
                .apply();
    }

    /**
     * Asks the fused provider for one fine, high-accuracy fix and accepts a cached fix up to 2
     * minutes old. Passing null means there is no cancellation token. The result goes to
     * onLocationFound, or to onCurrentLocationFailure on failure.
     */
    @SuppressLint("MissingPermission")
    public void requestCurrentLocation() {
        if (!isTrackerActive()) {
            stopTracking();
            return;
        }

        if (LocationUtil.isLocationUnavailable(context)) {
            NotificationHelper.getInstance().showTravelAlert();
            stopTracking();
            return;
        }

        CurrentLocationRequest request = new CurrentLocationRequest.Builder()
                .setGranularity(Granularity.GRANULARITY_FINE)
                .setMaxUpdateAgeMillis(2 * 60_000L)
                .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
                .build();

        LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(request, null)
                .addOnSuccessListener(this::onLocationFound)
                .addOnFailureListener(this::onCurrentLocationFailure);
    }

    /**
     * Handles a geofence event. A missing or worse-than-2000 m triggering location is replaced by
     * a fresh current-location request, so the fence is re-armed from that result instead.
     */
    public void onLocationResult(GeofencingEvent result) {
        Location location = result.getTriggeringLocation();
        if (location != null) {
            logEvent("Geofence location found with acc: " + location.getAccuracy(), 4233002);
        } else {
            logEvent("Geofence NULL location found.", 4233003);
        }

        if (location == null || (location.hasAccuracy() && location.getAccuracy() > 2000)) {
            requestCurrentLocation();
            return;
        }

        // The fix is saved here only when accuracy is 0 or the foreground service is not running.
        // hasPermission false means it never refreshes the precise-fix timestamp.
        if (getAccuracy() == 0 || !isForegroundServiceRunning()) {
            saveLocation(location, false);
        }

        addGeofence(location);
    }

    /**
     * Defaults to 1 when nothing is stored. A stored -1 would equal the sentinel and be read from
     * preferences again on each call.
     */
    public int getAccuracy() {
        if (accuracy == -1) {
            accuracy = getPreferences().getInt(SHARED_PREF_TRAVEL_TRACKER_ACCURACY, 1);
        }
        return accuracy;
    }

    public long getLastSync() {
        return getPreferences().getLong(TRAVEL_TRACKER_LAST_SYNC, -1);
    }

    public long getLastSyncAttempt() {
        return getPreferences().getLong(SHARED_PREF_TRAVEL_TRACKER_LAST_SYNC_ATTEMPT, -1);
    }

    /**
     * Returns only a starting time that is still in the future. An absent or 0 value gives null. A
     * past value is removed as a side effect: stored 10:00 and now 10:05 removes the key and
     * returns null.
     */
    @Nullable
    public Long getStartingTime() {
        if (!getPreferences().contains(SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME))
            return null;

        long startingTime = getPreferences().getLong(SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME, 0);
        if (startingTime == 0)
            return null;

        if (startingTime > System.currentTimeMillis())
            return startingTime;

        getPreferences().edit().remove(SHARED_PREF_TRAVEL_TRACKER_STARTING_TIME).apply();

        return null;
    }

    public String getTransport() {
        return getPreferences().getString(SHARED_PREF_TRAVEL_TRACKER_TRANSPORT, null);
    }

    public String getTripId() {
        if (tripId == null)
            tripId = getPreferences().getString(TRAVEL_TRACKER_TRIP_ID, null);

        return tripId;
    }

    public String getTripName() {
        return getPreferences().getString(TRAVEL_TRACKER_TRIP_NAME, null);
    }

    /**
     * The && short-circuit means ActivityManager.isBackgroundRestricted, which exists from API 28,
     * is not called on older versions, which return false.
     */
    public boolean isBackgroundRestricted() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && am.isBackgroundRestricted();
    }

    public boolean isTrackerActive() {
        return getPreferences().getBoolean(TRAVEL_TRACKER_STATUS, false);
    }

    /**
     * Reads the stored active flag directly and only then compares trip ids.
     */
    public boolean isActiveTrip(String tripId) {
        if (getPreferences().getBoolean(TRAVEL_TRACKER_STATUS, false))
            return TextUtils.equals(getTripId(), tripId);

        return false;
    }

    /**
     * Both periodic jobs and the one-time start job carry this tag, so all three are cancelled.
     */
    private void cancelTrackerWork() {
        WorkManager.getInstance(context).cancelAllWorkByTag("tracker");
    }

    /**
     * Same default preferences that getPreferences caches.
     */
    private void clearLastLocation() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LAT)
                .remove(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LNG)
                .remove(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TIME)
                .remove(SHARED_PREF_TRAVEL_TRACKER_LAST_HIGH_ACC_UPDATE_TIME)
                .remove(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_TRIP_ID)
                .apply();
    }

    /**
     * Built once and cached. On API 31 and above it is marked mutable, because the geofencing
     * service adds the event data to this intent when it fires.
     */
    private PendingIntent getGeofencePendingIntent() {
        if (geofencePendingIntent == null) {
            Intent intent = new Intent(this.context, TrackerGeofenceReceiver.class);
            intent.setAction("GEOFENCE_ACTION");
            geofencePendingIntent = PendingIntent.getBroadcast(
                    this.context,
                    2001,
                    intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return geofencePendingIntent;
    }

    @NonNull
    private SharedPreferences getPreferences() {
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs;
    }

    private boolean isForegroundServiceRunning() {
        return ServiceUtils.isServiceRunning(context, TrackerForegroundService.class);
    }

    /**
     * Reflects only the last success or removal recorded by this class. onRepeatingWork relies on
     * it to decide whether a fence is still watching.
     */
    private boolean isGeofenceAdded() {
        return getPreferences().getBoolean(SHARED_PREF_TRAVEL_TRACKER_GEOFENCE_ADDED, false);
    }

    /**
     * Delay is the scheduled time minus now: a start 30 minutes ahead gives 1,800,000 ms. REPLACE
     * lets a new starting time override a pending one.
     */
    private void scheduleInitialStart(long startingTime) {
        OneTimeWorkRequest trackerStarter =
                new OneTimeWorkRequest.Builder(TrackerInitialStartWorkManagerReceiver.class)
                        .setInitialDelay(startingTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                        .addTag("tracker")
                        .build();

        WorkManager.getInstance(context)
                .enqueueUniqueWork("initialStartWorkManager", ExistingWorkPolicy.REPLACE, trackerStarter);
    }

    /**
     * Period and initial delay are 20 min for accuracy 1, 60 for 0 and 10 for any other value.
     * Network is required. WorkManager raises periodic intervals below 15 minutes to 15.
     */
    private void scheduleUploadWork() {
        int accuracy = getAccuracy();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        long initialDelay = accuracy == 1 ? 20 : accuracy == 0 ? 60 : 10;

        PeriodicWorkRequest trackerUploader =
                new PeriodicWorkRequest.Builder(TrackerUploadWorkManagerReceiver.class,
                        initialDelay, TimeUnit.MINUTES)
                        .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .addTag("tracker")
                        .build();

        WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("uploadWorkManager", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, trackerUploader);
    }

    private void setGeofenceAdded(boolean added) {
        getPreferences().edit().putBoolean(SHARED_PREF_TRAVEL_TRACKER_GEOFENCE_ADDED, added).apply();
    }

    private void setTrackerStatus(boolean status) {
        getPreferences().edit().putBoolean(TRAVEL_TRACKER_STATUS, status).apply();
    }

    private void setTripName(String tripName) {
        getPreferences().edit().putString(TRAVEL_TRACKER_TRIP_NAME, tripName).apply();
    }

    /**
     * Returns true at once if the service is already running. Otherwise it requests a start and
     * reports whether the service is running right after the request. If the service is not yet
     * registered, this returns false and callers fall back to a one-shot location request.
     */
    private boolean startTrackerService() {
        if (isForegroundServiceRunning()) {
            return true;
        }

        Intent intent = new Intent(context, TrackerForegroundService.class);
        // From API 31 a foreground service start from the background can throw, so the call is
        // wrapped. The background-restriction state is recorded as a crash-report key before the
        // attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey("hasBackgroundRestrictions", isBackgroundRestricted() ? "true" : "false");
                ContextCompat.startForegroundService(context, intent);
            } catch (Exception e) {
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }

        return isForegroundServiceRunning();
    }

    /**
     * Sends the stop request as an intent with the stopService action to the running service
     * instead of calling stopService.
     */
    private void stopTrackerService() {
        if (isForegroundServiceRunning()) {
            Intent intent = new Intent(context, TrackerForegroundService.class);
            intent.setAction("stopService");
            context.startService(intent);
        }
    }

    /**
     * Runs even when no fence is armed. The PendingIntent is cancelled and the cache cleared, so
     * the next getGeofencePendingIntent builds a new one.
     */
    private void stopGeofencing() {
        logEvent("Geofence stopped", 8833002);

        PendingIntent pendingIntent = getGeofencePendingIntent();
        LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent);
        pendingIntent.cancel();
        geofencePendingIntent = null;
        setGeofenceAdded(false);
    }

    /**
     * If location is switched off, tracking ends. Otherwise the geofence flag is cleared so the
     * next repeating run requests a fix again instead of skipping.
     */
    private void onCurrentLocationFailure(Exception e) {
        if (LocationUtil.isLocationUnavailable(context)) {
            NotificationHelper.getInstance().showTravelAlert();
            stopTracking();
        } else {
            setGeofenceAdded(false);
        }
    }

    private void onGeofenceAdded(@Nullable Location location, Void aVoid) {
        setGeofenceAdded(true);
        logEvent("Geofence added", 4233000);

        //noinspection StringBufferReplaceableByString
        new StringBuilder()
                .append("Geofences added ")
                .append(location);
    }

    /**
     * Clears the cached PendingIntent and the flag, so the next repeating run does not assume a
     * fence is armed.
     */
    private void onGeofenceFailure(Exception e) {
        stopGeofencing();
        logEvent("Geofence failed", 4233001);
    }

    /**
     * With a fix: saves it (as a precise-capable fix) when accuracy is 0 or no service runs, then
     * arms a geofence around it. Without a fix: arms the fence around the last saved coordinates,
     * or clears the flag when none exist so the next repeating run retries.
     */
    private void onLocationFound(@Nullable Location location) {
        if (location != null) {
            //noinspection StringBufferReplaceableByString
            new StringBuilder()
                    .append("Geofence detect location found, acc: ")
                    .append(location.getAccuracy());

            logEvent("Geofence detect location found, acc: " + location.getAccuracy(), 4233701);

            if (getAccuracy() == 0 || !isForegroundServiceRunning()) {
                saveLocation(location, true);
            }

            addGeofence(location);
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            float lastLat = prefs.getFloat(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LAT, 0);
            float lastLng = prefs.getFloat(SHARED_PREF_TRAVEL_TRACKER_LAST_LOCATION_LNG, 0);

            // No current fix: fall back to the last saved coordinates
            if (lastLat != 0 && lastLng != 0) {
                logEvent("Geofence detect using last", 4233201);

                // Only latitude and longitude are set on this fallback location, because
                // addGeofence uses nothing else.
                Location lastLocation = new Location("");
                lastLocation.setLatitude(lastLat);
                lastLocation.setLongitude(lastLng);

                addGeofence(lastLocation);
            } else {
                logEvent("Geofence detect location failed", 4233201);
                setGeofenceAdded(false);
            }
        }
    }

}
