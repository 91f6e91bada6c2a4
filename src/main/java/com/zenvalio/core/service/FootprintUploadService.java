/*
 * Uploads queued footprints one at a time from a started Android service. Each attachment's
 * prepared file goes to the server in multipart chunks, and then ZenvaLioApi saves the footprint.
 * Control runs from onStartCommand through uploadNextFootprint and uploadFootprint to
 * uploadNextAttachment and uploadChunk. The OkHttp callback of uploadChunk sends the next chunk or
 * returns to uploadNextAttachment, and onNotification advances the queue. The sync status is set
 * to 2 when a footprint is queued and 1 while it uploads. failUpload sets 4, broadcasts the error
 * and stops the whole service. onDestroy resets any footprint not at 4 back to 0.
 */
package com.zenvalio.core.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zenvalio.core.R;
import com.zenvalio.core.datamodel.Footprint;
import com.zenvalio.core.datamodel.ImageMetaData;
import com.zenvalio.core.util.AppPreferences;
import com.zenvalio.core.util.ProgressRequestBody;

import app.api.PropertiesApiConfig;
import app.api2.ZenvaLioApi;
import app.api2.PremiumCallback;
import app.data.repository.DatabaseManager;
import app.notify.NotificationHelper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Objects;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * The class implements PremiumCallback so that the ZenvaLioApi built in onCreate reports back
 * through onRefresh, onEvent and onNotification.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class FootprintUploadService extends Service implements PremiumCallback {

    /**
     * The same id is used by startForeground and updateNotification, so progress updates replace
     * the foreground notification instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 925472;

    /**
     * requestStop sends this action as a local broadcast, and stopReceiver handles it. The
     * broadcast only has an effect while a service instance has registered that receiver in
     * onCreate.
     */
    private static final String STOP_UPLOAD_ACTION = "com.zenvalio.service.STOP_UPLOAD";
    /**
     * updateProgress writes this static field. It holds the percentage only while the current
     * footprint is offline and 0 otherwise, so other classes can read it without binding.
     */
    public static int progress = 0;

    /**
     * The client is built lazily by the first uploadChunk and rebuilt whenever the needed read
     * timeout changes. stopReceiver cancels its running calls tagged ATTACHMENT.
     */
    private OkHttpClient httpClient;

    private ZenvaLioApi serverSync;

    private NotificationCompat.Builder notificationBuilder;

    /**
     * This is a FIFO queue: onStartCommand appends to it, uploadNextFootprint takes the head, and
     * onDestroy resets the status of whatever is left.
     */
    private ArrayList<Footprint> pendingFootprints;
    /**
     * The field stays null until the first uploadFootprint call, and onStartCommand starts a new
     * upload chain only while it is null. failUpload, saveFootprint and updateProgress all act on
     * it.
     */
    private Footprint currentFootprint;
    /**
     * This is the denominator for every progress calculation of the current footprint. It is set
     * once per footprint in uploadFootprint.
     */
    private int attachmentCount;

    /**
     * The pool is kept apart from the client so that it can be evicted after any failure and
     * handed to a rebuilt client.
     */
    private ConnectionPool connectionPool;

    /**
     * This is the time of the last intermediate progress update that was let through, and it
     * enforces the 200 ms gap in updateProgress.
     */
    private long lastProgressTime = 0;
    /**
     * It starts at -1 so that the first update, at 0%, is never dropped as a repeat.
     */
    private int lastProgress = -1;

    /**
     * onNotification increments this count for each footprint saved. shutDown reports it in a
     * notification when the app is in the background.
     */
    private int completedCount = 0;

    public static void requestStop(Context context) {
        try {
            Intent intent = new Intent(FootprintUploadService.STOP_UPLOAD_ACTION);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (android.os.BadParcelableException e) {
            // Don't allow this to crash service start
        }
    }

    /**
     * The receiver cancels only the in-flight chunk requests, found by their ATTACHMENT tag, and
     * then stops the service. onDestroy then resets the sync status of the current and queued
     * footprints.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals(STOP_UPLOAD_ACTION)) {

                if (httpClient != null) {
                    // A cancelled call reaches onFailure with the message "Canceled", and that
                    // callback returns early for it, so stopping does not also report an upload
                    // error.
                    for (Call call : httpClient.dispatcher().runningCalls()) {
                        if (Objects.equals(call.request().tag(), "ATTACHMENT"))
                            call.cancel();
                    }
                }

                stopForeground(true);
                stopSelf();
            }
        }
    };

    /**
     * Maps the bytes written so far of one request onto the overall percentage. uploadChunk passes
     * the file's total size as chunkSize and the completed-attachment count as attachmentIndex.
     * Example: attachmentCount 4, attachmentIndex 1, size 1,000,000, offset 500,000, written
     * 100,000 gives 0.25 + 0.25 × 0.6 = 0.40, so 40%.
     */
    private void onChunkProgress(int bytesOffset, int chunkSize, int attachmentIndex, long writtenBytes, long contentLength) {
        double attachmentPart = 1.0 / attachmentCount;

        double progressPart0 = (double)attachmentIndex / attachmentCount;
        double progressPart1 = (double)(writtenBytes + bytesOffset) / chunkSize;
        double progress = progressPart0 + (attachmentPart * progressPart1);

        updateProgress((int)Math.round(progress * 100), false);
    }

    public static void startUploadOne(Context context, Footprint footprint) {
        ArrayList<Footprint> footprints = new ArrayList<>();
        footprints.add(footprint);
        startUpload(context, footprints);
    }

    /**
     * Each call reaches onStartCommand. If an instance is already running, its queue is extended
     * rather than a second upload being started.
     */
    public static void startUpload(Context context, ArrayList<Footprint> footprints) {
        Intent intent = new Intent(context, FootprintUploadService.class);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("com.zenvalio.app.EXTRA_FOOTPRINTS", footprints);
        intent.putExtras(extras);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    /**
     * Stores the current footprint in the database, keeping its offline state if it is offline
     */
    private void saveFootprint() {
        // Offline footprints go through updateFootprintOnline so that their offline flag is
        // written back as it is. Other footprints use the notify variant.
        if (currentFootprint.offline)
            DatabaseManager.getInstance().updateFootprintOnline(currentFootprint, currentFootprint.localId, currentFootprint.offline, true);
        else
            DatabaseManager.getInstance().updateFootprintAndNotify(currentFootprint, currentFootprint.localId, true);
    }
    private void updateNotification(Footprint footprint, int progress) {
        // Any value above 100 makes the bar indeterminate. completeUpload passes 101 to show an
        // indeterminate bar while the server saves the footprint.
        notificationBuilder.setProgress(100, progress, progress > 100);
        notificationBuilder.setSubText(footprint.name);
        NotificationManager notificationManager =  (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }
    @Override
    public void onCreate() {

        pendingFootprints = new ArrayList<>();

        // The API gets this service as its callback, which is how completeUpload's save result
        // arrives in onNotification.
        serverSync = new ZenvaLioApi(this, this);

        // Register receiver for stop events
        final IntentFilter stopFilter = new IntentFilter();
        stopFilter.addAction(STOP_UPLOAD_ACTION);

        // The receiver is registered before any upload can start, so a stop request made while the
        // first chunk is running is not missed. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, stopFilter);

        notificationBuilder = new NotificationCompat.Builder(this, "upload")
                .setOngoing(true)
                .setContentTitle(getString(R.string.upload_footprint_title))
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(getString(R.string.upload_footprint_title))
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, true)
                .setWhen(System.currentTimeMillis());

        notificationBuilder.setColor(ContextCompat.getColor(this, 2131099847));

        // Add "Stop" option
        final Intent stopIntent = new Intent(this, FootprintUploadService.class);
        // The Stop button routes back into onStartCommand as a service intent with this extra.
        // That path calls requestStop, so the receiver cancels the running requests.
        stopIntent.putExtra("com.zenvalio.app.EXTRA_CANCEL_UPLOAD", true);
        final PendingIntent stopPendingIntent = PendingIntent.getService(this, 12345, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Action stopAction = new NotificationCompat.Action.Builder(0, getString(R.string.cancel),
                stopPendingIntent).build();
        notificationBuilder.addAction(stopAction);
    }
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);

        // Footprints whose in-memory status is 4 keep that status; everything else goes back to 0.
        // onStartCommand only accepts 0 or 4, so this lets both kinds be queued again later.
        if ((currentFootprint != null) && (currentFootprint.syncStatus != 4)) {
            DatabaseManager.getInstance().updateFootprintSyncStatus(currentFootprint, 0, null);
        }
        for (Footprint footprint : pendingFootprints) {
            if (footprint.syncStatus != 4) {
                DatabaseManager.getInstance().updateFootprintSyncStatus(footprint, 0, null);
            }
        }

        stopForeground(true);
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is what the system delivers when it restarts a START_STICKY service with
        // no pending start. There is no queue left to resume, so the service stops.
        if (intent == null) {
            // No intent, shut down service
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        if ((extras == null) || extras.getBoolean("com.zenvalio.app.EXTRA_CANCEL_UPLOAD", false)) {
            // No extras supplied or cancel requested, shut down service
            if (extras != null) requestStop(this);
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        ArrayList<Footprint> footprints = extras.getParcelableArrayList("com.zenvalio.app.EXTRA_FOOTPRINTS");
        for (Footprint footprint : footprints) {
            // Only footprints at status 0 or 4 are queued. A footprint passed again while it is at
            // 1 or 2 is skipped, so it is not queued twice.
            if ((footprint != null) && ((footprint.syncStatus == 0) || (footprint.syncStatus == 4))) {
                pendingFootprints.add(footprint);
                DatabaseManager.getInstance().updateFootprintSyncStatus(footprint, 2, null);
            }
        }

        if (!pendingFootprints.isEmpty()) {
            startForeground(NOTIFICATION_ID, notificationBuilder.build());
            // If an upload is already running, the new entries are picked up when the running
            // chain next calls uploadNextFootprint.
            if (currentFootprint == null) uploadNextFootprint();
            // Returning START_STICKY lets the system recreate the service after it is killed. That
            // recreation delivers the null intent handled above.
            return Service.START_STICKY;
        } else {
            // Nothing to be done, shut down service
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
    }
    public void failUpload(String message) {
        // Marks only the current footprint as 4. The queued ones are reset to 0 by onDestroy once
        // stopSelf ends the service.
        DatabaseManager.getInstance().updateFootprintSyncStatus(currentFootprint, 4, message);

        try {
            Intent intent = new Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE");
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 2);
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_ERROR_MESSAGE", message);
            // Only footprints that are not offline are attached to the broadcast.
            if (!currentFootprint.offline)
                intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", currentFootprint);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (android.os.BadParcelableException e) {
            // Don't allow this to crash service start
        }

        // A system notification is shown only when no foreground process matches the package,
        // because the broadcast above already informs a visible UI.
        if (!isAppInForeground())
            NotificationHelper.getInstance().showNotification(message);

        stopForeground(true);
        stopSelf();
    }

    public void shutDown() {
        if ((completedCount > 0) && (!isAppInForeground())) {
            NotificationHelper.getInstance().showQuantityNotification(completedCount);
        }

        stopForeground(true);
        stopSelf();
    }

    /**
     * Scans the running processes for one named after this package with foreground importance. A
     * null process list counts as background.
     */
    public boolean isAppInForeground() {
        final ActivityManager activityManager = (ActivityManager) (getSystemService(ACTIVITY_SERVICE));

        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null)
            return false;

        final String packageName = getPackageName();
        for (final ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses)
            if ((runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && TextUtils.equals(runningAppProcess.processName, packageName))
                return true;

        return false;
    }

    public void uploadNextFootprint() {
        if (pendingFootprints.isEmpty()) {
            // Done, shut down service
            shutDown();
            stopForeground(true);
            stopSelf();
        } else {
            // The head of the queue is removed before uploading starts, so the queue never
            // includes the current footprint. onDestroy handles the current footprint separately.
            Footprint footprint = pendingFootprints.get(0);
            pendingFootprints.remove(0);
            uploadFootprint(footprint);
        }
    }

    public void uploadFootprint(Footprint footprint) {
        // currentFootprint is assigned before the network check, because failUpload needs it to
        // record the error status.
        currentFootprint = footprint;
        if (!serverSync.isNetworkAvailable()) {
            failUpload(getString(R.string.network_unavailable));
            return;
        }

        DatabaseManager.getInstance().updateFootprintSyncStatus(currentFootprint, 1, null);

        attachmentCount = currentFootprint.countNonLocalImages();

        new StringBuilder().append("mAttachmentsToUpload ").append(attachmentCount);
        // This clears the bar for the new footprint. It passes the duplicate check because the
        // previous footprint left lastProgress at 101 or a partial value.
        updateProgress(0, false);

        uploadNextAttachment();
    }
    @Override
    public void onRefresh() {
        // A connection-level error reported by the API during the save ends the upload as failed.
        failUpload(getString(R.string.upload_footprint_error_connection));
    }
    @Override
    public void onEvent(int resultCode, Bundle resultData, String resultMessage) {
        // Result codes 60 and 80 arriving through onEvent end the upload as failed, with the
        // server's message. The same codes mean success in onNotification.
        if ((resultCode == 60) || (resultCode == 80)) {
            failUpload(resultMessage);
        }
    }
    public void updateProgress(int progress, boolean attachmentCompleted) {
        // A value equal to the last one is dropped, including values that were never shown because
        // of the rate limit below.
        if (lastProgress == progress)
            return;

        lastProgress = progress;

        //
        // Update the UI with a rate limit of 5/sec
        //

        long now = System.currentTimeMillis();
        // Only values strictly between 0 and 100 are throttled, so the start, the end of an
        // attachment (100) and the indeterminate 101 always get through. For example, 5% at 0 ms
        // is shown, 6% at 150 ms is dropped, and 7% at 210 ms is shown.
        if ((progress > 0) && (progress < 100)) {
            if (now - lastProgressTime < 200)
                return;
            lastProgressTime = now;
        }

        updateNotification(currentFootprint, progress);

        // Only offline footprints publish progress here. Others report 0.
        FootprintUploadService.progress = currentFootprint.offline ? progress : 0;

        try {
            Intent intent = new Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE");
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_PROGRESS", progress);
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 3);
            // The footprint is attached only when an attachment has just finished, so a listener
            // can refresh its attachment data.
            if (attachmentCompleted && !currentFootprint.offline)
                intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", currentFootprint);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (android.os.BadParcelableException e) {
            // Don't allow this to crash service start
        }
    }
    /**
     * Uploads one chunk of an attachment and, from the response callback, either sends the next
     * chunk or moves on to the next attachment. The chunk number resumes from
     * attachment.uploadedChunks, which is saved after every accepted chunk. Any exception here,
     * such as a short read, a missing API key or a missing package, ends in failUpload.
     */
    public void uploadChunk(final File file, final int attachmentIndex, final int attachmentCompleted, final ImageMetaData attachment) {

        try {
            // When the resume window has expired, the upload starts again from chunk 1 rather than
            // continuing a sequence the server may no longer hold.
            if (attachment.isChunkExpired()) {
                // Timeout, restart upload
                new StringBuilder().append("Restart required ").append(attachment.firstChunkTimestamp);
                attachment.uploadedChunks = 0;
            }

            final int chunkId = attachment.uploadedChunks + 1;
            final int bytesTotal = (int) file.length();

            int bytesMaxChunk;
            // Files over 25 × 512 KiB (13,107,200 bytes) use 512 KiB chunks, and smaller ones use
            // 256 KiB chunks. Any file over 50 × 256 KiB has already taken the 512 KiB branch, so
            // the doubling below turns 512 KiB into 1 MiB for files over 26,214,400 bytes. For
            // example, a 30 MiB file goes in 1 MiB chunks, 30 of them.
            if (bytesTotal > 25 * 512 * 1024) bytesMaxChunk = 512 * 1024;
            else bytesMaxChunk = 256 * 1024;
            if (bytesTotal > 50 * bytesMaxChunk) bytesMaxChunk = bytesMaxChunk * 2;

            final int bytesOffset = (chunkId - 1) * bytesMaxChunk;
            // Example: 1,000,000 bytes with 262,144-byte chunks gives ceil(3.81) = 4, so chunk 4
            // starts at offset 786,432 and carries 213,568 bytes. An empty file gives 0 chunks, so
            // chunk 1 is never last and the read below fails.
            final boolean last = (chunkId == Math.ceil((double) bytesTotal / bytesMaxChunk));
            final int chunkSize = last ? bytesTotal - bytesOffset : bytesMaxChunk;

            //
            // Update progress
            //
            double attachmentPart = 1.0 / attachmentCount;
            double progressPart0 = (double) attachmentCompleted / attachmentCount;
            double progressPart1 = (double) bytesOffset / (double) bytesTotal;
            double progress = progressPart0 + (attachmentPart * progressPart1);
            // This reports progress up to the start of this chunk. onChunkProgress then advances
            // it while the body is written.
            updateProgress((int) Math.round(progress * 100), false);

            //
            // Read chunk
            //

            FileInputStream fis = new FileInputStream(file);
            final byte[] chunk = new byte[chunkSize];
            final int bytesReadInt;
            try {
                if (bytesOffset > 0) {
                    long bytes = fis.skip(bytesOffset);
                    // A skip that falls short means the file is shorter than the saved resume
                    // point expects, so the chunk is rejected instead of sending the wrong bytes.
                    if (bytes != bytesOffset) throw new Exception("skipped bytes != bytesOffset");
                }

                bytesReadInt = fis.read(chunk, 0, chunkSize);
            } finally {
                fis.close();
            }

            // One read must fill the whole chunk. A short read or an end-of-file result of -1
            // throws, and the outer catch turns it into failUpload.
            if (bytesReadInt != chunkSize) throw new Exception("bytesRead != chunkSize");
            new StringBuilder().append("Uploading chunk ").append(chunkId).append(", Chunk size: ").append((bytesReadInt / 1024)).append("KB, EOF: ").append(last);

            //
            // Upload chunk
            //

            final PackageManager packageManager = getPackageManager();
            final String packageName = getPackageName();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            // The last chunk of a video gets a five-minute read timeout, and every other chunk
            // gets 15 seconds.
            final int readTimeout = (last && TextUtils.equals(attachment.type, "video")) ? 5 * 60 * 1000 : 15 * 1000;
            if (httpClient == null) {
                // The pool keeps at most one idle connection, for five minutes. A rebuilt client
                // reuses the same pool, so evicting it affects whichever client is current.
                connectionPool = new ConnectionPool(1, 5, TimeUnit.MINUTES);
                httpClient = new OkHttpClient().newBuilder()
                        .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .connectionPool(connectionPool)
                 .build();
            } else if (httpClient.readTimeoutMillis() != readTimeout) {
                // OkHttpClient can't be reconfigured in place, so rebuild it with the new read timeout
                httpClient = httpClient.newBuilder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .connectionPool(connectionPool)
                        .build();
            }
            final RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(chunk, null))
                .addFormDataPart("key", Objects.requireNonNull(applicationInfo.metaData.getString("zenvalio.app-api.key")))
                .addFormDataPart("app_version", packageInfo.versionName)
                .addFormDataPart("os_version", String.valueOf(Build.VERSION.SDK_INT))
                .addFormDataPart("device_model", Build.MODEL)
                .addFormDataPart("hl", Locale.getDefault().toString())
                .addFormDataPart("type", attachment.type)
                .addFormDataPart("chunk", String.valueOf(chunkId))
                .addFormDataPart("csize", String.valueOf(bytesMaxChunk))
                .addFormDataPart("EOF", last ? "1" : "0")
                .addFormDataPart("debug", "")
                .addFormDataPart("access_token", DatabaseManager.getInstance().getAccessToken())
                .build();

            // The wrapper reports bytes as the multipart body is written. Its callback uses the
            // file's total size, so progress moves smoothly across the chunks.
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, (writtenBytes, contentLength) ->
                onChunkProgress(bytesOffset, bytesTotal, attachmentCompleted, writtenBytes, contentLength)
            );

            final String uploadURL = PropertiesApiConfig.serverBase(this) + "/footprint/image/upload/chunked";
            final Request request = new Request.Builder()
                .url(uploadURL)
                .post(progressRequestBody)
                .tag("ATTACHMENT")
                .build();

            // The call is asynchronous, so the callbacks below, and each further uploadChunk they
            // start, run on OkHttp's threads rather than the main thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // This is the cancellation from stopReceiver. The service is already stopping,
                    // so no error is reported.
                    if (TextUtils.equals(e.getMessage(), "Canceled"))
                        return;

                    // Pooled connections are dropped after any failure, so the next attempt opens
                    // a fresh connection.
                    if (connectionPool != null) connectionPool.evictAll();

                    failUpload(getString(R.string.network_unavailable));
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull final Response response) {
                    if (response.isSuccessful()) {
                        try (Response toClose = response) {
                            String body = Objects.requireNonNull(response.body()).string(); // Contains the whole content
                            JSONObject result = new JSONObject(body);
                            // A status other than OK is handled first. The checks after it treat
                            // temp_filename as the attachment being finished, and otherwise a
                            // non-last chunk as accepted.
                            if (!TextUtils.equals(result.optString("status"), "OK")) {
                                // When the server asks for a restart, the resume point is cleared
                                // and saved, so a later attempt begins at chunk 1.
                                if (result.optBoolean("restart", false)) {
                                    attachment.uploadedChunks = 0;
                                    attachment.firstChunkTimestamp = -1;
                                    saveFootprint();
                                }
                                if (connectionPool != null) connectionPool.evictAll();
                                final String errorMessage = result.has("message") ? (result.optString("message")) + " (" + getString(R.string.uploading_attachment, attachmentIndex + 1) + ")" : getString(R.string.upload_footprint_error_attachment) + " ("+ getString(R.string.uploading_attachment, attachmentIndex + 1) + ")";
                                failUpload(errorMessage);
                                return;
                            }
                            if (result.has("temp_filename")) {
                                // End of image, start next one
                                attachment.filename = result.getString("temp_filename");
                                attachment.uploadedTimestamp = Calendar.getInstance().getTimeInMillis();
                                saveFootprint();

                                double attachmentPart = 1.0 / attachmentCount;
                                double progressPart0 = (double) attachmentCompleted / attachmentCount;
                                double progressPart1 = 1.0;
                                double progress = progressPart0 + (attachmentPart * progressPart1);
                                // This computes the full share of the finished attachment.
                                // Example: 1 of 4 completed gives 0.25 + 0.25 = 50%. The true flag
                                // makes the broadcast carry the footprint.
                                updateProgress((int) Math.round(progress * 100), true);

                                // Upload next image from queue
                                uploadNextAttachment();
                                return;
                            }
                            if (!last) {
                                // Ongoing, upload next chunk
                                if (chunkId == 1) attachment.firstChunkTimestamp = Calendar.getInstance().getTimeInMillis();
                                attachment.uploadedChunks = chunkId;
                                saveFootprint();

                                // The next call reads the saved uploadedChunks, so it sends the
                                // chunk after this one.
                                uploadChunk(file, attachmentIndex, attachmentCompleted, attachment);
                                return;
                            }
                            // End of chunks but no temp filename, something went wrong
                            attachment.uploadedChunks = 0;
                            attachment.firstChunkTimestamp = -1;
                            saveFootprint();
                            // A reply with no message is thrown into the catch below, which
                            // reports the generic attachment error.
                            if (!result.has("message")) throw new Exception("Error message empty (2)");
                            if (connectionPool != null) connectionPool.evictAll();
                            failUpload(result.optString("message"));
                        } catch (Exception e) {
                            // A missing body, unreadable JSON and the exception thrown above all
                            // end here, with the attachment number in the message.
                            if (connectionPool != null) connectionPool.evictAll();
                            failUpload(getString(R.string.upload_footprint_error_attachment) + " ("+ getString(R.string.uploading_attachment, attachmentIndex + 1) + ")");
                        }
                    } else {
                        // Non-2xx responses fail the same way. The response is closed here because
                        // the try-with-resources only covers the success branch.
                        if (connectionPool != null) connectionPool.evictAll();
                        failUpload(getString(R.string.upload_footprint_error_attachment) + " ("+ getString(R.string.uploading_attachment, attachmentIndex + 1) + ")");
                        new StringBuilder().append("Request not successful").append(response.message());
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            if (connectionPool != null) connectionPool.evictAll();
            failUpload(getString(R.string.upload_footprint_error_attachment) + " ("+ getString(R.string.uploading_attachment, attachmentIndex + 1) + ")");
        }
    }
    /**
     * Rescans the images from the first one each time and uploads the first one that
     * isUploadExpired reports and whose prepared file exists. attachmentCompleted counts the
     * images before it that are not online. For example, [online, offline, pending] starts the
     * third image with 1 completed. When no image qualifies, the footprint itself is saved.
     */
    public void uploadNextAttachment() {
        int attachmentCompleted = 0;
        for (int index = 0; index < currentFootprint.getImageCount(); index++) {
            ImageMetaData imageMetaData = (ImageMetaData) currentFootprint.images.get(index);
            // An image with no prepared path is logged to Crashlytics and skipped, and one whose
            // file is missing is skipped silently. Neither stops the footprint upload.
            if (imageMetaData.isUploadExpired()) {
                if (imageMetaData.getFilePathPrepared() != null) {
                    new StringBuilder().append("Uploading attachment #").append(index).append(" - ").append(attachmentCompleted);
                    File imageFile = new File(imageMetaData.getFilePathPrepared());
                    if (imageFile.exists()) {
                        uploadChunk(imageFile, index, attachmentCompleted, imageMetaData);
                        return;
                    }
                } else {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.setCustomKey("filename", imageMetaData.filename);
                    crashlytics.setCustomKey("type", imageMetaData.isPhoto() ? "photo" : "no photo");
                    crashlytics.recordException(new Exception("Attachment not uploaded but no file path"));
                }
            }
            if (!imageMetaData.online)
                attachmentCompleted++;
        }
        completeUpload();
    }
    public void completeUpload() {
        // The value 101 is above 100, so the bar turns indeterminate while the API saves the
        // footprint. The result arrives in onNotification or onEvent.
        updateProgress(101, false);
        serverSync.saveFootprint(currentFootprint);
    }
    @Override
    public void onNotification(int resultCode, Bundle resultData) {
        // Codes 60 and 80 both mean the footprint was stored. Only code 60 updates the map order
        // and clears the cached request times.
        if ((resultCode == 60) || (resultCode == 80)) {

            //
            // Delete the processed files of the old footprint's attachments
            //

            Footprint oldFootprint = resultData.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
            Footprint newFootprint = resultData.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_NEW");

            // A result without the old footprint throws here, because its local id is needed to
            // replace the database row.
            for (int i = 0; i < Objects.requireNonNull(oldFootprint).getImageCount(); i++) {
                ImageMetaData image = (ImageMetaData)oldFootprint.images.get(i);
                // The processed attachment files are deleted once the server has the footprint.
                AttachmentProcessingService.deleteProcessedFile(image);
            }

            //
            // Update database
            //

            if (resultCode == 60) {
                DatabaseManager.getInstance().updateFootprintNotify(newFootprint, oldFootprint.localId, true, false);
                DatabaseManager.getInstance().updateMapOrder(newFootprint.mapId, 1);

                // Reset the last request timestamps of the user and the trip
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + newFootprint.userId, 0)
                    .putLong("com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST." + newFootprint.mapId, 0)
                .apply();
            } else {
                DatabaseManager.getInstance().updateFootprint(newFootprint, oldFootprint.localId);
            }

            // Remember the last uploaded footprint
            AppPreferences appPreferences = new AppPreferences(this);
            appPreferences.setLastUploadedFootprintId(newFootprint.localId);

            // completedCount is incremented for each footprint saved.
            completedCount++;

            // Sound if app is active
            if (isAppInForeground()) {
                try {
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if ((audioManager != null) && (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)) {
                        // MediaPlayer.create can return null, and the resulting
                        // NullPointerException is ignored. The player releases itself when
                        // playback completes.
                        MediaPlayer player = MediaPlayer.create(this, R.raw.location_found);
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start();
                    }
                } catch (NullPointerException e) {
                    // ignore
                }
            }

            // Broadcast
            try {
                Intent intent = new Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE");
                // State 1 is broadcast with the footprint as returned by the server. Failures use
                // state 2 and progress uses state 3.
                intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 1);
                intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", newFootprint);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } catch (android.os.BadParcelableException e) {
                // Don't allow this to crash service start
            }

            // Next in queue
            uploadNextFootprint();
        }
    }
}
