/*
 * Client for a JSON-over-HTTP server API. Each public method builds a form-parameter map and a
 * Bundle of request context, tags them with an integer request type, and posts them through one
 * shared Volley queue; image uploads go through the multipart upload service and are tracked by
 * upload id in a static Bundle. Responses are gunzipped, parsed and routed by request type in
 * handleResponse, which writes results to DatabaseManager, shared preferences and content-provider
 * notifications, then tells the PremiumCallback listener and any per-call JsonResponseCallback.
 * Failed or refused requests pass through dispatchError, where handleLocalRequest first undoes
 * optimistic local writes and may keep the event from the listener. The request Bundle is what
 * carries context from send to response, so the keys a request method writes must match the keys
 * its response case reads.
 */
package app.api2;

import app.api.PropertiesApiConfig;
import app.data.repository.DatabaseManager;
import app.events.UnreadCountEvent;
import app.notify.NotificationHelper;
import app.notify.PushTokenStore;
import app.storage.SeenListStore;
import app.travel.TravelTracker;

import kotlin.Unit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.zenvalio.core.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.core.datamodel.Comment;
import com.zenvalio.core.datamodel.DirectMessage;
import com.zenvalio.core.datamodel.FollowUser;
import com.zenvalio.core.datamodel.Footprint;
import com.zenvalio.core.datamodel.FootprintCoordinate;
import com.zenvalio.core.datamodel.ImageMetaData;
import com.zenvalio.core.datamodel.Like;
import com.zenvalio.core.datamodel.Notification;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.datamodel.Waypoint;
import com.zenvalio.core.util.ContactsReader;
import com.zenvalio.core.util.HmacUtil;
import com.zenvalio.core.util.NewsCountStore;
import com.zenvalio.core.util.RemovedUsersStore;
import com.zenvalio.core.util.ReviewPrompt;
import com.zenvalio.core.util.ViewExtensionsKt;
import com.zenvalio.features.newEditTrip.NewEditTripFragment;
import com.zenvalio.ui.MainActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationAction;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest;

import de.greenrobot.event.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides sending requests, the class implements the upload observer callbacks at the end of the
 * file; onSuccess and onError find the context of an upload through the Bundle stored under its
 * upload id, and only request types 72, 50 and 220 are handled there.
 */
public class ZenvaLioApi implements RequestObserverDelegate {

    /**
     * Static, so every instance of the class shares it; getRequestQueue creates it on first use
     * and sendRequestInternal takes it from there.
     */
    private static RequestQueue requestQueue;

    // Request bundles of running uploads, keyed by upload id
    private static final Bundle uploadBundles = new Bundle();

    /**
     * Time of the last request that carried the seen list; addSeensToRequest compares against it
     * to attach seens at most once per five seconds. It starts at 0, so the first request of an
     * instance may carry them.
     */
    private long lastSeensAddedMillis = 0;
    /**
     * Used for preferences, resources, system services and the content resolver, and in the upload
     * callbacks to check whether it is a MainActivity showing the trip editor.
     */
    private final Context context;
    /**
     * May be null; every notification call checks for that first. With no listener, the
     * comment-count result of types 140 and 141 goes to shared preferences instead.
     */
    private final PremiumCallback listener;

    public ZenvaLioApi(Context context, PremiumCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only the Context passed on the first call reaches Volley; later calls return the existing
     * queue and ignore their argument.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /*
     * If true, the event was handled and will not be sent to the listener
     */
    private boolean handleLocalRequest(int requestType, Bundle requestBundle) {
        // A missing bundle is replaced so the cases below can read keys without null checks;
        // Bundle getters then return null, 0 or false for absent keys.
        if (requestBundle == null) {
            requestBundle = new Bundle();
        }
        // Returning true keeps the error from the listener: news checks (240) are never reported,
        // contact uploads (271) only when not in background, and tracker uploads (350) only when
        // EXTRA_NO_ERROR is false. Every other case writes local state and returns false so the
        // listener still gets onEvent.
        switch (requestType) {
            case 90: {
                // Footprint delete refused: the delete mark written before sending is cleared again,
                // with a notification, so an open details screen closes its progress dialog.
                Footprint unmark = new Footprint();
                // The new Footprint carries only syncStatus 0; saveFootprintLocally writes it
                // against the localId of the footprint stored in the request, the same row
                // deleteFootprint marked with syncStatus 1.
                unmark.syncStatus = 0;
                saveFootprintLocally(unmark, requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT"));
                return false;
            }
            case 110: {
                // Likes
                Footprint fpRequestLikes = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                // Copies only the liked flag from the footprint the request was sent with, so the
                // local row ends with that liked value.
                Footprint fp = new Footprint();
                fp.liked = fpRequestLikes.liked;
                // new Handler() binds to the looper of the calling thread; Volley delivers its
                // error callbacks on the main thread. The delay is chosen by the flag: liked true
                // writes at once, liked false waits 1000 ms before writing.
                new Handler().postDelayed(() -> {
                    saveFootprintLocally(fp, fpRequestLikes);
                }, fp.liked ? 0L : 1000L);
                return false;
            }
            case 140:
                // Comment could not be posted
                if (listener == null) {
                    // Only without a listener: -1 is written to the key where a successful post
                    // (case 140 in handleResponse) stores comments_total, so a later reader finds
                    // -1 in place of a total.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putInt("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT", -1)
                            .apply();
                }
                return false;
            case 141: {
                // DeleteComment
                Comment commentDelete = new Comment();
                commentDelete.deleteStatus &= ~1;
                commentDelete.id = requestBundle.getString("com.zenvalio.app.EXTRA_COMMENT");
                DatabaseManager.getInstance().updateCommentAsync(commentDelete);
                return false;
            }
            case 142: {
                // EditComment
                Comment commentPosted = requestBundle.getParcelable("com.zenvalio.app.EXTRA_COMMENT");
                // The comment in the bundle still holds its old text, because editComment sent the
                // new text as a separate parameter; clearing bit 1 and saving it leaves the stored
                // text as it was before the edit.
                commentPosted.deleteStatus &= ~1;
                DatabaseManager.getInstance().updateCommentAsync(commentPosted);
                return false;
            }
            case 180: {
                // FollowUser
                UserInfo userInfo = new UserInfo();
                userInfo.id = requestBundle.getString("com.zenvalio.app.EXTRA_USER");
                // followUserWithCallback wrote followingState 2 before sending; a failed follow
                // writes 3, the value the unfollow paths also use.
                userInfo.followingState = 3;
                DatabaseManager.getInstance().updateUser(userInfo, null);
                // notify
                Parcelable[] notifyUris = requestBundle.getParcelableArray("com.zenvalio.app.EXTRA_NOTIFY_URI");
                // The URIs are the ones the caller passed to followUser, so the screens watching
                // those URIs reload after the state change.
                if (notifyUris != null) {
                    for (int i = 0; i < notifyUris.length; i++) {
                        context.getContentResolver().notifyChange((Uri) notifyUris[i], null);
                    }
                }
                return false;
            }
            case 190: {
                // UnfollowUser
                UserInfo userInfoU = new UserInfo();
                userInfoU.id = requestBundle.getString("com.zenvalio.app.EXTRA_USER");
                // unfollowUserWithCallback wrote followingState 3 before sending and stored the
                // previous state under EXTRA_FOLLOWING_STATE; the failure path writes that
                // previous state back.
                userInfoU.followingState = requestBundle.getInt("com.zenvalio.app.EXTRA_FOLLOWING_STATE");
                DatabaseManager.getInstance().updateUser(userInfoU, null);
                // notify
                Parcelable[] notifyUrisU = requestBundle.getParcelableArray("com.zenvalio.app.EXTRA_NOTIFY_URI");
                if (notifyUrisU != null) {
                    for (int i = 0; i < notifyUrisU.length; i++) {
                        context.getContentResolver().notifyChange((Uri) notifyUrisU[i], null);
                    }
                }
                return false;
            }
            case 200:
            case 210:
                // Accept / decline following
                DatabaseManager.getInstance().notifyUsersChanged();
                return false;
            case 230: {
                // Footprint translation
                Footprint fpFromServer = new Footprint();
                // translateFootprint set translate to 2 before sending; a failure writes 1, the
                // same value a successful translation writes, but without any translation text.
                fpFromServer.translate = 1;
                Footprint fp = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                DatabaseManager.getInstance().updateFootprintAsync(fpFromServer, fp.localId);
                return false;
            }
            case 231:
                // Comment translation
                context.getContentResolver().notifyChange(ZenvaLioContentProvider.COMMENTS_URI, null);
                return false;
            case 240:
                return true;
            case 271:
                // ContactsLoaded
                return requestBundle.getBoolean("com.zenvalio.app.EXTRA_BACKGROUND", false);
            case 350:
                // UploadTracker
                TravelTracker.getInstance().resetLastSyncAttempt();
                return requestBundle.getBoolean("com.zenvalio.app.EXTRA_NO_ERROR", false);
            case 410: {
                // SendDirectMessage
                DirectMessage directMessage = requestBundle.getParcelable("com.zenvalio.app.EXTRA_DIRECT_MESSAGE");
                // The message object from the request is marked with status 3 and the current
                // time, then saved, so the chat shows it with the failure state.
                directMessage.status = 3;
                directMessage.timestamp = System.currentTimeMillis();
                DatabaseManager.getInstance().updateDirectMessage(directMessage);
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Local rollback in handleLocalRequest always runs before the listener is considered. The
     * JsonResponseCallback is not called here; each caller invokes callback.onError itself after
     * this returns.
     */
    private void dispatchError(int requestType, String text, Bundle requestBundle) {
        if (requestBundle == null) {
            requestBundle = new Bundle();
        }

        if (!handleLocalRequest(requestType, requestBundle)) {
            if (listener != null)
                listener.onEvent(requestType, requestBundle, text);
        }
    }

    private void sendRequest(String url, int requestType, Map<String,String> params, Bundle requestBundle) {
        // Default timeout of 8000 ms and no callback.
        sendRequestInternal(url, requestType, params, requestBundle, null, 8000);
    }

    private void sendRequestWithTimeout(String url, int requestType, Map<String,String> params, Bundle requestBundle, int milliseconds) {
        // Same as sendRequest with a caller-chosen timeout; login with Facebook or Google and
        // footprint saves use 30 or 60 seconds, refreshDirect 1500 ms.
        sendRequestInternal(url, requestType, params, requestBundle, null, milliseconds);
    }

    private void sendRequestWithCallback(String url, int requestType, Map<String,String> params, Bundle requestBundle, JsonResponseCallback callback) {
        // Same as sendRequest with the default 8000 ms timeout, plus a callback that
        // handleResponse or the error path calls.
        sendRequestInternal(url, requestType, params, requestBundle, callback, 8000);
    }

    /**
     * Without an active network the request is dropped here: no error is dispatched, no callback
     * runs and handleLocalRequest never undoes an optimistic write made by the caller. The retry
     * policy set below allows 0 retries, so timeoutMillis is a single attempt; with
     * refreshDirect's 1500 ms, one try of 1.5 s ends in a TimeoutError.
     */
    private void sendRequestInternal(String url, int requestType, Map<String,String> params, Bundle requestBundle, JsonResponseCallback callback, int timeoutMillis) {
        if (!isNetworkAvailable())
            return;
        // Read once and captured by getParams below; null means no user is signed in, so neither
        // the seen list nor an access_token parameter is sent.
        final String accessToken = DatabaseManager.getInstance().getAccessToken();

        // Add seens
        if (accessToken != null) {
            // Mutates both the params map and the bundle before the request is queued; the bundle
            // flag lets handleResponse clear the stored seen list only after an OK reply.
            addSeensToRequest(params, requestBundle);
        }

        RequestQueue queue = getRequestQueue(context);

        // POST request with a string response
        Request<String> jsObjRequest = new StringRequest(Request.Method.POST, url,
                response -> handleRawResponse(requestType, requestBundle, callback, response),
                error -> handleVolleyError(requestType, requestBundle, callback, error)) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The gzip Accept-Encoding header pairs with parseGzipResponse, which reads every
                // body as a gzip stream; a body that is not gzip becomes a ParseError.
                final Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("Accept-Encoding", "gzip,deflate");
                return headers;
            }

            // Volley calls this when it builds the POST body; the common fields are added to the
            // caller's own map. An exception, for example from absent manifest metadata, stops the
            // puts at that point and the request goes out with what was added so far.
            @Override
            protected Map<String, String> getParams() {
                // Add the common request params
                try {
                    // The API key comes from the application's manifest meta-data.
                    params.put("key", context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("zenvalio.app-api.key"));
                    params.put("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                    params.put("os_version", "" + Build.VERSION.SDK_INT);
                    params.put("device_model", Build.MODEL);
                    if (accessToken != null) {
                        params.put("access_token", accessToken);
                    }
                    // The default locale string, for example "en_US", lets the server choose the
                    // reply language.
                    params.put("hl", Locale.getDefault().toString());
                }
                catch (Exception ee) {
                }
                return params;
            }

            // Runs on a Volley network thread; the decoded string is then delivered to
            // handleRawResponse on the main thread.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return parseGzipResponse(response);
            }
        };
        // Params retry policy
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMillis, 0, 1f));

        // Add the request to the RequestQueue.
        queue.add(jsObjRequest);
    }

    /**
     * Writes the fields set on fp onto the local footprint whose localId matches the request
     * footprint.
     */
    private static void saveFootprintLocally(Footprint fp, Footprint fpRequest) {
        DatabaseManager.getInstance().updateFootprintAsyncWithCallback(fp, fpRequest.localId, true, null);
    }

    /**
     * Stores the "paths" string of a coordinates reply, or an empty string when absent, under a
     * key built from the signed-in user id and buildPrefixedKey of the requested user and map.
     * Case 290 passes it as the completion action of replaceCoordinatesAsync.
     */
    private static void saveCoordinatePaths(JSONObject jsonResponse, SharedPreferences prefs, String _userId, String _mapId) {
        try {
            String pathJson = jsonResponse.has("paths") ? jsonResponse.getString("paths") : "";
            prefs.edit()
                    .putString("com.zenvalio.app.DrawerFragment.SHARED_PREF_PATH_JSON." + DatabaseManager.getInstance().getLoggedUserId() + "." + ViewExtensionsKt.buildPrefixedKey(_userId, _mapId), pathJson)
                    .apply();
        } catch (JSONException e) {
            e.toString();
        }
    }

    /**
     * Returns Unit because ContactsReader takes it as a Kotlin function; the contacts are sent in
     * background mode, so their reply and errors stay silent.
     */
    private Unit onContactsLoaded(JSONArray contacts) {
        sendContacts(contacts, true);
        return Unit.INSTANCE;
    }

    private void handleRawResponse(int requestType, Bundle requestBundle, JsonResponseCallback callback, String response) {
        // Volley success listener; all parsing and routing happens in handleResponseJson.
        handleResponseJson(response, requestType, requestBundle, callback);
    }

    private void handleVolleyError(int requestType, Bundle requestBundle, JsonResponseCallback callback, VolleyError error) {
        // Volley error listener; maps the error to a message in handleRequestError.
        handleRequestError(error, requestType, requestBundle, callback);
    }

    private static UploadNotificationConfig profileUploadConfig(UploadNotificationConfig config, Context con, String id) {
        // Returns the given config as is; the context and upload id are accepted only to match the
        // notification-config function shape.
        return config;
    }

    private static UploadNotificationConfig tripUploadConfig(UploadNotificationConfig config, Context con, String id) {
        // Same shape as profileUploadConfig, used by createTrip.
        return config;
    }

    private static UploadNotificationConfig mapUploadConfig(UploadNotificationConfig config, Context con, String id) {
        // Same shape as profileUploadConfig, used by editTrip.
        return config;
    }

    /**
     * Inflates the body, reads it line by line and rejoins the lines with "\n", so the result
     * always ends with a newline and CRLF endings become LF, which JSON parsing ignores. Any
     * exception turns into a ParseError, which handleRequestError reports with its server-error
     * message.
     */
    private Response<String> parseGzipResponse(NetworkResponse response) {
        StringBuilder builder = new StringBuilder();
        try {
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(response.data));
            InputStreamReader zipReader = new InputStreamReader(gz);
            BufferedReader inReader = new BufferedReader(zipReader, 16*1024);

            String zipLine;
            while ((zipLine = inReader.readLine()) != null) {
                builder.append(zipLine).append("\n");
            }

            zipReader.close();
            inReader.close();
            gz.close();
            // Cache headers are taken from the raw response so Volley's cache rules still apply to
            // the decoded string.
            return Response.success(builder.toString(), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError());
        }
    }

    /**
     * The catch covers both parsing and handleResponse, so a JSONException or other exception
     * thrown midway through a success case also lands here: earlier writes of that case remain,
     * handleLocalRequest rollbacks run, the listener gets the generic error, and
     * callback.onSuccess is never reached.
     */
    private void handleResponseJson(String string, int requestType, Bundle requestBundle, JsonResponseCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(string);
            handleResponse(requestType, jsonObject, requestBundle, callback);
        } catch (Exception ee) {
            // Only the request type goes to the Crashlytics log; the response body is not logged.
            FirebaseCrashlytics.getInstance().log("Request Type: " + requestType);
            String errorDetails = "Error Request Type: " + requestType + "\n\n" + string;

            // A generic error string resource, shared by every request type whose reply cannot be
            // handled.
            String text = context.getString(2132017567);
            dispatchError(requestType, text, requestBundle);
            if (callback != null) {
                callback.onError(text);
            }
        }
    }

    /**
     * NetworkError, TimeoutError and every other error share one message; ServerError,
     * AuthFailureError and ParseError share the other. Rollback
     * and the callback run the same way for all of them.
     */
    private void handleRequestError(VolleyError error, int requestType, Bundle requestBundle, JsonResponseCallback callback) {
        String text;
        // Volley leaves networkResponse null when no HTTP response arrived, for example on a
        // connection failure or timeout.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            int statusCode = networkResponse.statusCode;
            String errorDetails = "RequestError: StatusCode " + statusCode + ", " +
                    "ResponseData: " + Arrays.toString(networkResponse.data);
        }

        if (error instanceof NetworkError) {
            text = context.getString(2132017585);
        } else if (error instanceof ServerError ||
                error instanceof AuthFailureError ||
                error instanceof ParseError) {
            text = context.getString(2132017588);
        } else if (error instanceof TimeoutError) {
            text = context.getString(2132017585);
        } else {
            text = context.getString(2132017585);
        }
        // Rollback and listener notification come before the callback, so a callback sees local
        // state already restored.
        dispatchError(requestType, text, requestBundle);
        if (callback != null) {
            callback.onError(text);
        }
    }

    /**
     * Every coordinates request also carries the device's unuploaded tracker waypoints; case 290
     * then marks them uploaded using the timestamp placed in the bundle here.
     */
    private void requestCoordinates(HashMap<String, String> params, Bundle requestBundle, JsonResponseCallback jsonResponseCallback) {
        addWaypointsToRequest(params, requestBundle);
        sendRequestWithCallback(PropertiesApiConfig.serverBase(context) + "/coordinates", 290, params, requestBundle, jsonResponseCallback);
    }

    /**
     * Throttle example: with the last attach at 10000 ms, a request at 13000 ms skips (3000 <
     * 5000) and one at 15500 ms attaches. Without a bundle the flag could not be stored, so
     * nothing is attached.
     */
    private void addSeensToRequest(Map<String, String> params, Bundle requestBundle) {
        // At most once every 5 seconds
        if (Calendar.getInstance().getTimeInMillis() - lastSeensAddedMillis < 5000)
            return;
        if (requestBundle == null) {
            return;
        }
        Set<String> seens = SeenListStore.INSTANCE.getSeen(context);
        // Only a non-null set moves the throttle time forward; an empty set is still sent as an
        // empty "seens" value and flagged.
        if (seens != null) {
            lastSeensAddedMillis = Calendar.getInstance().getTimeInMillis();
            params.put("seens", TextUtils.join(",", seens));
            requestBundle.putBoolean("com.zenvalio.app.EXTRA_SEENS_ADDED", true);
        }
    }

    /**
     * The "time" of the last array element is taken as the upper bound, which treats the list as
     * ordered with the newest waypoint last. If that element lacks "time", neither the waypoints
     * nor the timestamp are added.
     */
    private void addWaypointsToRequest(Map<String, String> params, Bundle requestBundle) {
        JSONArray waypoints = DatabaseManager.getInstance().getUnuploadedWaypointsJson();
        if (waypoints != null && waypoints.length() > 0) {
            try {
                long maxTimestamp = waypoints.getJSONObject(waypoints.length() - 1).getLong("time");
                params.put("waypoints", waypoints.toString());
                requestBundle.putLong("com.zenvalio.app.EXTRA_LAST_TRACKER_TIMESTAMP", maxTimestamp);
            } catch (JSONException ignore) {
            }
        }
    }

    /**
     * Also called by the upload onSuccess callback with no JsonResponseCallback.
     * getString("status") throws when the key is missing, and the caller turns that into an error;
     * only the exact value "OK" counts as success.
     */
    public void handleResponse(int requestType, JSONObject response, Bundle requestBundle, JsonResponseCallback callback) throws JSONException {
        if (TextUtils.equals(response.getString("status"), "OK")) {
            final DatabaseManager db = DatabaseManager.getInstance();
            // Requests such as login, category updates and make-primary are sent with a null
            // bundle; a fresh one here gives the cases a place to put listener data.
            if (requestBundle == null) {
                requestBundle = new Bundle();
            }
            // The stored seen list is cleared only now, after the server accepted the request that
            // carried it; a failed request keeps it for the next attempt.
            if (requestBundle.getBoolean("com.zenvalio.app.EXTRA_SEENS_ADDED", false)) {
                // Clear seens
                SeenListStore.INSTANCE.clearSeen(context);
            }
            // After a case ends with break, callback.onSuccess runs below; cases 142 and 271 can
            // return early and skip it.
            switch (requestType) {
                case 10:
                case 11:
                case 12: {
                    // With signup_required the listener is notified with EXTRA_SIGNUP_REQUIRED, without
                    // EXTRA_USER_INFO, and nothing is stored. Leaving the switch with break still calls
                    // callback.onSuccess.
                    if (response.has("signup_required") && response.getInt("signup_required") == 1) {
                        // The account has to be created with a separate signup request
                        if (listener != null) {
                            requestBundle.putBoolean("com.zenvalio.app.EXTRA_SIGNUP_REQUIRED", true);
                            listener.onNotification(requestType, requestBundle);
                        }
                        break;
                    }

                    // Reached only for real sign-ins; the signup_required path above breaks before
                    // this.
                    FirebaseAnalytics.getInstance(context).logEvent("login", null);
                    // Signed In as a user
                    String accessToken = response.getString("access_token");
                    UserInfo userInfo = new UserInfo(response);
                    // Save access token
                    DatabaseManager.getInstance().setLoggedInUser(userInfo, accessToken);
                    // Save user
                    DatabaseManager.getInstance().updateUser(userInfo, null);
                    if (listener != null) {
                        requestBundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 20: {
                    // Update user
                    JSONObject dataFromServer = response.optJSONObject("user");
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Store message of server update
                    try {
                        String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        // The update message is stored once per app version: for version "3.2",
                        // the first reply with update_message sets the "...VERSION.3.2" flag, and
                        // later messages are ignored until the version name changes.
                        boolean versionSeen = prefs.getBoolean("com.zenvalio.app.SHARED_PREF_UPDATE_MESSAGE_VERSION." + appVersion, false);
                        if (!versionSeen && response.has("update_message")) {
                            // Remove the seen value and store this seen for this version
                            prefs.edit()
                                    .putString("com.zenvalio.app.SHARED_PREF_UPDATE_MESSAGE", response.getString("update_message"))
                                    .remove("com.zenvalio.app.SHARED_PREF_UPDATE_MESSAGE_VERSION")
                                    .putBoolean("com.zenvalio.app.SHARED_PREF_UPDATE_MESSAGE_VERSION." + appVersion, true)
                                    .apply();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    UserInfo userInfoFromServer = new UserInfo(response);
                    userInfoFromServer.ownProfile = Boolean.TRUE;
                    // Records per user id when that profile was last fetched; cases 200, 210, 260
                    // and 330 set the signed-in user's entry back to 0.
                    if (userInfoFromServer.id != null) {
                        long nowMS = Calendar.getInstance().getTimeInMillis();
                        prefs.edit()
                                .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + userInfoFromServer.id, nowMS)
                                .apply();
                    }
                    boolean isLoggedUser = db.isCurrentUser(userInfoFromServer);
                    // The tracker start-date sync below needs both the signed-in user's own
                    // profile and a running tracker.
                    boolean hasTracker = isLoggedUser && TravelTracker.getInstance().isTrackerActive();
                    String trackerId = TravelTracker.getInstance().getTripId();
                    // Rating
                    boolean showRating = isLoggedUser && dataFromServer != null && dataFromServer.optBoolean("show_rating", false);
                    prefs.edit()
                            .putBoolean("com.zenvalio.app.SHARED_PREF_RATING_READY", showRating)
                            .apply();

                    // Stays null when the reply has no maps; updateUserAsyncWithMaps then receives
                    // null.
                    com.zenvalio.core.datamodel.Map[] maps = null;
                    try {
                        if (dataFromServer != null && dataFromServer.has("maps")) {
                            JSONArray array = dataFromServer.getJSONArray("maps");
                            maps = new com.zenvalio.core.datamodel.Map[array.length()];
                            for (int i = 0; i < maps.length; i++) {
                                JSONObject object = array.getJSONObject(i);
                                maps[i] = new com.zenvalio.core.datamodel.Map(object);
                                // Only the map whose id equals the tracker's trip id is checked,
                                // and only when the tracker already has a start time.
                                if (isLoggedUser && hasTracker && TextUtils.equals(maps[i].id, trackerId) && TravelTracker.getInstance().getStartingTime() != null) {
                                    // Update tracker starting date
                                    if (!Objects.equals(TravelTracker.getInstance().getStartingTime(), maps[i].getStartDateMillis())) {
                                        TravelTracker.getInstance().setStartingTime(maps[i].getStartDateMillis());
                                        TravelTracker.getInstance().start();
                                    }
                                }
                            }
                        }
                    } catch (JSONException ee) {
                        // Keep the maps parsed so far
                    }

                    if (isLoggedUser) {
                        // The in-memory current user is replaced only for the signed-in user's own
                        // profile.
                        db.setCurrentUser(userInfoFromServer);
                    }

                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }

                    db.updateUserAsyncWithMaps(userInfoFromServer, maps);
                    break;
                }
                case 25: {
                    // Explore
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The whole reply is cached as a string, then the fetch time is stored in a
                    // second edit.
                    prefs.edit()
                            .putString("com.zenvalio.app.ExploreView.SHARED_PREF_EXPLORE_RESPONSE", response.toString())
                            .apply();
                    long nowMS = Calendar.getInstance().getTimeInMillis();
                    prefs.edit()
                            .putLong("com.zenvalio.app.ExploreView.SHARED_PREF_LAST_RUN", nowMS)
                            .apply();
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 29: {
                    // Footprints of a user
                    JSONArray fpArray = response.getJSONArray("footprints");
                    String requestUserId = requestBundle.getString("com.zenvalio.app.EXTRA_USER_ID");
                    // Without the requesting user id the case stops before the listener or
                    // database, although callback.onSuccess still runs.
                    if (requestUserId == null)
                        break;
                    // A null offset marks the first page; a paged request carries the offset it
                    // asked for.
                    String _offset = requestBundle.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")
                            ? requestBundle.getString("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")
                            : null;
                    int count = fpArray.length();
                    Footprint[] footprints = new Footprint[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject fpData = fpArray.getJSONObject(i);
                        footprints[i] = new Footprint(fpData);
                    }

                    if (listener != null) {
                        // The count of footprints in this page goes to the listener alongside the
                        // request bundle.
                        requestBundle.putInt("com.zenvalio.app.EXTRA_COUNT", fpArray.length());
                        listener.onNotification(requestType, requestBundle);
                    }
                    // Receives the page offset so the database can treat the first page and later
                    // pages apart.
                    db.insertFootprintsWithTripAsync(footprints, _offset, null, requestUserId, null);
                    // Update lastRequest
                    long nowMS = Calendar.getInstance().getTimeInMillis();
                    // Fetch time per user id, written only after a successful reply.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.view.FootprintsView.SHARED_PREF_LAST_REQUEST." + requestUserId, nowMS)
                            .apply();
                    break;
                }
                case 30: {
                    // Footprints of a trip
                    JSONArray fpArray = response.getJSONArray("footprints");
                    String requestId = requestBundle.getString("com.zenvalio.app.EXTRA_MAP_ID");
                    if (requestId == null)
                        break;
                    String _offset = null;
                    if (requestBundle.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")) {
                        _offset = requestBundle.getString("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET");
                    }
                    int count = fpArray.length();
                    Footprint[] footprints = new Footprint[count];
                    for (int i = 0; i < count; i++) {
                        footprints[i] = new Footprint(fpArray.getJSONObject(i));
                    }

                    // Defaults when the server omits them: categories hidden and sort "DESC".
                    requestBundle.putBoolean("com.zenvalio.app.EXTRA_SHOW_CATEGORIES", response.optBoolean("trigger_categories", false));
                    requestBundle.putString("com.zenvalio.app.EXTRA_SORT", response.optString("sort", "DESC"));
                    if (listener != null) {
                        requestBundle.putInt("com.zenvalio.app.EXTRA_COUNT", fpArray.length());
                        listener.onNotification(requestType, requestBundle);
                    }
                    // Footprints are written and FOOTPRINTS_URI notified before the map row is
                    // touched.
                    db.writeFootprints(footprints, _offset, requestId, false, null, null);
                    context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);

                    // Update map, if we loaded first page
                    if (_offset == null) {
                        JSONObject mapJson = response.getJSONObject("map");
                        com.zenvalio.core.datamodel.Map tripFromServer = new com.zenvalio.core.datamodel.Map(mapJson);
                        // The requested id overwrites whatever id the map JSON carried, so the
                        // upsert targets the trip that was asked for.
                        tripFromServer.id = requestId;

                        // Update users of trip
                        if (mapJson.has("users") && !mapJson.isNull("users")) {
                            JSONArray mapUsers = mapJson.getJSONArray("users");
                            for (int i = 0; i < mapUsers.length(); i++) {
                                JSONObject mapUserObj = mapUsers.getJSONObject(i);
                                if (mapUserObj != null) {
                                    db.updateUserAsync(new UserInfo(mapUserObj));
                                }
                            }
                        }

                        // SESSION_URI is notified along with MAPS_URI after the upsert is queued.
                        db.upsertMapAsync(tripFromServer, true, true);
                        context.getContentResolver().notifyChange(ZenvaLioContentProvider.MAPS_URI, null);
                        context.getContentResolver().notifyChange(ZenvaLioContentProvider.SESSION_URI, null);
                    }

                    // Update lastRequest
                    long nowMS = Calendar.getInstance().getTimeInMillis();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST." + requestId, nowMS)
                            .apply();
                    break;
                }
                case 50: {
                    // NewMap
                    JSONObject mapJson = response.getJSONObject("map");
                    com.zenvalio.core.datamodel.Map map = new com.zenvalio.core.datamodel.Map(mapJson);
                    db.upsertMapAsync(map, false, false);
                    // The new id is appended to the in-memory current user's map list, which is
                    // then saved.
                    DatabaseManager.getInstance().getCurrentUser().mapList.add(map.id);
                    db.updateUserAsync(DatabaseManager.getInstance().getCurrentUser());

                    if (listener != null) {
                        requestBundle.putParcelable("com.zenvalio.app.EXTRA_MAP", map);
                        listener.onNotification(requestType, requestBundle);
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Sets the feed's last-request time to 0 and the news last-run to -1, the
                    // values several cases write after the user's content changes.
                    prefs.edit()
                            .putLong("com.zenvalio.view.FeedView.SHARED_PREF_LAST_REQUEST", 0)
                            .apply();
                    prefs.edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    break;
                }
                case 60:
                case 80: {
                    // Footprint has changed
                    if (listener != null) {
                        Footprint updatedRemoteFootprint = new Footprint(response.getJSONObject("footprint"));
                        requestBundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_NEW", updatedRemoteFootprint);
                        listener.onNotification(requestType, requestBundle);
                        ReviewPrompt.INSTANCE.setPromptTriggered(true);
                    }
                    break;
                }
                case 72:
                    // Profile picture
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                case 90: {
                    // Footprint Delete
                    Footprint oldFp = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    if (oldFp != null) {
                        // Deletes the footprint's rows, passes -1 to updateMapOrderAsync for its
                        // map, and broadcasts the footprint id so other screens can drop it.
                        db.deleteMapFootprints(oldFp.localId);
                        db.updateMapOrderAsync(oldFp.mapId, -1);
                        Intent intent = new Intent("com.zenvalio.app.BROADCAST_FOOTPRINT_DELETED");
                        intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT_ID", oldFp.localId);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    break;
                }
                case 100: {
                    // Signed up as a user
                    UserInfo userInfoSignUp = new UserInfo(response);
                    String accessTokenSignUp = response.getString("access_token");
                    // Save access token
                    DatabaseManager.getInstance().setLoggedInUser(userInfoSignUp, accessTokenSignUp);
                    // Save user
                    db.updateUser(userInfoSignUp, null);
                    if (listener != null) {
                        requestBundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfoSignUp);
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 110: {
                    // Like
                    Footprint fp = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                    // A fresh Footprint holding only the liked flag from the request and the
                    // server's likes_total, written onto the local row.
                    Footprint updatedRemoteFootprint = new Footprint();
                    updatedRemoteFootprint.liked = fp.liked;
                    updatedRemoteFootprint.likesTotal = response.getInt("likes_total");
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }

                    // The review prompt is triggered only for a like, not an unlike.
                    if (updatedRemoteFootprint.liked) {
                        ReviewPrompt.INSTANCE.setPromptTriggered(true);
                    }

                    DatabaseManager.getInstance().updateFootprintAsyncWithCallback(updatedRemoteFootprint, fp.localId, true, null);
                    break;
                }
                case 120: {
                    // Users who liked a fp
                    JSONArray likeUserArray = response.getJSONArray("users");
                    Footprint fp = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                    // Each Like is tied to the footprint's localId, and replaceLikesAsync replaces
                    // the footprint's likes with this list.
                    Like[] likes = new Like[likeUserArray.length()];
                    String localId = fp.localId;
                    for (int i = 0; i < likes.length; i++) {
                        JSONObject user = likeUserArray.getJSONObject(i);
                        likes[i] = new Like(user, localId);
                    }
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }

                    db.replaceLikesAsync(likes, fp);
                    break;
                }
                case 121: {
                    // Bookmarks
                    if (requestBundle.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT")) {
                        Footprint fpBookmark = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                        if (fpBookmark != null) {
                            fpBookmark.bookmarked = !fpBookmark.bookmarked;
                            DatabaseManager.getInstance().updateFootprintAsyncWithCallback(fpBookmark, fpBookmark.localId, true, null);
                        }
                    } else if (requestBundle.containsKey("com.zenvalio.app.EXTRA_MAP")) {
                        com.zenvalio.core.datamodel.Map map = requestBundle.getParcelable("com.zenvalio.app.EXTRA_MAP");
                        Boolean bookmarked = map.bookmarked;
                        // A null flag stays null; bookmarkMap sets null to FALSE before sending,
                        // so maps from that path always carry a value.
                        if (bookmarked != null)
                            map.bookmarked = !bookmarked;
                        DatabaseManager.getInstance().updateMapAsync(map);
                    }
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 130: {
                    // GetComments
                    JSONArray commentsArray = response.getJSONArray("comments");
                    Footprint fp = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                    Comment[] comments = new Comment[commentsArray.length()];
                    String imgFilename = requestBundle.getString("com.zenvalio.app.EXTRA_IMG_FILENAME");
                    String localId = fp.localId;
                    for (int i = 0; i < comments.length; i++) {
                        JSONObject commentO = commentsArray.getJSONObject(i);
                        // A comment belongs to either the footprint or an image: with an image
                        // filename the footprint id passed is null, otherwise the footprint's
                        // localId is used.
                        comments[i] = new Comment(commentO, imgFilename == null ? localId : null, imgFilename);
                    }

                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("com.zenvalio.app.SHARED_PREF_COMMENTS_RECEIVED", true)
                            .apply();

                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.replaceCommentsAsync(comments, fp, requestBundle.getInt("com.zenvalio.app.EXTRA_IMG_INDEX"), imgFilename);
                    break;
                }
                case 140: {
                    // Send Comment
                    Comment sentComment = requestBundle.getParcelable("com.zenvalio.app.EXTRA_COMMENT");
                    // The reply comment is tied to the footprint id and image of the comment that
                    // was sent.
                    Comment comment = new Comment(response.getJSONObject("comment"),
                            sentComment.fpId, sentComment.imgFilename);
                    ReviewPrompt.INSTANCE.setPromptTriggered(true);

                    // The image index and server total go to insertCommentAsync; the total also
                    // reaches the listener, or preferences when no listener exists, the same key
                    // the failure path sets to -1.
                    int footprintsIndex = requestBundle.getInt("com.zenvalio.app.EXTRA_IMG_INDEX");
                    int commentsTotal = response.getInt("comments_total");
                    requestBundle.putInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", commentsTotal);
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    } else {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putInt("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT", commentsTotal)
                                .apply();
                    }
                    DatabaseManager.getInstance().insertCommentAsync(comment, footprintsIndex, commentsTotal);
                    break;
                }
                case 141: {
                    // Delete Comment
                    String commentId = requestBundle.getString("com.zenvalio.app.EXTRA_COMMENT");
                    // The local count stays as sent; only the bundle value becomes -1 for the
                    // listener. Example: count 5 gives the listener -1 and
                    // deleteCommentsInBackground 5.
                    int commentsCount = requestBundle.getInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT");
                    if (commentsCount > 0) {
                        requestBundle.putInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", -1);
                    }
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    } else if (commentsCount > 0) {
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putInt("com.zenvalio.app.SHARED_PREF_COMMENT_POSTED_COUNT", -1)
                                .apply();
                    }
                    String imgFilename = requestBundle.getString("com.zenvalio.app.EXTRA_IMAGE_FILENAME");
                    DatabaseManager.getInstance().deleteCommentsInBackground(commentId,
                            requestBundle.getString("com.zenvalio.app.EXTRA_FOOTPRINT_ID"), commentsCount, imgFilename);
                    break;
                }
                case 142: {
                    // Edit Comment
                    JSONObject commentData = response.optJSONObject("comment");
                    if (commentData == null) {
                        // Without a comment object the method returns: no local write, no listener
                        // call and no callback.onSuccess, though the seen list was already cleared
                        // above.
                        return;
                    }
                    Comment comment = requestBundle.getParcelable("com.zenvalio.app.EXTRA_COMMENT");
                    // Clears bit 1 of deleteStatus and takes the server's text, "Error" when the
                    // reply lacks one.
                    comment.deleteStatus &= ~1;
                    comment.text = commentData.optString("text", "Error");
                    DatabaseManager.getInstance().updateCommentAsync(comment);
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 150: {
                    // NewsRequest
                    JSONArray newsArray = response.getJSONArray("news");
                    Notification[] notisFromServer = new Notification[newsArray.length()];
                    for (int i = 0; i < newsArray.length(); i++) {
                        JSONObject newsO = newsArray.getJSONObject(i);
                        notisFromServer[i] = new Notification(newsO);
                    }
                    // Update the last run
                    long nowMS = Calendar.getInstance().getTimeInMillis();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", nowMS)
                            .apply();
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.saveNotifications(notisFromServer);
                    NewsCountStore.setNewsCount(context, 0);
                    EventBus.getDefault().post(new UnreadCountEvent(0, "news"));
                    break;
                }
                case 155: {
                    // Image meta data of a trip
                    String map = requestBundle.getString("com.zenvalio.app.EXTRA_MAP_ID");
                    JSONArray imagesA = response.getJSONArray("images");
                    ImageMetaData[] data = new ImageMetaData[imagesA.length()];
                    for (int i = 0; i < imagesA.length(); i++) {
                        data[i] = new ImageMetaData(imagesA.getJSONObject(i));
                    }
                    // Update lastRequest
                    long nowMS = Calendar.getInstance().getTimeInMillis();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong(com.zenvalio.core.datamodel.Map.lastRequestPrefKey(map), nowMS)
                            .apply();

                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.insertImageMetaDataAsync(data, map);
                    break;
                }
                case 160: {
                    // Single footprint
                    com.zenvalio.core.datamodel.Map map = null;
                    Footprint fp = null;
                    // The footprint may be missing; the listener then receives a null footprint.
                    if (response.has("footprint")) {
                        JSONObject fpData = response.getJSONObject("footprint");
                        fp = new Footprint(fpData);
                        // Update lastRequest
                        long nowMS = Calendar.getInstance().getTimeInMillis();
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putLong("com.zenvalio.view.FootprintView.SHARED_PREF_LAST_FOOTPRINT_REQUEST." + fp.localId, nowMS)
                                .apply();

                        if (fpData.has("map")) {
                            map = new com.zenvalio.core.datamodel.Map(fpData.getJSONObject("map"));
                        }
                    }
                    if (listener != null) {
                        requestBundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);
                        listener.onNotification(requestType, requestBundle);
                    }
                    if (fp != null) {
                        db.insertFootprintAsync(fp);
                        // The embedded map is upserted only when the reply marks the user as admin
                        // of the footprint.
                        if (fp.admin && map != null) {
                            db.upsertMapAsync(map, false, true);
                        }
                    } else {
                        // Empty result
                        context.getContentResolver().notifyChange(ZenvaLioContentProvider.FOOTPRINTS_URI, null);
                    }
                    break;
                }
                case 170: {
                    // Search
                    String searchType = requestBundle.getString("com.zenvalio.app.EXTRA_TYPE");
                    // EXTRA_TYPE is the type that search() sent. "people" and "trips" fill one
                    // list; "profile" fills separate footprint and trip lists, taken empty when
                    // absent.
                    if (TextUtils.equals(searchType, "people")) {
                        JSONArray usersA = response.getJSONArray("users");
                        ArrayList<UserInfo> userInfos = new ArrayList<>();
                        for (int i = 0; i < usersA.length(); i++) {
                            userInfos.add(new UserInfo(usersA.getJSONObject(i)));
                        }
                        requestBundle.putParcelableArrayList("com.zenvalio.app.EXTRA_SEARCH_LIST", userInfos);
                    } else if (TextUtils.equals(searchType, "trips")) {
                        JSONArray tripsA = response.getJSONArray("trips");
                        ArrayList<com.zenvalio.core.datamodel.Map> tripInfos = new ArrayList<>();
                        for (int i = 0; i < tripsA.length(); i++) {
                            tripInfos.add(new com.zenvalio.core.datamodel.Map(tripsA.getJSONObject(i)));
                        }
                        requestBundle.putParcelableArrayList("com.zenvalio.app.EXTRA_SEARCH_LIST", tripInfos);
                    } else if (TextUtils.equals(searchType, "profile")) {
                        ArrayList<com.zenvalio.core.datamodel.Map> tripInfos = new ArrayList<>();
                        JSONArray tripsA = response.optJSONArray("trips");
                        if (tripsA != null) {
                            for (int i = 0; i < tripsA.length(); i++) {
                                tripInfos.add(new com.zenvalio.core.datamodel.Map(tripsA.getJSONObject(i)));
                            }
                        }
                        ArrayList<Footprint> fpsInfos = new ArrayList<>();
                        JSONArray fpsA = response.optJSONArray("footprints");
                        if (fpsA != null) {
                            for (int i = 0; i < fpsA.length(); i++) {
                                fpsInfos.add(new Footprint(fpsA.getJSONObject(i)));
                            }
                        }
                        requestBundle.putParcelableArrayList("com.zenvalio.app.EXTRA_SEARCH_LIST_FOOTPRINTS", fpsInfos);
                        requestBundle.putParcelableArrayList("com.zenvalio.app.EXTRA_SEARCH_LIST_TRIPS", tripInfos);
                    } else {
                        // Any other type leaves without notifying the listener; callback.onSuccess
                        // still runs.
                        break;
                    }
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 180: {
                    // FollowUser
                    boolean confirmed;
                    try {
                        // Accepts a number or a boolean: {"confirmed":1} gives true;
                        // {"confirmed":true} makes getInt throw and the boolean branch gives true;
                        // 0, false or a missing key give false.
                        confirmed = response.has("confirmed") && response.getInt("confirmed") > 0;
                    } catch (JSONException e) {
                        confirmed = response.has("confirmed") && response.getBoolean("confirmed");
                    }
                    UserInfo userInfo = new UserInfo();
                    userInfo.id = requestBundle.getString("com.zenvalio.app.EXTRA_USER");
                    // Confirmed gives followingState 1, otherwise 2, the pending value
                    // followUserWithCallback wrote before sending.
                    userInfo.followingState = confirmed ? 1 : 2;
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.updateUser(userInfo, null);
                    Parcelable[] notifyUris = requestBundle.getParcelableArray("com.zenvalio.app.EXTRA_NOTIFY_URI");
                    if (notifyUris != null) {
                        for (int i = 0; i < notifyUris.length; i++) {
                            context.getContentResolver().notifyChange((Uri) notifyUris[i], null);
                        }
                    }
                    break;
                }
                case 190: {
                    // UnfollowUser
                    UserInfo userInfo = new UserInfo();
                    userInfo.id = requestBundle.getString("com.zenvalio.app.EXTRA_USER");
                    // Written again after the server confirms, matching the optimistic value
                    // unfollowUserWithCallback stored.
                    userInfo.followingState = 3;
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.updateUser(userInfo, null);
                    Parcelable[] notifyUris = requestBundle.getParcelableArray("com.zenvalio.app.EXTRA_NOTIFY_URI");
                    if (notifyUris != null) {
                        for (int i = 0; i < notifyUris.length; i++) {
                            context.getContentResolver().notifyChange((Uri) notifyUris[i], null);
                        }
                    }
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    break;
                }
                case 191: {
                    // RemoveFollower
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    // Removes the follower locally after the listener was told.
                    db.deleteFollowerAsync(requestBundle.getString("com.zenvalio.app.EXTRA_USER"));
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    break;
                }
                case 200:
                case 210: {
                    // Accept / decline follower
                    UserInfo userInfoFromServer = new UserInfo();
                    userInfoFromServer.id = requestBundle.getString("com.zenvalio.app.EXTRA_USER");
                    // Type 200 (accept) gives followerState 1, type 210 (decline) gives 3.
                    userInfoFromServer.followerState = requestType == 200 ? 1 : 3;
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.updateUserAsync(userInfoFromServer);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    prefs.edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    // Zeroes the signed-in user's last profile fetch time kept by case 20.
                    prefs.edit()
                            .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + DatabaseManager.getInstance().getLoggedUserId(), 0L)
                            .apply();
                    break;
                }
                case 211: {
                    // Mute user
                    UserInfo userInfoFromServer = new UserInfo();
                    userInfoFromServer.id = requestBundle.getString("com.zenvalio.app.EXTRA_USER");
                    // The mute flag comes from the request bundle, not the reply.
                    userInfoFromServer.muted = requestBundle.getBoolean("com.zenvalio.app.EXTRA_MUTED");
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.updateUserAsync(userInfoFromServer);
                    break;
                }
                case 220: {
                    // Edit trip
                    com.zenvalio.core.datamodel.Map map = new com.zenvalio.core.datamodel.Map(response.getJSONObject("map"));
                    // Zeroes this trip's footprint fetch time written by case 30.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST." + map.id, 0L)
                            .apply();
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    // As in case 20, the tracker is restarted with the new start date, here
                    // without comparing to the old one, when this trip is the active one and the
                    // tracker has a start time.
                    if (TravelTracker.getInstance().isActiveTrip(map.id) && TravelTracker.getInstance().getStartingTime() != null) {
                        TravelTracker.getInstance().setStartingTime(map.getStartDateMillis());
                        TravelTracker.getInstance().start();
                    }
                    db.updateMapAsync(map);
                    break;
                }
                case 230: {
                    // Footprint translation
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }

                    Footprint fpFromServer = new Footprint();
                    // translate 1 with the text replaces the value 2 set by translateFootprint.
                    fpFromServer.translate = 1;
                    fpFromServer.translation = response.getString("text");
                    Footprint fp = requestBundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
                    DatabaseManager.getInstance().updateFootprintAsyncWithCallback(fpFromServer, fp.localId, true, null);
                    break;
                }
                case 231: {
                    // Comment translation
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    Comment comment = requestBundle.getParcelable("com.zenvalio.app.EXTRA_COMMENT");
                    if (comment != null && response.has("text")) {
                        comment.text = response.getString("text");
                        // Only with a returned text is it stored and bit 8 of deleteStatus
                        // cleared; the comment is saved either way.
                        comment.deleteStatus &= ~8;
                    }
                    DatabaseManager.getInstance().updateCommentAsync(comment);
                    break;
                }
                case 240: {
                    // News check
                    if (response.has("new")) {
                        // The server's unread count goes to NewsCountStore and to EventBus for
                        // badge listeners.
                        final int newCount = response.getInt("new");
                        NewsCountStore.setNewsCount(context, newCount);
                        EventBus.getDefault().post(new UnreadCountEvent(newCount, "news"));
                    }
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    if (response.has("news")) {
                        JSONArray news = response.getJSONArray("news");
                        Notification[] notisFromServer = new Notification[news.length()];
                        for (int i = 0; i < news.length(); i++) {
                            JSONObject newsO = news.getJSONObject(i);
                            notisFromServer[i] = new Notification(newsO);
                        }
                        db.saveNotifications(notisFromServer);
                        // The news last-run time advances only when the check actually delivered
                        // items.
                        if (news.length() > 0) {
                            long nowMS = Calendar.getInstance().getTimeInMillis();
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", nowMS)
                                    .apply();
                        }
                    }
                    break;
                }
                case 241: {
                    // News delete
                    String newsId = requestBundle.getString("news_id");
                    if (newsId != null) {
                        db.deleteNotification(newsId);
                    }
                    break;
                }
                case 260: {
                    // Map delete
                    String deletedMapId = requestBundle.getString("com.zenvalio.app.EXTRA_MAP_ID");
                    // The trip row is deleted before the listener is told.
                    db.deleteMapRow(deletedMapId);

                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }

                    // A running tracker for the deleted trip is stopped.
                    if (TravelTracker.getInstance().isActiveTrip(deletedMapId)) {
                        TravelTracker.getInstance().stopTracking();
                    }

                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + DatabaseManager.getInstance().getLoggedUserId(), 0L)
                            .apply();
                    break;
                }
                case 270:
                case 280: {
                    // GetFollows / GetFollowers
                    JSONArray usersA = new JSONArray();
                    // A missing list counts as empty, so a page with no users still reaches
                    // replaceFollowersAsync.
                    if (response.has("users")) {
                        usersA = response.getJSONArray("users");
                    }
                    String userId = requestBundle.getString("com.zenvalio.app.EXTRA_USER_ID");
                    FollowUser[] users = new FollowUser[usersA.length()];
                    for (int i = 0; i < users.length; i++) {
                        JSONObject user = usersA.getJSONObject(i);
                        users[i] = new FollowUser(user, userId);
                    }
                    requestBundle.putInt("count", users.length);
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    // Type 270 stores the list as "following" and 280 as "followers"; the last
                    // argument is true only for page 1 (also when page is absent), later pages
                    // pass false.
                    db.replaceFollowersAsync(users, userId,
                            requestType == 270 ? "following" : "followers",
                            requestBundle.getInt("page", 1) == 1);
                    break;
                }
                case 271: {
                    // Contacts sent
                    if (requestBundle.getBoolean("com.zenvalio.app.EXTRA_BACKGROUND")) {
                        // Background uploads return here, skipping storage, the listener and
                        // callback.onSuccess.
                        return;
                    }
                    JSONArray usersA = response.getJSONArray("users");
                    FollowUser[] users = new FollowUser[usersA.length()];
                    for (int i = 0; i < users.length; i++) {
                        JSONObject user = usersA.getJSONObject(i);
                        // Matched contacts are stored under the owner id "contact" and list
                        // "contacts".
                        users[i] = new FollowUser(user, "contact");
                    }
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.replaceFollowersAsync(users, "contact", "contacts", true);
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.ConnectContactsActivity.SHARED_PREF_LAST_TRY", Calendar.getInstance().getTimeInMillis())
                            .apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    break;
                }
                case 290: {
                    // Coordinates
                    SharedPreferences prefs5 = PreferenceManager.getDefaultSharedPreferences(context);
                    String _mapId = requestBundle.getString("com.zenvalio.app.EXTRA_MAP_ID");
                    // A map id makes the user id null; with map "m1" and user "u1" the coordinates
                    // and preference keys use the map only.
                    String _userId = _mapId != null ? null : requestBundle.getString("com.zenvalio.app.EXTRA_USER_ID");
                    JSONArray coords = response.getJSONArray("coordinates");
                    FootprintCoordinate[] coordsArray = new FootprintCoordinate[coords.length()];

                    for (int i = 0; i < coordsArray.length; i++) {
                        JSONObject currentCoordinateO = coords.getJSONObject(i);
                        coordsArray[i] = new FootprintCoordinate(
                                currentCoordinateO, _userId, _mapId, null
                        );
                    }

                    // The path JSON is saved through the completion action of
                    // replaceCoordinatesAsync.
                    db.replaceCoordinatesAsync(coordsArray, _userId, _mapId, null,
                            () -> saveCoordinatePaths(response, prefs5, _userId, _mapId));

                    // Update lastRequest only when we got coordinates
                    if (coordsArray.length > 0) {
                        prefs5.edit()
                                .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_COORDINATES." + DatabaseManager.getInstance().getLoggedUserId() + "." + ViewExtensionsKt.buildPrefixedKey(_userId, _mapId),
                                        Calendar.getInstance().getTimeInMillis())
                                .apply();
                    }
                    if (response.has("stats")) {
                        // Stats go to the listener as a JSON string.
                        requestBundle.putString("stats", response.getJSONObject("stats").toString());
                    }

                    if (response.has("map")) {
                        JSONObject mapObj = response.getJSONObject("map");
                        db.upsertMapAsync(new com.zenvalio.core.datamodel.Map(mapObj), true, false);
                    }

                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }

                    long timestamp = requestBundle.getLong("com.zenvalio.app.EXTRA_LAST_TRACKER_TIMESTAMP", -1);
                    // Waypoints sent with this request are marked uploaded up to the timestamp
                    // addWaypointsToRequest stored; deleteUploadedWaypoints runs whether or not
                    // any were sent.
                    if (timestamp != -1) {
                        DatabaseManager.getInstance().markWaypointsUploaded(timestamp);
                    }
                    DatabaseManager.getInstance().deleteUploadedWaypoints();
                    TravelTracker.getInstance().setLastSync(Calendar.getInstance().getTimeInMillis());
                    break;
                }
                case 291: {
                    // Raw waypoints
                    JSONArray waypointsArray = response.getJSONArray("waypoints");
                    ArrayList<Waypoint> waypoints = new ArrayList<>();

                    for (int i = 0; i < waypointsArray.length(); i++) {
                        JSONObject f = waypointsArray.getJSONObject(i);
                        // id and coordinates are required; transport defaults to 0.
                        waypoints.add(new Waypoint(
                                f.getInt("id"),
                                f.getDouble("lat"),
                                f.getDouble("lng"),
                                f.optInt("transport", 0)
                        ));
                    }

                    // Built only for a listener; withPlanned and planned are required keys, part
                    // and parts default to 1.
                    if (listener != null) {
                        requestBundle.putParcelableArrayList("waypoints", waypoints);
                        requestBundle.putBoolean("withPlanned", response.getBoolean("withPlanned"));
                        requestBundle.putBoolean("planned", response.getBoolean("planned"));
                        requestBundle.putInt("part", response.optInt("part", 1));
                        requestBundle.putInt("parts", response.optInt("parts", 1));
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 310:
                    // Make primary image
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                case 320: {
                    // Feed
                    SharedPreferences prefs5 = PreferenceManager.getDefaultSharedPreferences(context);
                    JSONArray fpArray = response.getJSONArray("footprints");
                    Footprint[] footprints = new Footprint[fpArray.length()];
                    for (int i = 0; i < footprints.length; i++) {
                        footprints[i] = new Footprint(fpArray.getJSONObject(i));
                    }
                    String _offset = null;
                    if (requestBundle.containsKey("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET")) {
                        _offset = requestBundle.getString("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET");
                    }
                    // Current trips are cached as JSON for the feed and their maps upserted.
                    if (response.has("current_trips")) {
                        JSONArray currentTrips = response.getJSONArray("current_trips");
                        prefs5.edit()
                                .putString("com.zenvalio.view.FeedView.SHARED_PREF_CURRENT_TRIPS_JSON", currentTrips.toString())
                                .apply();
                        com.zenvalio.core.datamodel.Map[] maps = new com.zenvalio.core.datamodel.Map[currentTrips.length()];
                        for (int i = 0; i < currentTrips.length(); i++) {
                            maps[i] = new com.zenvalio.core.datamodel.Map(currentTrips.getJSONObject(i));
                        }
                        DatabaseManager.getInstance().upsertMapsAsync(maps);
                    }
                    if (listener != null) {
                        requestBundle.putInt("com.zenvalio.app.EXTRA_COUNT", fpArray.length());
                        listener.onNotification(requestType, requestBundle);
                    }
                    db.insertFootprintsInFeedAsync(footprints, _offset);
                    long nowMS = Calendar.getInstance().getTimeInMillis();
                    prefs5.edit()
                            .putLong("com.zenvalio.view.FeedView.SHARED_PREF_LAST_REQUEST", nowMS)
                            .apply();
                    if (response.has("unread_news")) {
                        int unreadNews = response.getInt("unread_news");
                        NewsCountStore.setNewsCount(context, unreadNews);
                        EventBus.getDefault().post(new UnreadCountEvent(unreadNews, "news"));
                    }
                    if (response.has("unread_chats")) {
                        int unreadChats = response.getInt("unread_chats");
                        NewsCountStore.setUnreadChats(context, unreadChats);
                        EventBus.getDefault().post(new UnreadCountEvent(unreadChats, "direct"));
                    }
                    // NotificationHelper.initialize runs when both unread counters stored above
                    // add up to 0.
                    if (NewsCountStore.getNewsCount(context) + NewsCountStore.getUnreadChats(context) == 0) {
                        NotificationHelper.initialize(context);
                    }
                    // Send contacts in the background, at most once a day
                    if (_offset == null
                            && prefs5.getLong("com.zenvalio.app.ConnectContactsActivity.SHARED_PREF_LAST_TRY", 0L) + 86400000L < nowMS
                            && 604800000L < nowMS
                            && ContextCompat.checkSelfPermission(context, "android.permission.READ_CONTACTS") == 0) {
                        new ContactsReader(context).exportContactsAsJson(contacts -> onContactsLoaded(contacts));
                    }
                    break;
                }
                case 330: {
                    if (listener != null) {
                        // premium is read only when a listener exists, so a missing key throws
                        // only then.
                        requestBundle.putBoolean("premium", response.getBoolean("premium"));
                        listener.onNotification(requestType, requestBundle);
                    }
                    SharedPreferences prefs5 = PreferenceManager.getDefaultSharedPreferences(context);
                    // Resets the news last-run and the signed-in user's profile fetch time after a
                    // purchase.
                    prefs5.edit()
                            .putLong("com.zenvalio.app.NewsFragment.SHARED_PREF_LAST_RUN", -1L)
                            .apply();
                    prefs5.edit()
                            .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + DatabaseManager.getInstance().getLoggedUserId(), 0L)
                            .apply();
                    break;
                }
                case 340:
                    // Caption image
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                case 350: {
                    // Tracker upload
                    TravelTracker.getInstance().resetLastSyncAttempt();
                    TravelTracker.getInstance().setLastSync(Calendar.getInstance().getTimeInMillis());
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    // Marks waypoints uploaded up to the newest one sent; -1 means the bundle had
                    // no timestamp.
                    long maxTimestamp = requestBundle.getLong("com.zenvalio.app.EXTRA_LAST_TRACKER_TIMESTAMP", -1);
                    if (maxTimestamp != -1) {
                        DatabaseManager.getInstance().markWaypointsUploaded(maxTimestamp);
                    }
                    break;
                }
                case 360:
                case 361:
                case 362:
                case 366:
                    // Route editing and tracker delay
                    if (listener != null) {
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                case 363: {
                    if (listener != null) {
                        ArrayList<Integer> integers = new ArrayList<>();
                        // Passes the waypoint ids from the reply to the listener.
                        JSONArray idArr = response.getJSONArray("ids");
                        for (int i = 0; i < idArr.length(); i++) {
                            integers.add(idArr.getInt(i));
                        }
                        requestBundle.putIntegerArrayList("com.zenvalio.app.EXTRA_WAYPOINT_IDS", integers);
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 364: {
                    if (listener != null) {
                        // The date field from the reply goes to the listener as a string.
                        requestBundle.putString("date", response.getString("date"));
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 365: {
                    // Routes of the auto route
                    if (listener != null) {
                        ArrayList<String> arrays = new ArrayList<>();
                        // Each route comes back as a string and goes to the listener in order.
                        JSONArray routesArr = response.getJSONArray("routes");
                        for (int i = 0; i < routesArr.length(); i++) {
                            arrays.add(routesArr.getString(i));
                        }
                        requestBundle.putStringArrayList("routes", arrays);
                        listener.onNotification(requestType, requestBundle);
                    }
                    break;
                }
                case 400:
                case 401:
                case 402: {
                    // Direct: inbox, chat, refresh
                    boolean cleanInbox = false;
                    boolean cleanChat = false;
                    if (listener != null) {
                        // Add messages number for chatview scrolling
                        if (requestType == 400) {
                            // For the inbox (400) the new-line count is the number of
                            // conversations in the reply.
                            requestBundle.putInt("com.zenvalio.app.EXTRA_DIRECT_NEW_LINES", response.has("inbox") ? response.getJSONArray("inbox").length() : 0);
                            cleanInbox = requestBundle.getBoolean("com.zenvalio.app.EXTRA_DIRECT_CLEAN");
                        } else if (requestType == 401) {
                            int reponseLines = 0;
                            if (response.has("inbox")) {
                                JSONArray inboxServerA = response.getJSONArray("inbox");
                                // Amount of messages of the first inbox
                                if (inboxServerA.length() > 0) {
                                    JSONObject elem = inboxServerA.getJSONObject(0);
                                    if (elem != null) {
                                        // For a chat (401) it is the number of messages in the
                                        // first inbox entry, 0 when there is none.
                                        reponseLines = elem.getJSONArray("messages").length();
                                    }
                                }
                            }
                            requestBundle.putInt("com.zenvalio.app.EXTRA_DIRECT_NEW_LINES", reponseLines);
                            cleanChat = requestBundle.getBoolean("com.zenvalio.app.EXTRA_DIRECT_CLEAN");
                        }
                        // Notify after we got the count
                        listener.onNotification(requestType, requestBundle);
                    }

                    String[] seens = null;
                    // Set seen
                    if (response.has("markAsRead")) {
                        JSONArray seensA = response.getJSONArray("markAsRead");
                        seens = new String[seensA.length()];
                        for (int i = 0; i < seensA.length(); i++) {
                            seens[i] = seensA.getString(i);
                        }
                    }

                    if (response.has("inbox")) {
                        db.parseDirectMessagesAsync(response.getJSONArray("inbox"), cleanInbox, cleanChat, seens);
                    }

                    if (response.has("latestTimestamp")) {
                        // This timestamp is the starting point refreshDirect sends; until a reply
                        // stores one, refreshDirect returns without a request.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putLong("com.zenvalio.app.SHARED_PREF_DIRECT_LATEST_TIMESTAMP", response.getLong("latestTimestamp"))
                                .apply();
                    }
                    if (response.has("unread")) {
                        int unread = response.getInt("unread");
                        NewsCountStore.setUnreadChats(context, unread);
                        EventBus.getDefault().post(new UnreadCountEvent(unread, "direct"));
                    }
                    break;
                }
                case 410: {
                    // Send message response
                    DirectMessage savedMessage = requestBundle.getParcelable("com.zenvalio.app.EXTRA_DIRECT_MESSAGE");
                    if (response.has("inbox")) {
                        JSONArray inboxA = response.getJSONArray("inbox");
                        // List of 1 element
                        if (inboxA.length() == 1) {
                            JSONArray messagesA = inboxA.getJSONObject(0).getJSONArray("messages");
                            DirectMessage message = new DirectMessage(messagesA.getJSONObject(0), savedMessage.userInfo);
                            // The server message keeps the local id, so updateDirectMessage
                            // replaces the pending local row.
                            message.id = savedMessage.id;
                            db.updateDirectMessage(message);
                        }
                    }
                    break;
                }
                case 420: {
                    // Delete chat
                    db.deleteDirectMessagesAsync(requestBundle.getString("com.zenvalio.app.EXTRA_DIRECT_USER"));

                    if (response.has("unread")) {
                        int unread = response.getInt("unread");
                        NewsCountStore.setUnreadChats(context, unread);
                        EventBus.getDefault().post(new UnreadCountEvent(unread, "direct"));
                    }
                    break;
                }
                default:
                    break;
            }

            if (callback != null) {
                callback.onSuccess(response);
            }
        } else if (response.has("logout") && response.getInt("logout") == 1) {
            // The logout flag triggers listener.onRefresh, then handleLocalRequest undoes
            // optimistic writes; its return value is ignored and listener.onEvent is not called.
            // The callback gets onError with a null message.
            if (listener != null) {
                listener.onRefresh();
            }
            handleLocalRequest(requestType, requestBundle);
            if (callback != null) {
                callback.onError(null);
            }
        } else {
            // getString throws when "message" is missing; on the Volley path handleResponseJson
            // then reports the generic error instead.
            String text = response.getString("message");
            dispatchError(requestType, text, requestBundle);
            if (callback != null) {
                callback.onError(text);
            }
        }
    }

    public void cancelAll() {
    }

    public void releaseResources() {
    }

    public void clearCache() {
    }

    public boolean isNetworkAvailable() {
        // Reports false when the service is missing, no network is active or it is not connected;
        // sendRequestInternal drops requests in that case.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void loginWithPassword(String username, String password) {
        Map<String,String> params = new HashMap<>();
        params.put("user", username);
        params.put("password", password);

        // Password login is sent with a null bundle; handleResponse creates one for the listener.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/login", 10, params, null);
    }

    public void signUp(String firstname, String lastname, String email, String password, String birthday, String facebookToken, String googleToken, String source) {
        Map<String,String> params = new HashMap<>();
        if (firstname != null)
            params.put("firstname", firstname);
        if (lastname != null)
            params.put("lastname", lastname);
        if (email != null)
            params.put("email", email);
        // The HMAC-SHA1 email_hash is added only for an email signup with neither social token.
        if (email != null && facebookToken == null && googleToken == null) {
            // Only if no facebook or google login
            params.put("email_hash", HmacUtil.hmacSha1(email, "EMAIL_HASH_KEY_PLACEHOLDER"));
        }
        if (password != null)
            params.put("password", password);
        if (birthday != null)
            params.put("birthday", birthday);
        if (facebookToken != null)
            params.put("facebook_access_token", facebookToken);
        if (googleToken != null)
            params.put("google_access_token", googleToken);
        if (source != null)
            params.put("source", source);

        // Only non-null arguments become parameters.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/signup", 100, params, new Bundle());
    }

    public void loginWithFacebook(String facebookToken) {
        Map<String,String> params = new HashMap<>();
        params.put("facebook_access_token", facebookToken);

        // 30 s timeout and a single attempt, since the retry policy allows no retries.
        sendRequestWithTimeout(PropertiesApiConfig.serverBase(context) + "/login", 11, params, null, 30000);
    }

    public void loginWithGoogle(String googleToken) {
        Map<String,String> params = new HashMap<>();
        params.put("google_access_token", googleToken);

        sendRequestWithTimeout(PropertiesApiConfig.serverBase(context) + "/login", 12, params, null, 30000);
    }

    public void updateUser(UserInfo userInfo) {
        Map<String,String> params = new HashMap<>();
        params.put("user", userInfo.id);

        Bundle bundle = new Bundle();
        // Only the signed-in user's own refresh sends the push token; device_notifications is sent
        // together with it, "on" or "off" from the news channel.
        if (DatabaseManager.getInstance().isLoggedUser(userInfo.id)) {
            // The logged user refreshes his push token and notification settings
            String firebaseToken = PushTokenStore.getToken(context);
            boolean notificationsOn = NotificationHelper.canNotify(context, "channel_news");
            if (firebaseToken != null) {
                params.put("device_token", firebaseToken);
                params.put("device_notifications", notificationsOn ? "on" : "off");
            }
        }

        bundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/user", 20, params, bundle);
    }

    public void search(String query, String type, UserInfo userInfo) {
        Map<String,String> params = new HashMap<>();
        params.put("query", query);
        params.put("type", type);

        Bundle bundle = new Bundle();
        // EXTRA_TYPE picks the branch of case 170 that reads the reply.
        bundle.putString("com.zenvalio.app.EXTRA_QUERY", query);
        bundle.putString("com.zenvalio.app.EXTRA_TYPE", type);
        if (userInfo != null) {
            params.put("user", userInfo.id);
            bundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        }
        sendRequest(PropertiesApiConfig.serverBase(context) + "/search", 170, params, bundle);
    }

    public void uploadProfilePicture(String uri) {
        final Bundle bundle = new Bundle();
        // EXTRA_REQUEST_TYPE is how onSuccess and onError know the upload was a profile picture.
        bundle.putInt("com.zenvalio.app.EXTRA_REQUEST_TYPE", 72);
        try {
            String uploadId = UUID.randomUUID().toString();
            final String accessToken = DatabaseManager.getInstance().getAccessToken();

            // Every notification state uses these same idle settings.
            UploadNotificationStatusConfig idleSettings = new UploadNotificationStatusConfig(
                    context.getResources().getString(2132017716),
                    "",
                    android.R.drawable.stat_sys_upload,
                    ContextCompat.getColor(context, 2131099847),
                    null,
                    null,
                    new ArrayList<UploadNotificationAction>()
                    , true, true, null);

            UploadNotificationConfig config = new UploadNotificationConfig(
                    "upload",
                    false,
                    idleSettings,
                    idleSettings,
                    idleSettings,
                    idleSettings
            );
            MultipartUploadRequest request = new MultipartUploadRequest(context, PropertiesApiConfig.serverBase(context) + "/user/profile-picture/upload")
                    .addFileToUpload(uri, "file");
            // requireNonNull throws when the manifest lacks the key; the catch below then reports
            // the upload error.
            String apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("zenvalio.app-api.key");
            Objects.requireNonNull(apiKey);
            MultipartUploadRequest uploadRequest = request
                    .addParameter("key", apiKey)
                    .addParameter("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                    .addParameter("os_version", "" + Build.VERSION.SDK_INT)
                    .addParameter("device_model", Build.MODEL)
                    .addParameter("hl", Locale.getDefault().toString())
                    .addParameter("access_token", accessToken)
                    .setNotificationConfig((context11, uploadId1) -> profileUploadConfig(config, context11, uploadId1))
                    .setUploadID(uploadId);

            // Stored before startUpload so the observer callbacks can find the bundle by upload
            // id.
            uploadBundles.putBundle(uploadId, bundle);
            uploadRequest.startUpload();
        } catch (Exception ee) {
            String errorMessage = "Error uploading user image (1): " + ee.getMessage();
            // Upload setup failures are reported as type 72 with the picture-upload error string.
            dispatchError(72, context.getString(2132017603), bundle);
        }
    }

    public void likeFootprint(Footprint fp) {
        Map<String,String> params = new HashMap<>();

        params.put("footprint", fp.localId);
        // fp.liked already holds the new state: true sends "like", false sends "unlike".
        params.put("action", fp.liked ? "like" : "unlike");

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/footprint/like", 110, params, bundle);
    }

    public void saveFootprint(Footprint fp) {
        // An offline (not yet synced) footprint that already has a server id goes to the edit
        // endpoint with edit params but keeps type 60. Both 60 and 80 are handled by the same case.
        if (Boolean.TRUE.equals(fp.offline)) {
            // Create request, sent as edit if already on server
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);

            // Offline footprints with a server id go to the edit endpoint with full footprint
            // params; without one, to the new endpoint with local params. Both allow 60 s.
            sendRequestWithTimeout((fp.hasServerId() ? PropertiesApiConfig.serverBase(context) + "/footprint/edit" : PropertiesApiConfig.serverBase(context) + "/footprint/new"),
                    60,
                    (fp.hasServerId() ? fp.toFootprintParams() : fp.toLocalParams()),
                    bundle,
                    60000);
        } else {
            // Update Request
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);

            sendRequestWithTimeout(PropertiesApiConfig.serverBase(context) + "/footprint/edit", 80, fp.toFootprintParams(), bundle, 60000);
        }
    }

    public void requestMapFootprints(String mapId, String sort, String offset) {
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", mapId);

        Map<String,String> params = new HashMap<>();
        params.put("map", mapId);
        if (sort != null) {
            params.put("sort", sort);
        }
        if (offset != null) {
            // The offset goes both to the server and into the bundle, where case 30 reads it to
            // tell later pages from the first.
            params.put("offset", offset);
            bundle.putString("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET", offset);
        }
        sendRequest(PropertiesApiConfig.serverBase(context) + "/footprints",
                30,
                params, bundle);
    }

    public void getLocationDateRequest(String mapId, float lat, float lng) {
        Map<String,String> params = new HashMap<>();
        params.put("map", mapId);
        params.put("lat", lat+"");
        params.put("lng", lng+"");

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", mapId);

        // Reply type 364 hands the server's date to the listener.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/waypoint/date", 364, params, bundle);
    }

    public void postComment(Comment comment, int imgIndex) {
        Map<String,String> params = new HashMap<>();
        // An image filename takes precedence; the comment is then attached to the image rather
        // than the footprint.
        if (comment.imgFilename != null) {
            params.put("image", comment.imgFilename);
        } else {
            params.put("footprint", comment.fpId);
        }
        if (comment.parentId != null) {
            params.put("parent", comment.parentId);
        }
        params.put("text", comment.text);

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_COMMENT", comment);
        bundle.putInt("com.zenvalio.app.EXTRA_IMG_INDEX", imgIndex);

        // Comment and image index travel in the bundle for case 140 and the failure path.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/comment", 140, params, bundle);
    }

    public void editComment(String text, Comment comment) {
        Map<String,String> params = new HashMap<>();
        // The new text goes only in params; the bundled comment keeps its old text until case 142
        // stores the reply.
        params.put("text", text);
        params.put("comment", comment.id);

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_COMMENT", comment);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/comment/edit", 142, params, bundle);
    }

    public void requestComments(Footprint fp, String imgFilename, int imgIndex) {
        Map<String,String> params = new HashMap<>();
        if (imgFilename != null) {
            params.put("image", imgFilename);
        } else {
            params.put("footprint", fp.localId);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);
        bundle.putInt("com.zenvalio.app.EXTRA_IMG_INDEX", imgIndex);
        // EXTRA_IMG_FILENAME decides in case 130 whether the comments belong to the image or the
        // footprint.
        bundle.putString("com.zenvalio.app.EXTRA_IMG_FILENAME", imgFilename);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/comments", 130, params, bundle);
    }

    public void translateComment(Comment comment) {
        Map<String,String> params = new HashMap<>();
        params.put("comment", comment.id);

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_COMMENT", comment);

        // The comment in the bundle is updated with the translated text by case 231.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/comment/translate", 231, params, bundle);
    }

    public void uploadTracker(boolean noErrorMessage, int minTrackerSyncMinutes) {
        long nowMS = Calendar.getInstance().getTimeInMillis();
        // First gate: with minTrackerSyncMinutes 15 and a last sync 10 minutes ago, nothing is
        // sent.
        if (nowMS-TravelTracker.getInstance().getLastSync() < TimeUnit.MINUTES.toMillis(minTrackerSyncMinutes)) {
            return;
        }
        // Wait at least 5 minutes after the last attempt
        if (Calendar.getInstance().getTimeInMillis()-TravelTracker.getInstance().getLastSyncAttempt() < TimeUnit.MINUTES.toMillis(5)) {
            return;
        }
        JSONArray waypoints = DatabaseManager.getInstance().getUnuploadedWaypointsJson();
        if (waypoints == null || waypoints.length() == 0) {
            return;
        }
        long maxTimestamp;
        try {
            // Newest waypoint time, stored so case 350 can mark everything up to it as uploaded.
            maxTimestamp = waypoints.getJSONObject(waypoints.length() - 1).getLong("time");
        }
        catch (JSONException ignore) {
            return;
        }
        Bundle bundle = new Bundle();
        Map<String,String> params = new HashMap<>();
        params.put("waypoints", waypoints.toString());
        bundle.putLong("com.zenvalio.app.EXTRA_LAST_TRACKER_TIMESTAMP", maxTimestamp);
        bundle.putBoolean("com.zenvalio.app.EXTRA_NO_ERROR", noErrorMessage);

        // The attempt is recorded before sending, so a dropped or failed request still holds off
        // the next upload for five minutes unless case 350's error path resets it.
        TravelTracker.getInstance().setLastSyncAttempt(Calendar.getInstance().getTimeInMillis());
        sendRequest(PropertiesApiConfig.serverBase(context) + "/tracker/upload", 350, params, bundle);
    }

    public void deleteFootprint(Footprint fp) {
        Footprint markForDelete = new Footprint();
        // Marked locally before the request goes out. A failed delete clears the mark again in
        // handleLocalRequest.
        markForDelete.syncStatus = 1;
        // Writes only syncStatus 1 onto the local row with this localId.
        DatabaseManager.getInstance().updateFootprintAsync(markForDelete, fp.localId);

        Map<String,String> params = new HashMap<>();
        params.put("footprint", fp.localId);

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);

        // Case 90 in handleResponse deletes the rows on success.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/footprint/delete", 90, params, bundle);
    }

    public void updateMapCategories(com.zenvalio.core.datamodel.Map map) {
        Map<String,String> params = new HashMap<>();
        params.put("map", map.id);
        params.put("categories", map.categories);

        // Type 221 has no case in handleResponse or handleLocalRequest; a failure goes to the
        // listener unchanged.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/map/categories", 221, params, null);
    }

    public void deleteMap(String localTripId, boolean showToast) {
        Map<String,String> params = new HashMap<>();
        params.put("map", localTripId);
        if (showToast) {
            // A true showToast adds double_check=yes.
            params.put("double_check", "yes");
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", localTripId);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/map/delete", 260, params, bundle);
    }

    public void muteUser(String userId, boolean mute) {
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        params.put("action", mute ? "mute" : "unmute");

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER", userId);
        // Case 211 stores the mute flag from this bundle.
        bundle.putBoolean("com.zenvalio.app.EXTRA_MUTED", mute);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/mute", 211, params, bundle);
    }

    public void makeImagePrimary(String filename) {
        Map<String,String> params = new HashMap<>();
        params.put("filename", filename);

        // Sent with a null bundle; case 310 only notifies the listener.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/image/make-primary", 310, params, null);
    }

    public void captionImage(String caption, String filename) {
        Map<String,String> params = new HashMap<>();
        params.put("image", filename);
        params.put("caption", caption);

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_IMAGE_CAPTION", caption);
        bundle.putString("com.zenvalio.app.EXTRA_IMAGE_FILENAME", filename);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/image/caption", 340, params, bundle);
    }

    public void requestExplore() {
        Map<String,String> params = new HashMap<>();
        Bundle bundle = new Bundle();
        String[] removedUsers = RemovedUsersStore.getRemovedUsers(context);
        // Removed users become indexed params: two ids give removed_users[0] and removed_users[1].
        for (int i = 0; i < removedUsers.length; i++)
        {
            params.put(String.format("removed_users[%s]", i), removedUsers[i]);
        }

        try {
            // The request is sent from the location callback, so explore waits for the last-known
            // location; a failed or null location sends it without lat and lng.
            LocationServices.getFusedLocationProviderClient(this.context).getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            try {
                                // Add current location to the request
                                Location lastLocation = task.getResult();
                                if (lastLocation != null)
                                {
                                    params.put("lat", lastLocation.getLatitude()+"");
                                    params.put("lng", lastLocation.getLongitude()+"");
                                }
                            } catch (Exception ee) {
                            }
                            sendRequest(PropertiesApiConfig.serverBase(context) + "/explore", 25, params, bundle);
                        }
                    });
        } catch (SecurityException ee) {
            // Without location permission the request goes out without lat and lng.
            sendRequest(PropertiesApiConfig.serverBase(context) + "/explore", 25, params, bundle);
        }
    }

    public void createTrip(com.zenvalio.core.datamodel.Map map) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.zenvalio.app.EXTRA_REQUEST_TYPE", 50);

        // A zero-length file is logged to Crashlytics and the trip is created by the plain request
        // below, without the image.
        if (map.file != null && map.file.length() == 0) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("TripImage Filesize zero POS 2"));
        }
        if (map.file != null && map.file.length() > 0) {
            try {
                String uploadId = UUID.randomUUID().toString();
                final String accessToken = DatabaseManager.getInstance().getAccessToken();

                UploadNotificationStatusConfig idleSettings = new UploadNotificationStatusConfig(
                        context.getResources().getString(2132017716),
                        "",
                        android.R.drawable.stat_sys_upload,
                        ContextCompat.getColor(context, 2131099847),
                        null,
                        null,
                        new ArrayList<UploadNotificationAction>()
                        , true, true, null);

                UploadNotificationConfig config = new UploadNotificationConfig(
                        "upload",
                        false,
                        idleSettings,
                        idleSettings,
                        idleSettings,
                        idleSettings
                );
                MultipartUploadRequest fileRequest = new MultipartUploadRequest(context, PropertiesApiConfig.serverBase(context) + "/map/new")
                        .addFileToUpload(map.file.getPath(), "file");
                // As in uploadProfilePicture, a missing API key throws into the catch, which
                // reports a type 50 error.
                String apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("zenvalio.app-api.key");
                Objects.requireNonNull(apiKey);
                MultipartUploadRequest request = fileRequest
                        .addParameter("key", apiKey)
                        .addParameter("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                        .addParameter("os_version", "" + Build.VERSION.SDK_INT)
                        .addParameter("device_model", Build.MODEL)
                        .addParameter("hl", Locale.getDefault().toString())
                        .addParameter("access_token", accessToken)
                        .addParameter("name", map.name)
                        .addParameter("description", map.description)
                        .addParameter("start_date", map.startDate)
                        .addParameter("end_date", map.endDate == null ? "" : map.endDate)
                        .addParameter("privacy", map.privacy)
                        .addParameter("route", Boolean.TRUE.equals(map.route) ? "1" : "0")
                        .addParameter("count_days", Boolean.TRUE.equals(map.countDays) ? "1" : "0")
                        .addParameter("comments_disabled", Boolean.TRUE.equals(map.commentsDisabled) ? "1" : "0")
                        .setUploadID(uploadId)
                        .setNotificationConfig((con, id) -> tripUploadConfig(config, con, id));
                if (map.categories != null) {
                    request.addParameter("categories", map.categories);
                }
                // Bundle with request type 50 stored before start so onSuccess runs case 50.
                uploadBundles.putBundle(uploadId, bundle);
                request.startUpload();
            } catch (Exception ee) {
                String errorMessage = "Error edit trip request with image (1): " + ee.getMessage();
                dispatchError(50, context.getString(2132017600), bundle);
            }
        } else {
            Map<String,String> params = new HashMap<>();
            params.put("name", map.name);
            params.put("description", map.description);
            params.put("start_date", map.startDate);
            params.put("end_date", map.endDate == null ? "" : map.endDate);
            params.put("privacy", map.privacy);
            params.put("route", Boolean.TRUE.equals(map.route) ? "1" : "0");
            params.put("count_days", Boolean.TRUE.equals(map.countDays) ? "1" : "0");
            params.put("comments_disabled", Boolean.TRUE.equals(map.commentsDisabled) ? "1" : "0");
            if (map.categories != null) {
                params.put("categories", map.categories);
            }

            // Without an image, the same fields go as a normal request of type 50.
            sendRequest(PropertiesApiConfig.serverBase(context) + "/map/new", 50, params, bundle);
        }
    }

    public void editTrip(com.zenvalio.core.datamodel.Map map) {
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", map.id);
        bundle.putInt("com.zenvalio.app.EXTRA_REQUEST_TYPE", 220);

        // Any non-null file takes the multipart path here, unlike createTrip, which requires a
        // non-empty file.
        if (map.file != null) {
            try {
                String uploadId = UUID.randomUUID().toString();
                final String accessToken = DatabaseManager.getInstance().getAccessToken();

                UploadNotificationStatusConfig idleSettings = new UploadNotificationStatusConfig(
                        context.getResources().getString(2132017716),
                        "",
                        android.R.drawable.stat_sys_upload,
                        ContextCompat.getColor(context, 2131099847),
                        null,
                        null,
                        new ArrayList<UploadNotificationAction>(),
                        true,
                        true,
                        null);

                UploadNotificationConfig config = new UploadNotificationConfig(
                        "upload",
                        false,
                        idleSettings,
                        idleSettings,
                        idleSettings,
                        idleSettings);
                MultipartUploadRequest fileRequest = new MultipartUploadRequest(context, PropertiesApiConfig.serverBase(context) + "/map/edit")
                        .addFileToUpload(map.file.getPath(), "file");
                String apiKey = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("zenvalio.app-api.key");
                Objects.requireNonNull(apiKey);
                MultipartUploadRequest request = fileRequest
                        .addParameter("key", apiKey)
                        .addParameter("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                        .addParameter("os_version", "" + Build.VERSION.SDK_INT)
                        .addParameter("device_model", Build.MODEL)
                        .addParameter("hl", Locale.getDefault().toString())
                        .addParameter("access_token", accessToken)
                        .addParameter("map", map.id)
                        .addParameter("name", map.name)
                        .addParameter("description", map.description)
                        .addParameter("start_date", map.startDate)
                        .addParameter("end_date", map.endDate == null ? "" : map.endDate)
                        .addParameter("privacy", map.privacy)
                        .addParameter("route", map.route ? "1" : "0")
                        .addParameter("count_days", map.countDays ? "1" : "0")
                        .addParameter("comments_disabled", map.commentsDisabled ? "1" : "0")
                        .setUploadID(uploadId)
                        .setNotificationConfig((con, tripId) -> mapUploadConfig(config, con, tripId));
                if (map.categories != null) {
                    request.addParameter("categories", map.categories);
                }
                // Stored before start so the upload callbacks run case 220 or report its error.
                uploadBundles.putBundle(uploadId, bundle);
                request.startUpload();
            } catch (Exception ee) {
                String errorMessage = "Error edit trip request with image (1): " + ee.getMessage();
                dispatchError(220, context.getString(2132017600), bundle);
            }
        } else {
            Map<String,String> params = new HashMap<>();
            params.put("map", map.id);
            params.put("name", map.name);
            params.put("description", map.description);
            params.put("start_date", map.startDate);
            params.put("end_date", map.endDate == null ? "" : map.endDate);
            params.put("privacy", map.privacy);
            params.put("route", map.route ? "1" : "0");
            params.put("count_days", map.countDays ? "1" : "0");
            params.put("comments_disabled", map.commentsDisabled ? "1" : "0");
            if (map.categories != null) {
                params.put("categories", map.categories);
            }

            // Without an image the trip is edited through a normal request of type 220.
            sendRequest(PropertiesApiConfig.serverBase(context) + "/map/edit", 220, params, bundle);
        }
    }

    public void bookmarkFootprint(Footprint currentFootprint) {
        try {
            // Works on a copy when the copy constructor succeeds, so the state case 121 flips is
            // not the caller's object.
            currentFootprint = new Footprint(currentFootprint);
        } catch (JSONException e) {
            // Keep the given footprint
        }
        String action = currentFootprint.bookmarked ? "remove" : "add";
        // Haptic feedback only when adding: a predefined heavy click on API 29 and above, a 15 ms
        // vibration before.
        if (!currentFootprint.bookmarked) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    v.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                } else {
                    v.vibrate(15);
                }
            }
        }

        Map<String,String> params = new HashMap<>();
        params.put("footprint", currentFootprint.localId);
        params.put("action", action);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", currentFootprint);
        // EXTRA_BOOKMARKED holds the state the request asks for.
        bundle.putBoolean("com.zenvalio.app.EXTRA_BOOKMARKED", !currentFootprint.bookmarked);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/bookmark/manage", 121, params, bundle);
    }

    public void bookmarkMap(com.zenvalio.core.datamodel.Map myMap) {
        if (myMap.bookmarked == null)
            myMap.bookmarked = Boolean.FALSE;
        String action = myMap.bookmarked ? "remove" : "add";
        if (!myMap.bookmarked) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                if (android.os.Build.VERSION.SDK_INT >= 29) {
                    v.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
                } else {
                    v.vibrate(15);
                }
            }
        }

        Map<String,String> params = new HashMap<>();
        params.put("map", myMap.id);
        params.put("action", action);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_MAP", myMap);
        bundle.putBoolean("com.zenvalio.app.EXTRA_BOOKMARKED", !myMap.bookmarked);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/bookmark/manage", 121, params, bundle);
    }

    public void translateFootprint(Footprint fp, JsonResponseCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("footprint", fp.localId);

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_FOOTPRINT", fp);

        Footprint fpServerTranslation = new Footprint();
        // translate 2 is written before sending; case 230 then writes 1 with the text on success,
        // or 1 alone on failure.
        fpServerTranslation.translate = 2;
        DatabaseManager.getInstance().updateFootprintAsyncWithCallback(fpServerTranslation, fp.localId, true, null);
        sendRequestWithCallback(PropertiesApiConfig.serverBase(context) + "/footprint/translate", 230, params, bundle, callback);
    }

    public void checkNews() {
        Bundle bundle = new Bundle();
        // News checks send no parameters of their own; failures are always hidden by
        // handleLocalRequest.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/news/check", 240, new HashMap<>(), bundle);
    }

    /**
     * Sends a Play purchase for the server to verify. Its answer (330) carries the user's premium
     * flag.
     */
    public void submitPurchase(Purchase purchase) {
        Map<String,String> params = new HashMap<>();
        // Only the first product of the purchase is sent.
        params.put("product", purchase.getProducts().get(0));
        params.put("purchase_token", purchase.getPurchaseToken());
        sendRequest(PropertiesApiConfig.serverBase(context) + "/premium/purchase", 330, params, new Bundle());
    }

    public void deleteComment(Comment comment, String fpId, int commentsCount, String imgFileName) {
        Map<String,String> params = new HashMap<>();
        params.put("comment", comment.id);

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_IMAGE_FILENAME", imgFileName);
        bundle.putString("com.zenvalio.app.EXTRA_COMMENT", comment.id);
        bundle.putString("com.zenvalio.app.EXTRA_FOOTPRINT_ID", fpId);
        // The count before deletion; case 141 passes it to deleteCommentsInBackground and decides
        // from it whether the listener sees -1.
        bundle.putInt("com.zenvalio.app.EXTRA_COMMENTS_COUNT", commentsCount);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/comment/delete", 141, params, bundle);
    }

    public void requestUserFootprints(UserInfo userInfo, String _offset) {
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER_ID", userInfo.id);

        Map<String,String> params = new HashMap<>();
        params.put("user", userInfo.id);
        if (_offset != null) {
            params.put("offset", _offset);
            // As in requestMapFootprints, the offset in the bundle marks a later page for case 29.
            bundle.putString("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET", _offset);
        }

        sendRequest(PropertiesApiConfig.serverBase(context) + "/footprints", 29, params, bundle);
    }

    public void requestFootprint(String footprintId, JsonResponseCallback jsonResponseCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("footprint", footprintId);
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_FOOTPRINT_ID", footprintId);
        // Goes to the coordinates endpoint as type 290; the bundle has neither map id nor user id,
        // so case 290 stores the coordinates with both keys null.
        requestCoordinates(params, bundle, jsonResponseCallback);
    }

    public void addRouteWaypoint(Double lat, Double lng, String insertId, String transportCode, long from, long until) {
        Map<String,String> params = new HashMap<>();
        // -1 for from or until leaves that bound out.
        if (from != -1)
            params.put("waypoint_before", "" + from);
        if (until != -1)
            params.put("waypoint_after", "" + until);
        // Coordinates take precedence over insertId; with neither, no position is sent.
        if (lat != null && lng != null) {
            params.put("lat", "" + lat);
            params.put("lng", "" + lng);
        } else if (insertId != null) {
            params.put("route", insertId);
        }
        if (transportCode != null) {
            params.put("transport", transportCode);
        }

        sendRequest(PropertiesApiConfig.serverBase(context) + "/edit-route/add", 363, params, new Bundle());
    }

    public void changeRouteTransport(long firstWaypoint, long lastWaypoint, String transportCode, Long firstResetWaypoint, Long lastResetWaypoint) {
        Map<String,String> params = new HashMap<>();
        params.put("firstIdForTransport", firstWaypoint+"");
        params.put("lastIdForTransport", lastWaypoint+"");

        if (transportCode != null) {
            params.put("transport", transportCode);
        }
        // The reset range is sent only when both ends are given.
        if (firstResetWaypoint != null && lastResetWaypoint != null) {
            params.put("firstIdForReset", firstResetWaypoint+"");
            params.put("lastIdForReset", lastResetWaypoint+"");
        }

        sendRequest(PropertiesApiConfig.serverBase(context) + "/edit-route/transport", 360, params, new Bundle());
    }

    public void deleteRouteWaypoint(long deleteId, Long deleteUntilId) {
        Map<String,String> params = new HashMap<>();
        params.put("waypoint", deleteId+"");

        if (deleteUntilId != null) {
            // With an end id the delete covers a range of waypoints.
            params.put("waypoint_until", deleteUntilId+"");
        }

        sendRequest(PropertiesApiConfig.serverBase(context) + "/edit-route/delete", 362, params, new Bundle());
    }

    public void moveRouteWaypoint(long id, double lat, double lng) {
        Map<String,String> params = new HashMap<>();
        params.put("waypoint", id+"");
        params.put("lat", lat+"");
        params.put("lng", lng+"");

        Bundle bundle = new Bundle();
        // Only the bundle keeps the moved waypoint id for the listener.
        bundle.putLong("com.zenvalio.app.EXTRA_WAYPOINT_ID", id);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/edit-route/move", 361, params, bundle);
    }

    public void autoRoute(Waypoint from, Waypoint to) {
        Map<String,String> params = new HashMap<>();
        params.put("waypointFrom", from.getId()+"");
        params.put("waypointTo", to.getId()+"");
        // Case 365 returns the computed routes as strings.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/edit-route/auto-route", 365, params, new Bundle());
    }

    public void requestFootprintById(String footprintId) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = new HashMap<>();
        // The bundle key "footprint" is not read by case 160, which takes the footprint from the
        // reply.
        bundle.putString("footprint", footprintId);
        params.put("footprint", footprintId);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/footprint", 160, params, bundle);
    }

    public void deleteNews(String newsId) {
        Bundle bundle = new Bundle();
        // Case 241 reads "news_id" to delete the local row.
        bundle.putString("news_id", newsId);

        Map<String,String> params = new HashMap<>();
        params.put("id", newsId);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/news/delete", 241, params, bundle);
    }

    public void requestNews() {
        Bundle bundle = new Bundle();
        // Case 150 stores the news and sets the unread news count to 0.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/news", 150, new HashMap<>(), bundle);
    }

    public void deleteChat(String chatId) {
        Map<String,String> params = new HashMap<>();
        params.put("chat", chatId);
        Bundle bundle = new Bundle();
        // Case 420 deletes the chat's local messages using this key.
        bundle.putString("com.zenvalio.app.EXTRA_DIRECT_USER", chatId);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/direct/delete", 420, params, bundle);
    }

    public void followUser(String userId, Uri[] followsUserUri) {
        // Same as followUserWithCallback without a callback.
        followUserWithCallback(userId, followsUserUri, null);
    }

    public void followUserWithCallback(String userId, Uri[] followsUserUri, JsonResponseCallback callback) {
        // Vibrate on follow
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                v.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
            } else {
                v.vibrate(15);
            }
        }

        // Manually update storage
        UserInfo userInfo = new UserInfo();
        userInfo.id = userId;
        // Optimistic write before the request: followingState 2 (pending) and followerState 0;
        // case 180 stores 1 or 2 on success, the failure path writes 3.
        userInfo.followingState = 2;
        userInfo.followerState = 0;

        DatabaseManager.getInstance().updateUserAsync(userInfo);
        // Send request to server
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER", userId);
        // URIs to notify after success or failure so the follow state reloads.
        bundle.putParcelableArray("com.zenvalio.app.EXTRA_NOTIFY_URI", followsUserUri);
        sendRequestWithCallback(PropertiesApiConfig.serverBase(context) + "/user/follow", 180, params, bundle, callback);
    }

    public void requestFollowers(String userId, int page) {
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        params.put("page", page+"");
        // 30 items per page; the page number also goes into the bundle so case 280 can tell page 1
        // from later pages.
        params.put("items_per_page", "30");

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER_ID", userId);
        bundle.putInt("page", page);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/followers", 280, params, bundle);
    }

    public void requestFollowing(String userId, int page) {
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        params.put("page", page+"");
        // Same paging as requestFollowers; the reply goes to case 270.
        params.put("items_per_page", "30");

        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER_ID", userId);
        bundle.putInt("page", page);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/following", 270, params, bundle);
    }

    public void unfollowUser(String userId, int followingState, Uri[] followsUserUri) {
        // Same as unfollowUserWithCallback without a callback.
        unfollowUserWithCallback(userId, followingState, followsUserUri, null);
    }

    public void unfollowUserWithCallback(String userId, int followingState, Uri[] followsUserUri, JsonResponseCallback callback) {
        // Manually update storage
        UserInfo userInfo = new UserInfo();
        userInfo.id = userId;
        // Optimistic write; the previous state saved in the bundle lets the failure path restore
        // it.
        userInfo.followingState = 3;

        DatabaseManager.getInstance().updateUserAsync(userInfo);
        // Send request to server
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER", userId);
        bundle.putInt("com.zenvalio.app.EXTRA_FOLLOWING_STATE", followingState);
        bundle.putParcelableArray("com.zenvalio.app.EXTRA_NOTIFY_URI", followsUserUri);
        sendRequestWithCallback(PropertiesApiConfig.serverBase(context) + "/user/unfollow", 190, params, bundle, callback);
    }

    public void acceptFollow(String userId) {
        // Vibrates as in bookmarkFootprint; declineFollow does not.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                v.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK));
            } else {
                v.vibrate(15);
            }
        }

        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER", userId);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/accept", 200, params, bundle);
    }

    public void declineFollow(String userId) {
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER", userId);
        // Case 210 writes followerState 3 after the server accepts.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/decline", 210, params, bundle);
    }

    public void deleteFollower(String userId) {
        Map<String,String> params = new HashMap<>();
        params.put("user", userId);
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_USER", userId);
        // Case 191 deletes the follower row after the server accepts.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/followers/delete", 191, params, bundle);
    }

    public void setTrackerDelay(com.zenvalio.core.datamodel.Map currentMap, int days, boolean noDelayCf) {
        Bundle bundle = new Bundle();
        Map<String,String> params = new HashMap<>();
        params.put("trip", currentMap.id);
        params.put("delay_days", days+"");
        params.put("no_delay_cf", noDelayCf ? "1" : "0");
        // Trip, day count and flag go in the bundle for the listener of type 366.
        bundle.putParcelable("com.zenvalio.app.EXTRA_TRIP", currentMap);
        bundle.putInt("com.zenvalio.app.EXTRA_TRACKER_DELAY_DAYS", days);
        bundle.putBoolean("com.zenvalio.app.EXTRA_TRACKER_NO_DELAY_CF", noDelayCf);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/tracker/delay", 366, params, bundle);
    }

    public void requestInbox(long offsetTimestamp, boolean initialRequest) {
        Map<String,String> params = new HashMap<>();
        // Offsets of 0 or less request the newest inbox page of 20 conversations.
        if (offsetTimestamp > 0) {
            params.put("offsetTimestamp", offsetTimestamp+"");
        }
        params.put("action", "inbox");
        params.put("pageSize", "20");
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_DIRECT_ACTION", "inbox");
        bundle.putLong("com.zenvalio.app.EXTRA_DIRECT_OFFSET_TIMESTAMP", offsetTimestamp);
        // EXTRA_DIRECT_CLEAN is passed to parseDirectMessagesAsync by case 400 when a listener
        // exists.
        bundle.putBoolean("com.zenvalio.app.EXTRA_DIRECT_CLEAN", initialRequest);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/direct", 400, params, bundle);
    }

    public void refreshDirect(String currentChatUser, String me) {
        Map<String,String> params = new HashMap<>();
        long latestTimeStamp = PreferenceManager.getDefaultSharedPreferences(context).getLong("com.zenvalio.app.SHARED_PREF_DIRECT_LATEST_TIMESTAMP", 0);
        // Refresh loads new messages between the latest timestamp and now
        if (latestTimeStamp == 0) {
            return;
        }
        params.put("latestTimestamp", latestTimeStamp+"");
        params.put("action", "refresh");
        if (me != null) {
            params.put("debug", me);
        }
        if (currentChatUser != null) {
            params.put("chat", currentChatUser);
        }
        Bundle bundle = new Bundle();
        if (currentChatUser != null) {
            bundle.putString("com.zenvalio.app.EXTRA_DIRECT_USER", currentChatUser);
        }
        bundle.putString("com.zenvalio.app.EXTRA_DIRECT_ACTION", "refresh");
        // A 1500 ms single attempt keeps each refresh short.
        sendRequestWithTimeout(PropertiesApiConfig.serverBase(context) + "/direct", 402, params, bundle, 1500);
    }

    public void requestChat(String chatId, long offsetTimestamp, boolean initialRequest) {
        Map<String,String> params = new HashMap<>();
        if (offsetTimestamp > 0) {
            // Chats page 25 messages; the offset is sent only when positive.
            params.put("offsetTimestamp", offsetTimestamp+"");
        }
        params.put("action", "chat");
        params.put("chat", chatId);
        params.put("pageSize", "25");
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_DIRECT_USER", chatId);
        bundle.putString("com.zenvalio.app.EXTRA_DIRECT_ACTION", "chat");
        bundle.putLong("com.zenvalio.app.EXTRA_DIRECT_OFFSET_TIMESTAMP", offsetTimestamp);
        bundle.putBoolean("com.zenvalio.app.EXTRA_DIRECT_CLEAN", initialRequest);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/direct", 401, params, bundle);
    }

    public void sendDirectMessage(DirectMessage message) {
        Map<String,String> params = new HashMap<>();
        // The chat is identified by the recipient's user id.
        params.put("chat", message.userInfo.id);
        params.put("text", message.text);

        Bundle bundle = new Bundle();
        bundle.putParcelable("com.zenvalio.app.EXTRA_DIRECT_MESSAGE", message);

        sendRequest(PropertiesApiConfig.serverBase(context) + "/direct/send", 410, params, bundle);
    }

    /**
     * Both the preference timestamp and the background flag are set here, before the reply
     * arrives, so even a failed attempt counts toward case 320's one-day gate.
     */
    public void sendContacts(JSONArray phones, boolean b) {
        // Timestamp last try
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("com.zenvalio.app.ConnectContactsActivity.SHARED_PREF_LAST_TRY", Calendar.getInstance().getTimeInMillis())
                .apply();

        Map<String,String> params = new HashMap<>();
        params.put("contacts", phones.toString());
        if (b) {
            params.put("background", "1");
        }
        Bundle bundle = new Bundle();
        if (b) {
            bundle.putBoolean("com.zenvalio.app.EXTRA_BACKGROUND", true);
        }
        // Case 271 returns early for background sends; foreground replies store the matched users.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/user/contacts", 271, params, bundle);
    }

    public void requestUserMapFootprints(String userId, String mapId) {
        HashMap<String, String> params = new HashMap<>();
        if (userId != null) {
            params.put("user", userId);
        }
        if (mapId != null) {
            params.put("map", mapId);
        }
        Bundle bundle = new Bundle();
        // Case 290 uses the map id when present and the user id otherwise.
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", mapId);
        bundle.putString("com.zenvalio.app.EXTRA_USER_ID", userId);
        requestCoordinates(params, bundle, null);
    }

    public void requestRawCoordinates(String mapId, boolean planned, int part) {
        Map<String, String> params = new HashMap<>();
        if (mapId != null) {
            params.put("map", mapId);
        }
        // planned and part select what the server returns; case 291 reports part and parts to the
        // listener.
        params.put("planned", planned ? "1" : "0");
        params.put("part", String.valueOf(part));
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", mapId);
        sendRequest(PropertiesApiConfig.serverBase(context) + "/coordinates/raw", 291, params, bundle);
    }

    public void requestFeed(String _offset) {
        Bundle bundle = new Bundle();
        HashMap<String,String> params = new HashMap<>();

        if (_offset != null) {
            // The offset marks a later page; case 320 tries the contacts upload only on the first
            // page.
            params.put("offset", _offset);
            bundle.putString("com.zenvalio.app.EXTRA_FOOTPRINT_OFFSET", _offset);
        }
        sendRequest(PropertiesApiConfig.serverBase(context) + "/feed", 320, params, bundle);
    }

    public void requestPhotos(String mapId) {
        Bundle bundle = new Bundle();
        bundle.putString("com.zenvalio.app.EXTRA_MAP_ID", mapId);

        Map<String,String> params = new HashMap<>();
        params.put("map", mapId);

        // Case 155 stores the image metadata and this trip's fetch time.
        sendRequest(PropertiesApiConfig.serverBase(context) + "/photos", 155, params, bundle);
    }

    /**
     * No work on completion; the bundle is removed in onSuccess or onError.
     */
    @Override
    public void onCompleted(Context uploadContext, UploadInfo info) {
    }

    @Override
    public void onCompletedWhileNotObserving() {
    }

    /**
     * Only uploads registered in uploadBundles are handled. Type 72 reports its error string;
     * types 50 and 220 report theirs unless the trip editor is shown, in which case the method
     * returns before the entry is removed and it stays in uploadBundles.
     */
    @Override
    public void onError(Context uploadContext, UploadInfo info, Throwable e) {
        Bundle bundle = uploadBundles.getBundle(info.getUploadId());
        if (bundle == null) {
            return;
        }
        int requestType = bundle.getInt("com.zenvalio.app.EXTRA_REQUEST_TYPE");
        if (requestType == 72) {
            dispatchError(requestType, context.getString(2132017603), bundle);
            uploadBundles.remove(info.getUploadId());
            return;
        }
        if (requestType != 50 && requestType != 220) {
            uploadBundles.remove(info.getUploadId());
            return;
        }
        // Nothing to do while the trip editor is shown
        if (context instanceof MainActivity && ((MainActivity) context).getCurrentFragment() instanceof NewEditTripFragment) {
            return;
        }
        dispatchError(requestType, context.getString(2132017600), bundle);
        uploadBundles.remove(info.getUploadId());
    }

    @Override
    public void onProgress(Context uploadContext, UploadInfo info) {
    }

    /**
     * The body is parsed and routed through handleResponse with no callback; invalid JSON reports
     * the type's upload error. For 50 and 220 with the trip editor shown, it returns before
     * removing the entry, so the reply is not processed here.
     */
    @Override
    public void onSuccess(Context uploadContext, UploadInfo info, ServerResponse serverResponse) {
        Bundle bundle = uploadBundles.getBundle(info.getUploadId());
        if (bundle == null) {
            return;
        }
        int requestType = bundle.getInt("com.zenvalio.app.EXTRA_REQUEST_TYPE");
        if (requestType == 72) {
            try {
                handleResponse(requestType, new JSONObject(serverResponse.getBodyString()), bundle, null);
            } catch (JSONException e) {
                dispatchError(requestType, context.getString(2132017603), bundle);
            }
        } else if (requestType == 50 || requestType == 220) {
            // Nothing to do while the trip editor is shown
            if (context instanceof MainActivity && ((MainActivity) context).getCurrentFragment() instanceof NewEditTripFragment) {
                return;
            }
            try {
                handleResponse(requestType, new JSONObject(serverResponse.getBodyString()), bundle, null);
            } catch (JSONException e) {
                dispatchError(requestType, context.getString(2132017600), bundle);
            }
        }
        uploadBundles.remove(info.getUploadId());
    }
}
