/*
 * Reacts to the app's own package being replaced. It zeroes a per-user preference value, migrates
 * the tracker's stored preferences and, if tracking was active, tries to restart the
 * TravelTracker. From API 31 on, the restart is attempted directly; below that it depends on the
 * process importance. When a restart is skipped or throws, the user is shown a travel reminder,
 * and thrown failures are also recorded to Crashlytics.
 */
package com.zenvalio.core.events;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.data.repository.DatabaseManager;

import app.notify.NotificationHelper;

import app.travel.TravelTracker;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals yields false for a null action, so intents with another action or no
        // action are ignored.
        if (TextUtils.equals(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            String loggedUserId = DatabaseManager.getInstance().getLoggedUserId();
            // The key ends with the user id, so only that user's value is reset, and only when
            // someone is logged in.
            if (loggedUserId != null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + loggedUserId, 0L).apply();
            }
            // Runs on every package replacement, whether or not the tracker is active.
            TravelTracker.getInstance().migrateLegacyPreferences();
            if (TravelTracker.getInstance().isTrackerActive()) {
                if (Build.VERSION.SDK_INT >= 31) {
                    try {
                        // Any Exception, checked or not, falls back to the reminder; the return
                        // keeps the pre-31 path from running afterwards.
                        TravelTracker.getInstance().start(true);
                    } catch (Exception e) {
                        NotificationHelper.getInstance().showTravelReminder();
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.setCustomKey("CUSTOM_DEBUG", "Tracker couldn't be restarted after app update");
                        crashlytics.recordException(e);
                    }
                    return;
                }
                // Before API 31 the tracker is only restarted while the app is in the foreground.
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(runningAppProcessInfo);
                int importance = runningAppProcessInfo.importance;
                // 100 and 200 are RunningAppProcessInfo's IMPORTANCE_FOREGROUND and
                // IMPORTANCE_VISIBLE. Any other level shows the reminder without trying a start.
                if (importance != 100 && importance != 200) {
                    NotificationHelper.getInstance().showTravelReminder();
                    return;
                }
                try {
                    TravelTracker.getInstance().start(true);
                } catch (RuntimeException e2) {
                    NotificationHelper.getInstance().showTravelReminder();
                    FirebaseCrashlytics crashlytics2 = FirebaseCrashlytics.getInstance();
                    crashlytics2.setCustomKey("CUSTOM_DEBUG", "Tracker couldn't be restarted after app update");
                    crashlytics2.recordException(e2);
                }
            }
        }
    }
}
