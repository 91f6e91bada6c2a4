/*
 * Caches the Firebase Cloud Messaging registration token in the default shared preferences. When
 * nothing is stored, getToken starts an asynchronous fetch. That fetch's success listener saves a
 * non-empty token through saveToken, so the first call returns null and a later call sees the
 * token. Fetch failures are only recorded to Crashlytics.
 */
package app.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public abstract class PushTokenStore {
    private static final String PUSH_TOKEN_KEY = "com.zenvalio.app.SHARED_PREF_FIREBASE_TOKEN";

    /**
     * Get the Firebase token from the shared preferences, or if it doesn't exist,
     * request a new token from Firebase.
     */
    public static String getToken(Context context) {
        // Returns at once; a fetch started on a cache miss never changes this call's result. Each
        // call that finds no stored token starts another fetch.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (sharedPref == null) {
            return null;
        }
        String token = sharedPref.getString(PUSH_TOKEN_KEY, null);
        if (token == null) {
            requestToken(context);
        }
        return token;
    }

    /**
     * Store the Firebase token in the shared preferences.
     */
    public static void saveToken(Context context, String token) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (sharedPref == null) {
            return;
        }
        sharedPref.edit().putString(PUSH_TOKEN_KEY, token).apply();
    }

    public static void clearToken(Context context) {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (sharedPref == null) {
            return;
        }
        // Writing null through putString removes the key, so the next getToken finds nothing and
        // fetches again.
        sharedPref.edit().putString(PUSH_TOKEN_KEY, null).apply();
    }

    /**
     * Requests the token from Firebase; it is stored once it arrives.
     */
    private static void requestToken(Context context) {
        fetchToken(context);
    }

    private static void fetchToken(final Context context) {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.getToken()
                .addOnSuccessListener(token -> storeIfPresent(context, token))
                .addOnFailureListener(e -> logException(e));
    }

    /**
     * Drops a null or empty token, since getToken would treat an empty stored string as a valid
     * token.
     */
    private static void storeIfPresent(Context context, String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        saveToken(context, token);
    }

    private static void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

}
