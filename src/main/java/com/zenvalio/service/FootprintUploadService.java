/*
 * Uploads queued footprints one at a time from a started foreground service. Each footprint's
 * attachment files go up in chunks as multipart POSTs, and then the footprint itself is submitted
 * through NetworkManager, whose callbacks on this class either move on to the next footprint or
 * fail the batch. Control runs onStartCommand → processNextFootprint → startFootprintUpload →
 * uploadNextAttachment → uploadChunk (chained once per chunk) → submitFootprint → onRequestSuccess
 * → processNextFootprint, until the queue is empty and completeUpload stops the service. The
 * asynchronous OkHttp callbacks share currentFootprint, pendingFootprints, attachmentsToUpload and
 * the progress fields, so only one chunk request is started at a time. Progress, success and
 * failure reach listeners through one notification and BROADCAST_UPLOAD_STATE broadcasts with
 * state 3, 1 and 2.
 */
package com.zenvalio.service;

import data.SessionManager;

import network.NetworkManager;
import network.ApiResponseListener;

import notification.FeatureFlags;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.zenvalio.R;
import com.zenvalio.datamodel.Footprint;
import com.zenvalio.datamodel.ImageMetaData;
import com.zenvalio.util.SharedPrefsHelper;
import com.zenvalio.util.ProgressRequestBody;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import e0.a_2;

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

public class FootprintUploadService extends Service implements ApiResponseListener {

    /**
     * Public and static, so it can be read without a service instance; setProgress sets it to the
     * latest progress for offline footprints and to 0 for the rest.
     */
    public static int offlineUploadProgress = 0;
    /**
     * startForeground and updateNotification use the same ID, so each progress update replaces the
     * foreground notification instead of adding another one.
     */
    private static final int NOTIFICATION_PROGRESS_ID = 925472;

    /**
     * Time of the last intermediate (1–99) update that setProgress let through; the 200 ms
     * throttle is measured from it.
     */
    private long lastProgressTime = 0;
    /**
     * Last value passed to setProgress, including throttled ones; it starts at -1 so the first
     * call, even with 0, is never taken as a duplicate.
     */
    private int lastProgress = -1;
    /**
     * Footprints submitted successfully during this service instance; completeUpload reports the
     * count when the app is in the background.
     */
    private int successfulUploads = 0;
    /**
     * Offline attachment count of currentFootprint, set in startFootprintUpload; it is the
     * denominator of every progress fraction.
     */
    private int attachmentsToUpload;
    /**
     * FIFO queue of footprints waiting behind currentFootprint; processNextFootprint always takes
     * index 0.
     */
    private ArrayList pendingFootprints;
    /**
     * Footprint being uploaded; it is null before the first start and is not cleared afterwards,
     * so onStartCommand only starts processing on the first batch.
     */
    private Footprint currentFootprint;
    private NetworkManager uploadHelper;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Built lazily in uploadChunk and rebuilt when the read timeout changes; the pool is kept in
     * its own field so failure paths can evict all connections and rebuilt clients reuse it.
     */
    private OkHttpClient httpClient;
    private ConnectionPool connectionPool;

    /**
     * Cancels in-flight attachment requests and stops the service. Cancelled calls reach onFailure
     * with the message "Canceled" and return without failUpload, so onDestroy is what resets their
     * sync status.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zenvalio.service.STOP_UPLOAD")) {
                if(httpClient != null) {
                    // Cancel requests that are tagged as ATTACHMENT (attachment uploads)
                    for (Call call : httpClient.dispatcher().runningCalls()) {
                        if(Objects.equals(call.request().tag(), "ATTACHMENT")){
                            call.cancel();
                        }
                    }
                }
                stopForeground(true);
                stopSelf();
            }
        }
    };

    /**
     * Sends the stop action that stopReceiver listens for; onStartCommand calls it when the
     * notification's stop action fires. BadParcelableException is swallowed, so a failed send
     * leaves the upload running.
     */
    public static void sendStopBroadcast(Context context) {
        try {
            Intent intent = new Intent("com.zenvalio.service.STOP_UPLOAD");
            a_2.b(context).d(intent);
        } catch (BadParcelableException ignored) {

        }
    }

    /**
     * Gives finer progress during a chunk's transfer, using the same formula as uploadChunk but
     * with the bytes the body has written so far. Example: 2 attachments, index 0, chunkStart
     * 524288, chunkTotal 1048576, bytesUploaded 262144 gives (0 + 0.5 × 786432/1048576) × 100 =
     * 37.5, rounded to 38.
     */
    private void updateChunkProgress(int chunkStart, int chunkTotal, int attachmentsUploaded, long bytesUploaded, long bytesTotal) {
        double progress = (attachmentsUploaded / (double) attachmentsToUpload);
        double progress2 = 1.0 / attachmentsToUpload;
        double progress3 = (bytesUploaded + chunkStart) / (double) chunkTotal;
        int progress4 = (int) Math.round((progress + progress2 * progress3) * 100);
        FootprintUploadService.this.setProgress(progress4, false);
    }

    /**
     * Wraps one footprint in a list so both entry points share one path.
     */
    public static void startUpload(Context context, Footprint footprint) {
        ArrayList<Footprint> footprints = new ArrayList<>();
        footprints.add(footprint);
        startUploads(context, footprints);
    }

    /**
     * Each call starts the service with the list in extras; if the service is already running,
     * onStartCommand appends to its queue instead of restarting.
     */
    public static void startUploads(Context context, ArrayList<Footprint> footprints) {
        Intent intent = new Intent(context, FootprintUploadService.class);
        Bundle args = new Bundle();
        args.putParcelableArrayList("com.zenvalio.app.EXTRA_FOOTPRINTS", footprints);
        intent.putExtras(args);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs once per service instance, so the queue and NetworkManager outlive several
     * onStartCommand calls. The notification's stop action points back at this service with the
     * cancel extra, and onStartCommand turns that into the stop broadcast.
     */
    @Override
    public void onCreate() {
        pendingFootprints = new ArrayList<>();
        uploadHelper = new NetworkManager(this, this);

        // Listen for STOP action to manually stop upload from notification
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenvalio.service.STOP_UPLOAD");
        a_2.b(this).c(stopReceiver, filter);

        // Create notification for foreground service mode
        notificationBuilder = new NotificationCompat.Builder(this, "upload")
                .x(true)
                .l(getString(R.string.notification_upload))
                .C(android.R.drawable.stat_sys_upload)
                .z(1)
                .G(getString(R.string.notification_upload))
                .y(true)
                .setProgress(100, 0, true)
                .J(System.currentTimeMillis())
                .i(ContextCompat.getColor(this, R.color.primary));
        Intent intent = new Intent(this, FootprintUploadService.class);
        intent.putExtra("com.zenvalio.app.EXTRA_CANCEL_UPLOAD", true);
        PendingIntent pendingIntent = PendingIntent.getService(this, 12345, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                0, getString(R.string.action_stop), pendingIntent).build();
        notificationBuilder.b(action);
    }

    /**
     * Runs on every stop path: completion, failure and the stop action. Any footprint left in the
     * queue, and the current one unless it is at status 4, goes back to status 0, so an
     * interrupted upload can be started again later.
     */
    @Override
    public void onDestroy() {
        // Unregister the STOP action receiver
        a_2.b(this).e(stopReceiver);

        // Reset status of any footprints that haven't been uploaded yet
        if (currentFootprint != null && currentFootprint.syncStatus != 4) {
            SessionManager.getInstance().setSyncStatus(currentFootprint, 0, null);
        }
        for (Footprint footprint : (ArrayList<Footprint>)pendingFootprints) {
            if (footprint.syncStatus != 4) {
                SessionManager.getInstance().setSyncStatus(footprint, 0, null);
            }
        }

        stopForeground(true);
        super.onDestroy();
    }


    /**
     * Each intent either cancels or adds footprints to the queue. START_STICKY is returned only
     * when something was queued; every other case stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            boolean cancel = bundle.getBoolean("com.zenvalio.app.EXTRA_CANCEL_UPLOAD", false);
            if (!cancel) {
                ArrayList<Footprint> footprints = bundle.getParcelableArrayList("com.zenvalio.app.EXTRA_FOOTPRINTS");
                for (Footprint footprint : footprints) {
                    // Only statuses 0 and 4 are accepted, and footprints with any other status are
                    // skipped. Accepted ones are set to 2 as soon as they are queued.
                    if(footprint != null && (footprint.syncStatus == 0 || footprint.syncStatus == 4)) {
                        pendingFootprints.add(footprint);
                        // Pre-emptively mark the footprint to provide immediate feedback to the user
                        SessionManager.getInstance().setSyncStatus(footprint, 2, null);
                    }
                }

                if (!pendingFootprints.isEmpty()) {
                    // Set this service to run in the foreground while uploading
                    startForeground(NOTIFICATION_PROGRESS_ID, notificationBuilder.c());

                    // If a footprint is already in flight, the new ones wait in the queue and
                    // processNextFootprint picks them up later.
                    if (currentFootprint == null) { // Process immediately if not already processing other footprint
                        processNextFootprint();
                    }
                    return START_STICKY;
                }
            } else {
                // The cancel intent from the notification does not stop uploads directly; it goes
                // through the broadcast so stopReceiver cancels the running calls first.
                sendStopBroadcast(this);
            }
        } 
        // Reached when there is no intent or extras, on cancel, or when no footprint had an
        // accepted status.
        stopForeground(true);
        stopSelf(); 
        return START_NOT_STICKY; 
    }

    /**
     * Called after every change to an attachment's chunk state, so a later run can resume from the
     * saved uploadedChunks. Offline and online footprints are stored through different
     * SessionManager calls.
     */
    private void persistFootprint() {
        if(currentFootprint.offline){
            SessionManager.getInstance().saveOfflineFootprint(currentFootprint, currentFootprint.id, currentFootprint.offline, true);
        }
        else{
            SessionManager.getInstance().saveFootprint(currentFootprint, currentFootprint.id, true);
        }
    }

    /**
     * Any progress above 100 makes the bar indeterminate; submitFootprint uses 101 for this while
     * the footprint itself is being submitted.
     */
    private void updateNotification(Footprint f, int progress) {
        notificationBuilder.setProgress(100, progress, progress > 100);
        notificationBuilder.k(f.name);
        // Issues the notification
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFICATION_PROGRESS_ID, notificationBuilder.c());
    }

    /**
     * Takes the head of the queue. Once the queue is empty, it finishes the whole run, showing the
     * completion notice if needed and stopping the service.
     */
    public void processNextFootprint() {
        if(!pendingFootprints.isEmpty()) {
            Footprint nextFootprint = (Footprint) pendingFootprints.get(0);
            pendingFootprints.remove(0);
            startFootprintUpload(nextFootprint);
        }
        else{
            completeUpload();
            stopForeground(true);
            stopSelf();
        }
    }

     /**
      * If NetworkManager is not ready, failUpload stops the whole service, so the rest of the
      * queue is reset to status 0 in onDestroy rather than tried.
      */
     public void startFootprintUpload(Footprint footprint) {
        // Start upload flow
        currentFootprint = footprint;

        if (!uploadHelper.isReady()) {
            failUpload(getString(R.string.dialog_msg_upload_error));
            return;
        }

        // Mark the footprint as uploading
        SessionManager.getInstance().setSyncStatus(currentFootprint, 1, null);

        // If this is 0, the progress divisions in uploadChunk and submitFootprint still run, but
        // uploadNextAttachment finds nothing to upload only when no image needs it.
        attachmentsToUpload = currentFootprint.getSizeOfOfflineAttachments();

        setProgress(0, false);
        uploadNextAttachment();
    }
    
    /**
     * Called from OkHttp callback threads as well as the service, and it rebuilds and reposts the
     * notification on every accepted value. sendProgress only controls whether the footprint is
     * attached to the broadcast.
     */
    public void setProgress(int progress, boolean sendProgress) {
        // Skip updates here in the presence of bursts of duplicate as they are expensive and slow sometimes causing fatal
        // issues with the foreground service management
        if(lastProgress == progress){
            return;
        }
        lastProgress = progress;

        long currentTimeMillis = System.currentTimeMillis();

        // If updates are frequently coming through and progress is in an intermediate state, cap to max 1 update / 200ms
        if (progress > 0 && progress < 100) {
            if(currentTimeMillis - lastProgressTime < 200) {
                return;
            }
            lastProgressTime = currentTimeMillis;
        }

        updateNotification(currentFootprint, progress);

        offlineUploadProgress = currentFootprint.offline ? progress : 0;

        // Broadcast the progress
        try {
            Intent intent = new Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE");
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_PROGRESS", progress);
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 3);
            // The footprint travels in the broadcast only on request and only for online
            // footprints.
            if(sendProgress && !currentFootprint.offline){
                intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", currentFootprint);
            }
            a_2.b(this).d(intent);
        } catch (BadParcelableException ignored) {

        }
    }

    /**
     * Uploads one chunk of one attachment and then, from the response callback, chains to the next
     * chunk, the next attachment or a failure. attachmentId is the image's position in the
     * footprint, used 1-based in error texts; attachmentIndex counts only offline attachments
     * before it and is used for progress. Any exception before the request is queued ends in
     * failUpload.
     */
    public void uploadChunk(final File file, final int attachmentId, int attachmentIndex, final ImageMetaData attachment) {
        try {
            if(attachment.restartUploadRequired()){
                // Restart upload from beginning
                attachment.uploadedChunks = 0;
            }

            // Extract the first byte that we should be reading for this chunk
            int nextChunk = attachment.uploadedChunks + 1;
            int chunkSize;
            int chunkBytesTotal = (int) file.length();
            // Example: a 20 MB file stays at 512 KB because it does not exceed 50 × 512 KB = 25
            // MB, giving 40 chunks; 30 MB uses 1 MB chunks, giving 30; 60 MB exceeds 50 MB, so it
            // uses 2 MB chunks, giving 30.
            int twentyFiveMB = 25 * 1024 * 1024;
            int defaultFileSize = 512 * 1024;
            if (chunkBytesTotal > twentyFiveMB){
                chunkSize = 2 * defaultFileSize; // Use 1 MB chunks for file size >25 MB
            }
            else {
                chunkSize = defaultFileSize; // Use 512 KB for other file sizes
            }

            // Files that would exceed 50 chunks with the above chunk size get larger
            // chunks to avoid having too many small requests
            if (chunkBytesTotal > 50 * chunkSize) {
                chunkSize *= 2;
            }

            int chunkBytesStart = attachment.uploadedChunks * chunkSize;
            // The last chunk is the one numbered ceil(total / chunkSize), and it reads only the
            // remainder. Example: 1,300,000 bytes at 524,288 gives 3 chunks; chunk 3 starts at
            // 1,048,576 and reads 251,424 bytes.
            boolean eof = nextChunk == (int) Math.ceil(chunkBytesTotal / (double) chunkSize);
            int bytesToRead = eof ? chunkBytesTotal - chunkBytesStart : chunkSize;

            // Progress at the start of this chunk. Example: 3 offline attachments, attachmentIndex
            // 1, chunk starting halfway through the file gives (1/3 + 1/3 × 0.5) × 100 = 50.
            double uploadPercentage = chunkBytesStart / (double) chunkBytesTotal;
            double percentagePerAttachment = (double) attachmentIndex / attachmentsToUpload;
            double percentagePerChunk = 1.0 / attachmentsToUpload;
            int progressPercentage = (int) Math.round((percentagePerAttachment + percentagePerChunk * uploadPercentage) * 100);

            setProgress(progressPercentage, false);

            FileInputStream inputStream = new FileInputStream(file);
            byte[] fileContent = new byte[bytesToRead];
            int bytesRead;
            try {
                // skip and read can return fewer bytes than asked. Either shortfall throws here
                // and ends in the outer catch, which fails the footprint instead of sending a
                // wrong or short chunk.
                if (chunkBytesStart > 0 && inputStream.skip(chunkBytesStart) != chunkBytesStart) {
                    throw new Exception("skipped bytes != bytesOffset");
                }
                bytesRead = inputStream.read(fileContent, 0, bytesToRead); //read file into bytes[]
            } finally {
                inputStream.close();
            }

            if (bytesRead != bytesToRead) {
                throw new Exception("bytesRead != chunkSize");
            }

            // The read timeout is 15 s for every chunk except the last chunk of a video, which
            // gets 300 s.
            int timeout =  15000;
            if(eof && TextUtils.equals(attachment.type, "video")){
                timeout = 300000;
            }

            // The pool keeps at most 1 idle connection for 5 minutes, so consecutive chunks can
            // reuse one connection.
            if(httpClient == null){
                connectionPool = new ConnectionPool(1, 5, TimeUnit.MINUTES);
                httpClient = new OkHttpClient().newBuilder()
                        .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .connectionPool(connectionPool)
                        .build();
            }
            // A client is immutable, so a different read timeout needs a new client built on the
            // same pool; the old one is simply replaced.
            if(httpClient.readTimeoutMillis() != timeout) {
                httpClient = httpClient.newBuilder()
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                        .connectionPool(connectionPool)
                        .build();
            }

            // The API key comes from the manifest's meta-data. If it is missing, requireNonNull
            // throws into the outer catch, and the footprint fails before any request is sent.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(fileContent, null))
                    .addFormDataPart("key", Objects.requireNonNull(getPackageManager()
                            .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                            .getString("zenvalio.app-api.key")))
                    .addFormDataPart("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName)
                    .addFormDataPart("os_version", String.valueOf(Build.VERSION.SDK_INT))
                    .addFormDataPart("device_model", Build.MODEL)
                    .addFormDataPart("hl", Locale.getDefault().toString())
                    .addFormDataPart("type", attachment.type)
                    .addFormDataPart("chunk", String.valueOf(nextChunk))
                    .addFormDataPart("csize", String.valueOf(chunkSize))
                    .addFormDataPart("EOF", eof ? "1" : "0")
                    .addFormDataPart("debug", "")
                    .addFormDataPart("access_token", SessionManager.getInstance().getAccessToken())
                    .build();

            // Report progress back to update background progress notification
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody,
                    (bytesUploaded, bytesTotal) -> updateChunkProgress(chunkBytesStart, chunkBytesTotal, attachmentIndex, bytesUploaded, bytesTotal));

            // The ATTACHMENT tag is what stopReceiver matches to cancel only these chunk requests.
            Request request = new Request.Builder()
                    .url("https://appapi.example/footprint/image/upload/chunked")
                    .post(progressRequestBody)
                    .tag("ATTACHMENT")
                    .build();


            // enqueue returns at once, and the callbacks run on OkHttp's threads. The next chunk
            // is started from onResponse, so chunks of one file are never sent at the same time.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A cancel from stopReceiver lands here. It is ignored because the service is
                    // already stopping, and onDestroy resets the status.
                    if(TextUtils.equals(e.getMessage(), "Canceled")) {
                        return;
                    }
                    // Each failure path clears pooled connections so the next attempt opens a new
                    // connection rather than reusing one that may have failed.
                    if(connectionPool != null) {
                        connectionPool.evictAll();
                    }
                    failUpload(getString(R.string.dialog_msg_upload_error));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        try (ResponseBody responseBody = response.body()) {
                            Objects.requireNonNull(responseBody);
                            String responseString = responseBody.string();
                            JSONObject resultObject = new JSONObject(responseString);
                            if(!TextUtils.equals(resultObject.optString("status"), "OK")) {
                                // When the server asks for a restart, the attachment's chunk state
                                // is cleared and saved, so the next attempt starts from chunk 1;
                                // the footprint still fails now.
                                if(resultObject.optBoolean("restart", false)) {
                                    attachment.uploadedChunks = 0;
                                    attachment.firstChunkTimestamp = -1;
                                    persistFootprint();
                                }
                                if(connectionPool != null) {
                                    connectionPool.evictAll();
                                }
                                String message;
                                if(resultObject.has("message")) {
                                    // The attachment number is attachmentId + 1, the image's
                                    // 1-based position among all images, including online ones.
                                    message = resultObject.optString("message") +" (" + getString(R.string.dialog_msg_upload_error_id, attachmentId + 1) + ")";
                                }
                                else {
                                    message = getString(R.string.dialog_msg_upload_app_send_error) +" (" + getString(R.string.dialog_msg_upload_error_id, attachmentId + 1) + ")";
                                }
                                failUpload(message);
                                return;
                            }

                            // A temp_filename in the reply marks the attachment as complete,
                            // whatever chunk this was.
                            if (resultObject.has("temp_filename")) {
                                // Successfully completed uploading attachment
                                attachment.filename = resultObject.getString("temp_filename");
                                attachment.uploadedTimestamp = Calendar.getInstance().getTimeInMillis();
                                persistFootprint();

                                // Progress at the end of an attachment. Example: attachmentIndex 1
                                // of 3 gives (1/3 + 1/3) × 100 ≈ 66.7, rounded to 67. It is sent
                                // with the footprint attached so listeners can show the new state.
                                double percentage = (double) attachmentIndex / attachmentsToUpload + 1.0 / attachmentsToUpload;
                                int progressPercentage = (int) Math.round(percentage * 100);
                                setProgress(progressPercentage, true);

                                uploadNextAttachment();
                            } else {
                                // Not yet done
                                if (!eof) {
                                    if (nextChunk == 1) {
                                        // This was the first chunk, store timestamp, so in case of network interruptions,
                                        // users can resume the upload
                                        attachment.firstChunkTimestamp = Calendar.getInstance().getTimeInMillis();
                                    }
                                    // uploadedChunks moves forward only after the server has
                                    // accepted the chunk, and it is saved before the next request,
                                    // so an interrupted run resumes at the first unconfirmed
                                    // chunk.
                                    attachment.uploadedChunks = nextChunk;

                                    persistFootprint();
                                    uploadChunk(file, attachmentId, attachmentIndex, attachment);
                                } else {
                                    // The final chunk was accepted without a temp_filename, so the
                                    // attachment's chunk state is cleared to force a full resend
                                    // next time.
                                    attachment.uploadedChunks = 0;
                                    attachment.firstChunkTimestamp = -1;
                                    persistFootprint();
                                    // failed
                                    if(resultObject.has("message")) {
                                        if(connectionPool != null) {
                                            connectionPool.evictAll();
                                        }
                                        failUpload(resultObject.optString("message"));
                                    } else{
                                        // This is caught just below and turned into the generic
                                        // send-error message.
                                        throw new Exception("Error message empty (2)");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Also catches JSON parse errors and a null body, which all end in the
                            // generic message with the attachment number.
                            if(connectionPool != null) {
                                connectionPool.evictAll();
                            }
                            failUpload(getString(R.string.dialog_msg_upload_app_send_error) +" (" + getString(R.string.dialog_msg_upload_error_id, attachmentId + 1) + ")");
                        }
                    } else {
                        // A non-2xx status fails the footprint. The response is closed here
                        // because this branch does not read the body through try-with-resources.
                        if(connectionPool != null) {
                            connectionPool.evictAll();
                        }
                        failUpload(getString(R.string.dialog_msg_upload_app_send_error) + " (" + getString(R.string.dialog_msg_upload_error_id, attachmentId + 1) + ")");
                        response.close();
                    }
                }
            });
        } catch (Exception ignored) {
            // Reached when the file read, the metadata lookup or request building throws; no
            // request was queued.
            if(connectionPool != null) {
                connectionPool.evictAll();
            }
            failUpload(getString(R.string.dialog_msg_upload_app_send_error) +" (" + getString(R.string.dialog_msg_upload_error_id, attachmentId + 1) + ")");
        }
    }

    /**
     * Rescans the images from the start on each call. The first one that needs upload and has an
     * existing file is sent; one with no path is reported to Crashlytics and skipped; when none
     * are left, the footprint itself is submitted.
     */
    public void uploadNextAttachment() {

        int attachmentIndex = 0;
        for (int i=0; i<currentFootprint.getImagesSize(); i++) {
            ImageMetaData attachment = currentFootprint.images.get(i);
            if (attachment.uploadRequired()) {
                if (attachment.getFilePath() != null) {
                    File file = new File(attachment.getFilePath());
                    if (file.exists()) {
                        uploadChunk(file, i, attachmentIndex, attachment);
                        return;
                    }
                }
                else {
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.setCustomKey("filename", attachment.filename);
                    crashlytics.setCustomKey("type", attachment.isPhoto() ? "photo" : "no photo");
                    crashlytics.recordException(new Exception("Attachment not uploaded but no file path"));
                }
            }

            // attachmentIndex counts non-online images before the current one. Example: images
            // [online, offline A, offline B] give B an attachmentId of 2 and an attachmentIndex of
            // 1.
            if(!attachment.online) {
                attachmentIndex += 1;
            }
        }
        submitFootprint();
    }

    /**
     * 101 switches the notification to indeterminate while NetworkManager submits; the result
     * comes back through onRequestSuccess or onRequestError.
     */
    public void submitFootprint() {
        setProgress(101, false);
        uploadHelper.uploadFootprint(currentFootprint);
    }

    @Override
    public void onInvalidToken() {
        failUpload(getString(R.string.dialog_msg_invalid_token));
    }

    /**
     * Only action codes 60 and 80 come from submitFootprint; errors for any other code are ignored
     * and do not stop the service.
     */
    @Override
    public void onRequestError(int actionCode, Bundle pd, String errorMsg) {
        if (actionCode == 60 || actionCode == 80) {
            failUpload(errorMsg);
        }
    }

    /**
     * Action codes 60 and 80 share the cleanup, counting and broadcast, and both continue with the
     * next queued footprint. Only 60 replaces the stored footprint and resets the two refresh
     * timestamps to 0, which makes the drawer and the trip view fetch again; 80 only maps the old
     * ID to the new one.
     */
    @Override
    public void onRequestSuccess(int actionCode, Bundle pd) {
        if (actionCode == 60 || actionCode == 80) {
            Footprint oldFootprint = pd.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
            Footprint newFootprint = pd.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT_NEW");

            // Delete uploaded attachments
            Objects.requireNonNull(oldFootprint);
            // Prepared attachment files are deleted from the old footprint's list, which still
            // holds their local file data.
            for (int i = 0; i < oldFootprint.getImagesSize(); i++) {
                ImageMetaData imageMetaData = oldFootprint.images.get(i);
                AttachmentProcessingService.deletePreparedFile(imageMetaData);
            }

            if(actionCode == 60) {
                SessionManager.getInstance().replaceFootprint(newFootprint, oldFootprint.id, true, false);

                // Force user to refresh local trips
                SessionManager.getInstance().setTripSyncStatus(newFootprint.mapId, 1);

                // Force drawer & trip view to refresh to get updated nr of trips/footprints
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("com.zenvalio.app.DrawerFragment.SHARED_PREF_LAST_USER_REQUEST." + newFootprint.userId, 0).putLong("com.zenvalio.view.TripView.SHARED_PREF_LAST_FOOTPRINTS_REQUEST." + newFootprint.mapId, 0).apply();
            }
            else{
                SessionManager.getInstance().replaceFootprintId(newFootprint, oldFootprint.id);
            }

            SharedPrefsHelper prefsHelper = new SharedPrefsHelper(this);
            prefsHelper.markFootprintUploaded(newFootprint.id);
            successfulUploads = successfulUploads + 1;

            // The confirmation sound plays only when the app is in the foreground and the ringer
            // is in normal mode; a NullPointerException, for example from a null player, is
            // swallowed.
            if(isAppInForeground()) {
                try {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    if (am != null && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        MediaPlayer player = MediaPlayer.create(this, R.raw.ux_directional_confirm);
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start();
                    }
                } catch (NullPointerException ignored) {
                }
            }

            // Footprint uploaded, broadcast for listening activities
            // + running in the foreground to finish and notify the user
            try {
                Intent intent = new Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE");
                intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 1);
                intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", newFootprint);
                a_2.b(this).d(intent);
            } catch (BadParcelableException ignored) {

            }

            // This continues the queue, so the next footprint starts from this callback.
            processNextFootprint();
        }
    }

    /**
     * A single failure stops the whole service. Only currentFootprint is marked 4; footprints
     * still queued are reset to 0 in onDestroy and are not tried in this run.
     */
    public void failUpload(String errorMessage) {
        // Mark the footprint as failed
        SessionManager.getInstance().setSyncStatus(currentFootprint, 4, errorMessage);

        try {
            Intent intent = new Intent("com.zenvalio.service.BROADCAST_UPLOAD_STATE");
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_STATE", 2);
            intent.putExtra("com.zenvalio.service.EXTRA_UPLOAD_ERROR_MESSAGE", errorMessage);
            if(!currentFootprint.offline) {
                intent.putExtra("com.zenvalio.app.EXTRA_FOOTPRINT", currentFootprint);
            }
            a_2.b(this).d(intent);
        } catch (BadParcelableException ignored) {

        }

        // The user-facing error notice is shown only when no activity can show the broadcast.
        if(!isAppInForeground()) {
            FeatureFlags.getInstance().showUploadError(errorMessage);
        }

        stopForeground(true);
        stopSelf();
    }

    /**
     * The summary notice appears only for at least one success while in the background; in the
     * foreground, the success broadcasts already reported each one.
     */
    public void completeUpload() {
        if(successfulUploads > 0 && !isAppInForeground()) {
            FeatureFlags.getInstance().showUploadsCompleted(successfulUploads);
        }

        stopForeground(true);
        stopSelf();
    }

    /**
     * Returns true only if a running process named after the package has foreground importance; a
     * null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if(processInfos == null) {
            return false;
        }
        String packageName = getPackageName();
        for(ActivityManager.RunningAppProcessInfo processInfo : processInfos){
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if(TextUtils.equals(processInfo.processName, packageName)){
                    return true;
                }
            }
        }
        return false;
    }
}
