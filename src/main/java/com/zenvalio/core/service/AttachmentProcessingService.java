/*
 * Prepares the attachments of one footprint for upload, one intent at a time on the IntentService
 * worker thread, and can also purge a user's attachment directory. onHandleIntent stores the
 * footprint, user and image index list in fields, and processAttachmentAt walks that list. Each
 * photo, video, GPX or PDF handler writes a prepared copy named after the current time into a
 * per-user directory and ends in completeAttachment, which records the result, broadcasts it and
 * calls processAttachmentAt for the next position, so the whole queue runs as one chain of nested
 * calls. Photos are re-encoded as JPEG and downscaled when a side exceeds 3500 px, and GPX files
 * lose their extensions elements. PDFs are copied and checked by opening a PdfRenderer, and videos
 * are probed with FFprobe and either stream-copied or transcoded with FFmpeg, falling back to an
 * unchanged copy on failure. FootprintUploadService.progress is set to 100 when processing starts
 * and reset to 0 by finishProcessing.
 */
package com.zenvalio.core.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.Log;
import com.arthenica.ffmpegkit.MediaInformation;
import com.arthenica.ffmpegkit.MediaInformationSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;
import com.arthenica.ffmpegkit.Statistics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvalio.core.contentprovider.ZenvaLioContentProvider;
import com.zenvalio.core.datamodel.Footprint;
import com.zenvalio.core.datamodel.ImageMetaData;
import com.zenvalio.core.datamodel.UserInfo;
import com.zenvalio.core.util.FileUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.data.repository.DatabaseManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * AttachmentProcessingService prepares each attachment of a footprint.
 * If necessary, photos and videos get compressed
 */
public class AttachmentProcessingService extends IntentService
{
    /**
     * Static, so every service instance shares it for the life of the process.
     * processVideoAttachment increments it before each transcode, and transcodeVideo puts it into
     * the temporary copy's file name, so successive copies get different names such as
     * tmpVideoForFFMPEG1.mp4 and tmpVideoForFFMPEG2.mp4.
     */
    public static int videoCount = 0;

    /**
     * Per-intent state set in onHandleIntent and read by every processing step. The handlers
     * modify the footprint's ImageMetaData entries in place, so completeAttachmentResult persists
     * and broadcasts those same objects.
     */
    private Footprint footprint;
    private UserInfo userInfo;
    /**
     * Positions into footprint.images, in processing order; processAttachmentAt indexes this list
     * by position and reads the image index stored there. It is a raw ArrayList, so its values are
     * cast to int when read.
     */
    private ArrayList imageIndexes;
    /**
     * Cleared by a stop intent; processAttachmentAt checks it before every position and ends the
     * chain when it is false.
     */
    private Boolean running = false;

    /**
     * Starts the service to run the garbage collection for the given user.
     */
    public static void startGarbageCollection(Context context, UserInfo userInfo) {
        // Without a context or a user nothing can be started, so the call silently does nothing.
        if (context == null) {
            return;
        }

        if (userInfo == null) {
            return;
        }

        // The bundle tells onStartCommand to skip the foreground notification and tells
        // onHandleIntent to take the garbage-collection branch.
        Intent intent = new Intent(context.getApplicationContext(), AttachmentProcessingService.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.zenvalio.service.AttachmentProcessingService.EXTRA_RUN_GARBAGE_COLLECTION", true);
        bundle.putBoolean("com.zenvalio.app.EXTRA_FOREGROUND_SERVICE", false);
        bundle.putParcelable("com.zenvalio.app.EXTRA_USER_INFO", userInfo);
        intent.putExtras(bundle);
        // startService can throw a RuntimeException, for example when the app may not start
        // services at that moment. It is swallowed, so collection is simply skipped for this call.
        try {
            context.getApplicationContext().startService(intent);
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Removes the attachment directory of the user if the user has no offline footprints.
     */
    private void collectGarbage(UserInfo userInfo) {
        String userDir = this.getUserAttachmentDir(userInfo);

        // only purge the user dir if no offline footprint of the user exists
        String selectionUnpublished = "fp_offline = ? AND fp_user_id_api = ?";
        // Counts the user's footprints stored with fp_offline = "1"; if any exist, the purge is
        // skipped and their prepared files stay.
        Cursor cursorUnpublished = getContentResolver().query(
                ZenvaLioContentProvider.FOOTPRINTS_URI,
                Footprint.PROJECTION,
                selectionUnpublished,
                new String[]{"1", userInfo.id},
                null
        );
        // Starts at -1 so that a null cursor leaves the directory alone; only an exact count of 0
        // deletes. Example: 2 offline footprints keep the directory, 0 remove it.
        int unpublishedCount = -1;
        if (cursorUnpublished != null) {
            unpublishedCount = cursorUnpublished.getCount();
            cursorUnpublished.close();
        }
        if (unpublishedCount == 0) {
            File dir = new File(userDir);
            if (dir.isDirectory()) {
                // Only entries directly inside the directory are deleted; the directory itself is
                // then removed, which File.delete does only if it is empty by then.
                String[] files = dir.list();
                if (files != null) {
                    for (String file : files) {
                        new File(dir, file).delete();
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * Updates the footprint within the offline storage.
     */
    private void updateFootprintImages(Footprint footprint) {
        // Only localId and images are set on a fresh Footprint, so the database update receives
        // just the image list for that local id. The list is shared by reference, not copied.
        Footprint cloneFootprint = new Footprint();
        cloneFootprint.localId = footprint.localId;
        cloneFootprint.images = footprint.images;
        DatabaseManager.getInstance().updateFootprintOnline(cloneFootprint, cloneFootprint.localId, true, false);
    }

    /**
     * Broadcast information about an attachment that has been processed.
     */
    private void broadcastAttachment(ImageMetaData attachment) {
        // A null message leaves out the error extra, so receivers see a plain state update.
        broadcastAttachmentState(attachment, null);
    }

    /**
     * Broadcast attachment state to be consumed by UI updaters.
     */
    private void broadcastAttachmentState(ImageMetaData imageMetaData, String message) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process
        // receive it.
        Intent intent = new Intent("com.zenvalio.service.BROADCAST_ATTACHMENT_STATE");
        intent.putExtra("com.zenvalio.app.EXTRA_ATTACHMENT", imageMetaData);
        if (message != null) {
            intent.putExtra("com.zenvalio.app.EXTRA_ATTACHMENT_ERROR_MESSAGE", message);
        }
        // A BadParcelableException while sending is reported to Crashlytics and does not stop
        // processing of the remaining attachments.
        try {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (BadParcelableException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Copies the content of src to dst.
     */
    private void copyFile(File src, File dst) throws IOException {
        // Both streams are closed by try-with-resources. transferTo copies from position 0 for the
        // source's full size, and FileOutputStream creates or overwrites dst.
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    /**
     * Prepares the user directory for attachments.
     * If a file exists with the same name, it will be deleted.
     */
    private void prepareUserDirectory(UserInfo userInfo) {
        File userDir = new File(this.getUserAttachmentDir(userInfo));
        // A plain file sitting at the directory path is deleted so that mkdirs can create the
        // directory. An existing directory is kept with its files.
        if (userDir.exists()) {
            if (userDir.isDirectory()) {
                return;
            }
            userDir.delete();
        }
        userDir.mkdirs();
    }

    /**
     * Delete the prepared file.
     */
    public static void deleteProcessedFile(ImageMetaData imageMetaData) {
        // Nothing to do when no prepared copy was recorded.
        if (imageMetaData.filePathPrepared == null) {
            return;
        }
        // Any exception from deleting is ignored, and filePathPrepared is cleared either way, so
        // the attachment counts as unprepared even if the file stayed on disk.
        try {
            new File(imageMetaData.filePathPrepared).delete();
        } catch (Exception ignored) {
        }
        imageMetaData.filePathPrepared = null;
    }

    /**
     * Service IntentHandler
     */
    public AttachmentProcessingService() {
        // IntentService uses this name for its worker thread.
        super(AttachmentProcessingService.class.getName());
    }

    /**
     * Cleanly stop the service on destroy.
     */
    @Override
    public void onDestroy() {
        // Removes the foreground notification started in onStartCommand; true also clears it from
        // the status bar.
        this.stopForeground(true);
        super.onDestroy();
    }

    /**
     * Check if the service must run in the foreground and if yes show a persistent notification.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The default is true, so an intent without this extra runs in the foreground;
                // startGarbageCollection sets it to false.
                if (bundle.getBoolean("com.zenvalio.app.EXTRA_FOREGROUND_SERVICE", true)) {
                    this.startForeground(991234, this.createForegroundNotification());
                }
            }
        }
        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Processing finished. Resets the upload progress.
     */
    private void finishProcessing() {
        // FootprintUploadService.progress is a shared static field. onHandleIntent sets it to 100
        // before the chain starts, and this resets it to 0 when the list is empty or its end is
        // reached.
        FootprintUploadService.progress = 0;
    }

    /**
     * Returns the absolute path of user storage.
     */
    private String getUserAttachmentDir(UserInfo userInfo) {
        // The trailing slash lets callers append a file name directly. For user id 42 this yields
        // <filesDir>/attachments/42/, and a photo then becomes
        // <filesDir>/attachments/42/photo-<millis>.jpg.
        String userDir = "/attachments/" + userInfo.id + "/";
        return this.getFilesDir().getAbsolutePath() + userDir;
    }

    /**
     * Show a persistent notification for the service
     */
    private Notification createForegroundNotification() {
        // Built on notification channel "upload", marked ongoing. Title and ticker come from the
        // same string resource, and the accent colour comes from a colour resource.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "upload")
                .setOngoing(true)
                .setContentTitle(getString(2132017294))
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setPriority(1)
                .setTicker(getString(2132017294))
                .setWhen(System.currentTimeMillis());

        notificationBuilder.setColor(ContextCompat.getColor(this, 2131099847));
        Notification notification = notificationBuilder.build();
        return notification;
    }

    /**
     * Get the file path for the uri of a video and ask the media store for the path.
     */
    public static String resolveVideoPath(Uri contentUri, Context context) {
        // Two lookups are tried in turn, and a path is returned only if a file exists there; null
        // means neither produced one.
        Cursor cursor = null;
        try {
            // First strategy: the document id is expected as "type:id", so "video:1234" gives id
            // "1234", which is looked up in the MediaStore video table for its DATA column. A
            // non-document URI or an id without a colon throws here and falls through to the
            // second strategy.
            String wholeID = DocumentsContract.getDocumentId(contentUri);
            String id = wholeID.split(":")[1];
            String filePath = "";
            String[] column = { MediaStore.Video.Media.DATA };
            String sel = MediaStore.Video.Media._ID + "=?";
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, column,
                    sel, new String[]{ id }, null);
            if (cursor == null || cursor.isClosed()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
            if (filePath != null && new File(filePath).exists()) {
                return filePath;
            }
        } catch (Exception ignored) {
            // The cursor is closed here only if the exception left it open.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // Second strategy: query the URI itself for the DATA column. Any exception, including a
        // missing column reported by getColumnIndexOrThrow, ends in null.
        try {
            String[] column = { MediaStore.Video.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, column, null, null, null);
            if (cursor != null && !cursor.isClosed()) {
                int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
                cursor.moveToFirst();
                String filePath = cursor.getString(columnIndex);
                cursor.close();
                if (filePath != null && new File(filePath).exists()) {
                    return filePath;
                }
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Parse a document path based on its URI.
     */
    public static String resolveDocumentPath(Uri contentUri, Context context) {
        // Branches on the URI's provider. External-storage documents are mapped to a path by hand,
        // download documents and other document URIs are looked up through the content resolver,
        // and anything else is queried directly. A lookup that finds nothing yields null in the
        // downloads branch and an empty string elsewhere.
        if (isExternalStorageDocument(contentUri)) {
            final String docId = DocumentsContract.getDocumentId(contentUri);
            final String[] split = docId.split(":");
            final String type = split[0];

            String filePath = "";
            // For "primary:DCIM/clip.mp4" the result is the external storage directory followed by
            // "/DCIM/clip.mp4".
            if ("primary".equalsIgnoreCase(type)) {
                filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else {
                // For other volumes the second entry of getExternalMediaDirs is used: cutting its
                // path just before "Android" gives a volume root, and the relative part is
                // appended. With a single entry the result stays empty.
                File[] externalMediaDirs = context.getExternalMediaDirs();
                if (externalMediaDirs.length > 1) {
                    final String path = externalMediaDirs[1].getAbsolutePath();
                    filePath = path.substring(0, path.indexOf("Android")) + split[1];
                }
            }
            return filePath;
        } else if (isDownloadsDocument(contentUri)) {
            DocumentsContract.getDocumentId(contentUri);
            // The DATA column is read from the downloads URI itself. The finally block closes the
            // cursor on every path, including when moveToFirst finds no row.
            String[] column = { MediaStore.Video.Media.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(contentUri, column, null, null, null);
                if (cursor == null || cursor.isClosed()) {
                    return null;
                }
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();
                    return filePath;
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return null;
        } else if (DocumentsContract.isDocumentUri(context, contentUri)) {
            String wholeID = DocumentsContract.getDocumentId(contentUri);
            String[] split = wholeID.split(":");
            // Without a colon the whole id is used as both type and id. With one, "image:55" gives
            // type "image" and id "55", which choose the MediaStore table and the _id to query.
            String id = split[0], type = id;
            if (split.length > 1) {
                type = split[0];
                id = split[1];
            }

            Uri contentUriExt = null;
            if ("image".equals(type)) {
                contentUriExt = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUriExt = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUriExt = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }

            // Stays empty and is returned as such when the cursor is unusable, has no row, or the
            // query throws.
            String filePath = "";
            try {
                String sel = "_id=?";
                String[] column = {MediaStore.Video.Media.DATA};
                Cursor cursor = context.getContentResolver().query(contentUriExt, column, sel, new String[]{id}, null);
                if (cursor == null || cursor.isClosed()) {
                    return filePath;
                }
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            } catch (Exception ignored) {
            }
            return filePath;
        }

        // Last resort for other URIs: the DATA column of the URI itself, or an empty string.
        String filePath = "";
        try {
            String[] column = {MediaStore.Video.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, column, null, null, null);
            if (cursor == null || cursor.isClosed()) {
                return filePath;
            }
            int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception ignored) {
        }
        return filePath;
    }

    /**
     * Matches the system downloads documents provider by authority only.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches the external storage documents provider by authority only.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Falls back to the original, unprocessed file.
     */
    private void fallbackToOriginal(int position, ImageMetaData imageMetaData, String finalOut) {
        // Used by the video path when probing or transcoding fails. The unchanged copy goes to the
        // same output path the transcode would have written.
        prepareOriginal(position, imageMetaData, finalOut);
    }

    /**
     * Copies the original file unchanged to the prepared location.
     */
    private void prepareOriginal(int position, ImageMetaData imageMetaData, String finalOut) {
        File finalOutFile = new File(finalOut);

        // try to resolve a file system path for the content uri
        String mediaSrcPath = FFmpegKitConfig.getSafParameterForRead(this.getApplicationContext(), imageMetaData.uri);
        // The result of getSafParameterForRead is treated as a file path. When nothing exists
        // there, resolveDocumentPath and then resolveVideoPath are tried, each only if the
        // previous candidate is missing. An empty result gives a File whose exists() is false, and
        // a null result keeps the previous candidate.
        File mediaSrcFile = new File(mediaSrcPath);
        if (!mediaSrcFile.exists()) {
            mediaSrcPath = resolveDocumentPath(imageMetaData.uri, this);
            if (mediaSrcPath != null) {
                mediaSrcFile = new File(mediaSrcPath);
            }
            if (!mediaSrcFile.exists()) {
                mediaSrcPath = resolveVideoPath(imageMetaData.uri, this);
                if (mediaSrcPath != null) {
                    mediaSrcFile = new File(mediaSrcPath);
                }
            }
        }
        if (mediaSrcFile.exists()) {
            try {
                // Direct file copy. It succeeds only if the destination then exists as a regular
                // file; the attachment is completed and the method returns. A failed copy is
                // reported under the "Using original (1)" key, and the stream copy below is tried
                // next.
                this.copyFile(new File(mediaSrcFile.getAbsolutePath()), finalOutFile);
                if (finalOutFile.exists() && !finalOutFile.isDirectory()) {
                    imageMetaData.filePathPrepared = finalOut;
                    completeAttachment(position, true);
                    return;
                }
            } catch (Exception ex) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("position", "Using original (1)");
                crashlytics.recordException(ex);
            }
        }

        // otherwise copy the content through the content resolver
        try {
            // Second strategy: read the content URI through the content resolver in 4096-byte
            // chunks, which needs no file path. If openInputStream returns null, nothing is
            // written and the existence check decides.
            InputStream inputStream = getContentResolver().openInputStream(imageMetaData.uri);
            if (inputStream != null) {
                try (OutputStream out = new FileOutputStream(finalOutFile)) {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = inputStream.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.flush();
                }
                inputStream.close();
            }
            if (finalOutFile.exists() && !finalOutFile.isDirectory()) {
                imageMetaData.filePathPrepared = finalOut;
                completeAttachment(position, true);
                return;
            }
        } catch (Exception ignored) {
        }

        // Reached when neither strategy produced a file. The attachment is completed as failed, so
        // the chain still moves on to the next position.
        FirebaseCrashlytics.getInstance().recordException(new Exception("Use original, path to video not detectable (upload failed)"));
        completeAttachment(position, false);
    }

    /**
     * Handle intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Order matters: a stop request is handled first, then a garbage-collection request, and
        // only otherwise is a footprint processed.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        if (bundle.getBoolean("com.zenvalio.app.EXTRA_STOP_SERVICE", false)) {
            // Clearing running makes processAttachmentAt stop at its next check; stopSelf ends the
            // service.
            this.running = false;
            this.stopSelf();
            return;
        }

        // Read before the branch because garbage collection also needs the user.
        this.userInfo = bundle.getParcelable("com.zenvalio.app.EXTRA_USER_INFO");

        // This branch runs only when a user is present; without one the intent falls through to
        // processing.
        if (bundle.getBoolean("com.zenvalio.service.AttachmentProcessingService.EXTRA_RUN_GARBAGE_COLLECTION", false) && this.userInfo != null) {
            UserInfo userInfo = this.userInfo;
            this.collectGarbage(userInfo);
            return;
        }

        this.running = true;

        this.footprint = bundle.getParcelable("com.zenvalio.app.EXTRA_FOOTPRINT");
        this.imageIndexes = bundle.getIntegerArrayList("com.zenvalio.app.EXTRA_IMAGE_INDEXES");
        // Without an explicit index list every image is processed in order; a footprint with 3
        // images gets [0, 1, 2].
        if (this.footprint != null && this.imageIndexes == null) {
            this.imageIndexes = new ArrayList<Integer>();
            for (int i = 0; i < this.footprint.getImageCount(); i++) {
                this.imageIndexes.add(i);
            }
        }

        // The per-user directory must exist before any handler writes its output file there.
        this.prepareUserDirectory(this.userInfo);

        // initial resetting the progress
        FootprintUploadService.progress = 100;

        // Starts the chain at position 0. Each completion calls processAttachmentAt for the next
        // position, so this call returns only after the whole list has been handled on this worker
        // thread.
        if (this.imageIndexes.size() > 0) {
            this.processAttachmentAt(0);
        } else {
            this.finishProcessing();
        }
    }

    /**
     * Process the attachment at a specific position in the image indexes array.
     */
    private void processAttachmentAt(int position) {
        if (!this.running) {
            return;
        }

        // Past the end of the list the chain ends and progress is reset.
        if (position >= this.imageIndexes.size()) {
            this.finishProcessing();
            return;
        }

        // position indexes imageIndexes, whose value is the index into footprint.images. For
        // example, with imageIndexes [2, 5], position 1 selects images.get(5).
        int imageId = (int) this.imageIndexes.get(position);
        ImageMetaData imageMetaData = this.footprint.images.get(imageId);

        // Already uploaded attachments, and videos that already have a prepared file, are skipped
        // with no broadcast and no database update.
        if (imageMetaData.online) {
            this.processAttachmentAt(position + 1);
            return;
        }
        if (imageMetaData.filePathPrepared != null && imageMetaData.isVideo()) {
            this.processAttachmentAt(position + 1);
            return;
        }
        // A prepared photo is kept as is, with a success completion, when both sides read by a
        // bounds-only decode are under 3600 px. For example, 3000x2000 is kept, while 4000x3000 is
        // prepared again from its URI.
        if (imageMetaData.filePathPrepared != null && imageMetaData.isPhoto()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageMetaData.filePathPrepared, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            if (imageWidth < 3600 && imageHeight < 3600) {
                completeAttachment(position, true);
                return;
            }
        }

        // An attachment matching none of the four kinds calls no handler, so no later position is
        // reached for this intent.
        if (imageMetaData.isPhoto()) {
            this.processPhotoAttachment(position);
        } else if (imageMetaData.isVideo()) {
            this.processVideoAttachment(position);
        } else if (imageMetaData.isGpx()) {
            this.processGpxAttachment(position);
        } else if (imageMetaData.isPdf()) {
            this.processPdfAttachment(position);
        }
    }

    /**
     * Process the attachment at index position is complete. Process next attachment in queue.
     */
    private void completeAttachment(int position, Boolean success) {
        // Passes no message, so a failure is broadcast without error text.
        this.completeAttachmentResult(position, success, null);
    }

    /**
     * Attachment processing is complete.
     */
    private void completeAttachmentResult(int position, Boolean success, String message) {
        int imageId = (int) this.imageIndexes.get(position);
        // On success the images are written to the database only for offline footprints, which
        // keeps their prepared paths. Then preparing is cleared and the attachment is broadcast.
        if (success) {
            if (footprint.offline) {
                // save progress
                this.updateFootprintImages(this.footprint);
            }
            footprint.images.get(imageId).preparing = false;

            broadcastAttachment(footprint.images.get(imageId));
        } else {
            // A failure leaves preparing set to true and broadcasts the message, if any, as an
            // error extra.
            footprint.images.get(imageId).preparing = true;
            broadcastAttachmentState(footprint.images.get(imageId), message);
        }

        // Continues the chain recursively; the call stack grows by a few frames per attachment
        // until the end of the list.
        this.processAttachmentAt(position + 1);
    }

    /**
     * Process a gpx attachment and store the data in the local storage.
     */
    private void processGpxAttachment(int position) {
        int imageId = (int) this.imageIndexes.get(position);
        ImageMetaData imageMetaData = this.footprint.images.get(imageId);

        String userDirectory = this.getUserAttachmentDir(this.userInfo);
        // The output name carries the current time in milliseconds, e.g. gpx-<millis>.gpx in the
        // user directory.
        String finalOut = userDirectory + "gpx" + "-" + Calendar.getInstance().getTimeInMillis() + ".gpx";

        try {
            Document doc;
            // The whole GPX file is parsed into a DOM; try-with-resources closes the input stream
            // right after parsing.
            try (InputStream gpxStream = getContentResolver().openInputStream(imageMetaData.uri)) {
                doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(gpxStream);
            }

            // Remove the extensions elements from the gpx document
            NodeList extensions = doc.getElementsByTagName("extensions");
            // Each element returned by the tag lookup is detached from its parent. A
            // NullPointerException from a node without a parent is ignored for that node.
            for (int i = 0; i < extensions.getLength(); i++) {
                Node item = extensions.item(i);
                try {
                    item.getParentNode().removeChild(item);
                } catch (NullPointerException ignored) {
                    // the node may no longer have a parent
                }
            }

            // Configured for plain, unindented XML without the transformer's own declaration.
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-16");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.setOutputProperty(OutputKeys.INDENT, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");

            DOMSource source = new DOMSource(doc);

            File file = new File(finalOut);
            final String xmlDeclaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            // The transformer writes characters into an OutputStreamWriter set to UTF-8, so the
            // file's bytes are UTF-8. The declaration written first names UTF-8 to match.
            try (final Writer output = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                output.write(xmlDeclaration);
                StreamResult result = new StreamResult(output);
                transformer.transform(source, result);
            }

            // check if a file has been processed
            File dstFile = new File(finalOut);
            // Success requires a regular file at the output path. The persisted read grant on the
            // source URI is then released, and a failure to release does not change the result.
            if (dstFile.exists() && !dstFile.isDirectory()) {
                imageMetaData.filePathPrepared = finalOut;
                try {
                    getContentResolver().releasePersistableUriPermission(imageMetaData.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignored) {
                }
                this.completeAttachment(position, true);
                return;
            }
        } catch (NullPointerException | IOException ignored) {
        } catch (Exception exception) {
            // NullPointerException and IOException fail silently. Other exceptions, such as parse
            // or transform errors, are reported to Crashlytics. Both cases end in the failed
            // completion below.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        this.completeAttachment(position, false);
    }

    /**
     * Process the pdf attachment and copy pdf file to attachment directory.
     */

    private void processPdfAttachment(int position) {
        // prepare attachment
        int imageId = (int) this.imageIndexes.get(position);
        ImageMetaData imageMetaData = this.footprint.images.get(imageId);
        String userDirectory = this.getUserAttachmentDir(this.userInfo);
        // The output name is pdf-<millis>.pdf in the user directory.
        String finalOut = userDirectory + "pdf" + "-" + Calendar.getInstance().getTimeInMillis() + ".pdf";

        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            File dstFile = new File(finalOut);
            // Copies the URI's bytes in 4096-byte chunks. flush pushes the buffered bytes into the
            // file before it is checked and opened again below.
            InputStream inputStream = getContentResolver().openInputStream(imageMetaData.uri);
            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            inputStream.close();
            // check if a file has been processed
            File dstFileChecked = new File(finalOut);
            if (dstFileChecked.exists() && !dstFileChecked.isDirectory()) {
                // Opening a PdfRenderer on the copy fails for data that is not a readable PDF. The
                // exception skips the success path, and the attachment completes as failed.
                try (ParcelFileDescriptor descriptor  = ParcelFileDescriptor.open(dstFileChecked, ParcelFileDescriptor.MODE_READ_ONLY);
                     PdfRenderer renderer = new PdfRenderer(descriptor)) {
                    // opening a renderer validates the pdf
                }
                imageMetaData.filePathPrepared = finalOut;
                try {
                    getContentResolver().releasePersistableUriPermission(imageMetaData.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignored) {
                }
                this.completeAttachment(position, true);
                return;
            }
        } catch (NullPointerException | IOException ignored) {
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            // These streams are closed only after the success path's completeAttachment returns.
            // That call comes back only once the rest of the chain has run.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // if an error occurs, the attachment is marked as not prepared
        this.completeAttachment(position, false);
    }


    /**
     * Process the photo attachment, scale it down if necessary and store it as JPEG in the attachment directory.
     */

    private void processPhotoAttachment(int position) {
        // prepare attachment
        int imageId = (int) this.imageIndexes.get(position);
        ImageMetaData imageMetaData = this.footprint.images.get(imageId);
        String userDirectory = this.getUserAttachmentDir(this.userInfo);
        // The output name is photo-<millis>.jpg in the user directory.
        String finalOut = userDirectory + "photo" + "-" + Calendar.getInstance().getTimeInMillis() + ".jpg";

        OutputStream out = null;
        ExifInterface sourceExif = null;
        try {
            // determine image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions. Every later read opens a fresh stream
            // from the URI.
            options.inJustDecodeBounds = true;
            Bitmap bitmap;
            try (InputStream inputStream = this.getContentResolver().openInputStream(imageMetaData.uri)) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            }
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            // EXIF tags are read from their own stream so they can be copied onto the re-encoded
            // file; if reading fails, sourceExif stays null.
            try (InputStream exifStream = this.getContentResolver().openInputStream(imageMetaData.uri)) {
                sourceExif = new ExifInterface(exifStream);
            } catch (Exception ignored) {
            }

            // read image (Uri)
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageMetaData.uri);

            Bitmap preparedBitmap;
            try {
                // Glide runs with memory and disk caching off, so each photo is decoded fresh.
                // submit().get() blocks this worker thread until the bitmap is ready.
                RequestBuilder<Bitmap> requestBuilder = Glide
                        .with(this)
                        .asBitmap()
                        .load(bitmap)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                // Only when a side exceeds 3500 px is the image fitted into a 3500x3500 box,
                // keeping its aspect ratio; 4000x3000 becomes 3500x2625. Smaller images keep their
                // size.
                if (imageWidth > 3500 || imageHeight > 3500) {
                    requestBuilder = requestBuilder
                            .fitCenter()
                            .override(3500, 3500);
                }
                preparedBitmap = requestBuilder.submit().get();
            } catch (Exception ex) {
                // If Glide fails, the photo is decoded again from the URI at full size, without
                // downscaling.
                preparedBitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(imageMetaData.uri), null, new BitmapFactory.Options());
            }

            out = new BufferedOutputStream(new FileOutputStream(finalOut, false));
            // Re-encodes as JPEG at quality 75, whatever the source format.
            preparedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);

            // necessary to free up memory
            preparedBitmap.recycle();

            File file = new File(finalOut);
            if (file.exists() && !file.isDirectory()) {
                // copy EXIF data to resized photo
                try {
                    // Copies the source's EXIF tags onto the written JPEG through FileUtils. A
                    // failure is reported but does not fail the attachment.
                    ExifInterface prepared = new ExifInterface(finalOut);
                    FileUtils.INSTANCE.copyExif(sourceExif, prepared);
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

                imageMetaData.filePathPrepared = finalOut;
                try {
                    getContentResolver().releasePersistableUriPermission(imageMetaData.uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception ignored) {
                }
                this.completeAttachment(position, true);
                return;
            }
        } catch (NullPointerException | FileNotFoundException ignored) {
        } catch (Exception exception) {
            // NullPointerException and FileNotFoundException, e.g. an unreadable URI, fail
            // silently. Other exceptions are reported first. Both cases end in the failed
            // completion below.
            FirebaseCrashlytics.getInstance().recordException(exception);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }

        // if an error occurs while processing, the attachment is marked as not prepared
        this.completeAttachment(position, false);
    }

    /**
     * Process the video attachment.
     */

    private void processVideoAttachment(int position) {

        int imageId = (int) this.imageIndexes.get(position);
        ImageMetaData imageMetaData = this.footprint.images.get(imageId);
        String userDirectory = this.getUserAttachmentDir(this.userInfo);
        // The output name is video-<millis>.mp4 in the user directory.
        String finalOut = userDirectory + "video" + "-" + Calendar.getInstance().getTimeInMillis() + ".mp4";

        // counter used to give each temporary video copy a unique name
        ++videoCount;

        // transcodeVideo completes the attachment itself, either directly or through
        // fallbackToOriginal.
        this.transcodeVideo(position, imageMetaData, finalOut);
    }

    /**
     * Use the FFMPEG library to transcode the video and to prepare for upload.
     */
    private void transcodeVideo(int position, ImageMetaData imageMetaData, String finalOut) {
        // prepare the file for transcoding
        File mediaSrcFile;
        // Set when mediaSrcFile is a cache copy, which onFfmpegComplete then deletes.
        boolean tempFile = false;

        long startTime = Calendar.getInstance().getTimeInMillis();
        try {
            // FFmpegKit's SAF parameter is tried as a file path first. If no file exists there,
            // the content is copied into the cache directory instead.
            String mediaSrcPath = FFmpegKitConfig.getSafParameterForRead(this.getApplicationContext(), imageMetaData.uri);
            mediaSrcFile = new File(mediaSrcPath);
            if (!mediaSrcFile.exists()) {
                // as fallback we create a temporary copy of the video file
                try {
                    // The copy's name includes videoCount, and deleteOnExit adds a second cleanup
                    // hook besides the explicit delete after FFmpeg. Any exception while copying
                    // is ignored; the existence check below decides.
                    mediaSrcFile = new File(this.getCacheDir(), "tmpVideoForFFMPEG" + AttachmentProcessingService.videoCount + ".mp4");
                    mediaSrcFile.deleteOnExit();
                    InputStream inputStream = this.getContentResolver().openInputStream(imageMetaData.uri);
                    if (inputStream != null) {
                        try (OutputStream out = new FileOutputStream(mediaSrcFile)) {
                            byte[] b = new byte[4096];
                            int n;
                            while ((n = inputStream.read(b)) != -1) {
                                out.write(b, 0, n);
                            }
                            out.flush();
                        }
                        inputStream.close();
                    }
                } catch (Exception ignored) {
                }

                // Without a source file, this throw reaches the catch at the end, which reports it
                // and falls back to copying the original.
                if (!mediaSrcFile.exists()) {
                    throw new Exception("FFMPEG file does not exist");
                }

                tempFile = true;
            }

            // A video stream overwrites these values. rotation stays -1 when no rotation entry is
            // found.
            long bitrate = 99999999; // bits / second
            double framerate = 9999; // frames / second
            long width = 9999;
            long height = 9999;
            long rotation = -1;

            boolean isHdr = false;
            // Both streams are copied unchanged unless the probe gives a reason to re-encode them.
            boolean copyVideo = true;
            boolean copyAudio = true;

            // extract relevant information from video
            MediaInformationSession jsonSession = FFprobeKit.getMediaInformation(mediaSrcFile.getAbsolutePath());
            MediaInformation mi = jsonSession.getMediaInformation();
            JSONArray streams = mi.getAllProperties().getJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                if (stream.has("codec_type")) {
                    String streamType = stream.getString("codec_type");
                    if (TextUtils.equals(streamType, "video")) {
                        bitrate = stream.getLong("bit_rate");
                        String avgFrameRate = stream.getString("avg_frame_rate");
                        // avg_frame_rate is split as a fraction, so "30000/1001" gives about 29.97
                        // fps and "30/1" gives 30. A value without a slash is parsed directly.
                        if (avgFrameRate.contains("/")) {
                            String[] parts = avgFrameRate.split("/");
                            if (parts.length == 2) {
                                double rate1 =  Double.parseDouble(parts[0]);
                                double rate2 =  Double.parseDouble(parts[1]);
                                framerate = rate1 / rate2;
                            }
                        } else {
                            framerate = Double.parseDouble(avgFrameRate);
                        }
                        width = stream.getLong("width");
                        height = stream.getLong("height");
                        try {
                            // Rotation is taken from sidedata.displaymatrix.rotation when present.
                            // Otherwise it comes from the first side_data_list entry that has a
                            // rotation key.
                            rotation  = stream.getJSONObject("sidedata").getJSONObject("displaymatrix").getLong("rotation");
                        } catch (JSONException ignored) {
                        }
                        if (rotation == -1) {
                            try {
                                JSONArray side_data_list = stream.getJSONArray("side_data_list");
                                for (int j = 0; j < side_data_list.length(); j++) {
                                    JSONObject side_data = side_data_list.getJSONObject(j);
                                    if (side_data.has("rotation")) {
                                        rotation  = side_data.getLong("rotation");
                                        break;
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        // decide if you need to transcode the file in order to process
                        String codec = stream.getString("codec_name");
                        // Video is copied only if it is h264 with at most 4062500 bit/s, at most
                        // 30 fps and both sides at most 1280 px. For example, h264 1280x720 at
                        // 3000000 bit/s and 29.97 fps is copied, while 1920x1080 is re-encoded
                        // because its width exceeds 1280.
                        if (!TextUtils.equals(codec, "h264") || bitrate > 4062500 || framerate > 30 || width > 1280 || height > 1280) {
                            copyVideo = false;
                        }

                        // HDR videos need to be tone mapped
                        String primaries = stream.has("color_primaries") ? stream.getString("color_primaries") : null;
                        String transfer = stream.has("transfer_characteristic") ? stream.getString("transfer_characteristic") : null;
                        // BT.2020 primaries with a smpte2084 or arib-std-b67 transfer mark the
                        // video as HDR, which forces re-encoding with tone mapping.
                        if ("bt2020".equals(primaries) && ("smpte2084".equals(transfer) || "arib-std-b67".equals(transfer))) {
                            isHdr = true;
                            copyVideo = false;
                        }
                    } else if (TextUtils.equals(streamType, "audio")) {
                        String codec = stream.getString("codec_name");
                        long bitRate = stream.getLong("bit_rate");
                        // Audio is copied only as AAC at no more than 127680 bit/s; any other
                        // audio stream is re-encoded.
                        if (!TextUtils.equals(codec, "aac") || bitRate > 127680.0) {
                            copyAudio = false;
                        }
                    }
                }
            }

            String ffmpegCommand = "-hwaccel auto -i " + mediaSrcFile.getAbsolutePath();

            if (copyVideo) {
                // copy video
                ffmpegCommand += " -c:v copy";
            } else {
                // transcode video
                if (isHdr) {
                    // The HDR filter chain converts to linear light, tone maps with the hable
                    // curve, then converts to BT.709 limited range in yuv420p before the encoder
                    // options.
                    ffmpegCommand += " -vf zscale=t=linear:npl=100,format=gbrpf32le,zscale=p=bt709,tonemap=tonemap=hable:desat=0,zscale=t=bt709:m=bt709:r=tv,format=yuv420p";
                }

                // H.264 with the 'baseline' profile and level 3.1
                ffmpegCommand += " -c:v libx264 -profile:v baseline -level 31 -keyint_min 30 -g 60 -preset veryfast -pix_fmt yuv420p -sws_flags lanczos+accurate_rnd -movflags +faststart";
                // CRF 28 is added only above 3250000 bit/s; lower bitrates use the encoder's
                // default quality setting.
                if (bitrate > 3250000) {
                    // CRF compression
                    ffmpegCommand += " -crf 28";
                }

                // limit the framerate to 30 fps
                if (framerate > 30) {
                    // The expression evaluates to 30.0, so the option reads fps=fps=30.0.
                    ffmpegCommand += " -filter:v fps=fps=" + Math.round((double) 30 * 100) / 100.0;
                }

                // scale the longer side down to 1280 px, keeping the other side even
                if (width > 1280 || height > 1280) {
                    // A rotation of 90 or -90 swaps the sides, so scaling follows the displayed
                    // orientation. Unrotated 1920x1080 gives -s:v 1280x720; rotated by 90 it gives
                    // wRatio 1080, hRatio 1920 and -s:v 720x1280. An odd computed side is raised
                    // by one, so 719 becomes 720, keeping dimensions even for yuv420p.
                    double wRatio = width;
                    double hRatio = height;
                    if (rotation == 90 || rotation == -90) {
                        wRatio = height;
                        hRatio = width;
                    }
                    if (wRatio > hRatio) {
                        long wFinal = Math.round(1280 * ((double) hRatio / (double) wRatio));
                        if (wFinal % 2 == 1) {
                            wFinal++;
                        }
                        ffmpegCommand += " -s:v " + 1280 + "x" + wFinal;
                    } else {
                        long hFinal = Math.round(1280 * ((double) wRatio / (double) hRatio));
                        if (hFinal % 2 == 1) {
                            hFinal++;
                        }
                        ffmpegCommand += " -s:v " + hFinal + "x" + 1280;
                    }
                }
            }

            if (copyAudio) {
                ffmpegCommand += " -c:a copy";
            } else {
                // transcode audio
                ffmpegCommand += " -c:a aac -b:a 96k";
            }

            // -y lets FFmpeg overwrite an existing file at finalOut.
            ffmpegCommand += " -y " + finalOut;

            final String finalArgs = ffmpegCommand;
            final boolean finalTempFile = tempFile;
            final File finalMediaSrcFile = mediaSrcFile;
            // run on the intent's worker thread, so the next intent cannot replace the footprint and
            // image indexes before the transcoded video is completed
            FFmpegKitConfig.enableLogCallback(log -> onFfmpegLog(log));
            // Both callbacks are set in FFmpegKit's global configuration before each run.
            FFmpegKitConfig.enableStatisticsCallback(statistics -> onFfmpegStatistics(statistics));
            // FFmpegKit.execute runs synchronously and returns the finished session, so
            // onFfmpegComplete sees its final state and return code.
            FFmpegSession session = FFmpegKit.execute(ffmpegCommand);
            this.onFfmpegComplete(
                    finalTempFile,
                    finalMediaSrcFile,
                    finalOut,
                    startTime,
                    imageMetaData,
                    position,
                    finalArgs,
                    session
            );

            // Returning here skips the fallback below, because onFfmpegComplete has already
            // completed the attachment.
            return;
        } catch (Exception ex) {
            // Any exception while preparing the source, probing or building the command is
            // reported under the "FFMPEG" key, and the unchanged original is used instead.
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("position", "FFMPEG");
            crashlytics.recordException(ex);
        }

        // fallback to the original file
        this.fallbackToOriginal(position, imageMetaData, finalOut);
    }

    /**
     * The transcode counts as failed when the return code is not success, or when the output is
     * missing, a directory or empty. Success stores the output path. Failure reports the state,
     * return code, command and fail trace, deletes the partial output, and copies the original to
     * the same path.
     */
    private void onFfmpegComplete(
            boolean tempFile,
            File mediaSrcFile,
            String finalOut,
            long startTime,
            ImageMetaData imageMetaData,
            int position,
            String invokedCommand,
            FFmpegSession session
    ) {
        // delete temporary files of the video processing
        if (tempFile) {
            // Only a cache copy made by transcodeVideo is deleted; a source that FFmpeg read in
            // place is left untouched.
            mediaSrcFile.delete();
        }

        SessionState currentState = session.getState();
        ReturnCode returnCode = session.getReturnCode();

        File dstFile = new File(finalOut);
        boolean hasError = false;
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            hasError = true;
        } else if (!dstFile.exists() || dstFile.isDirectory()) {
            hasError = true;
        } else if (dstFile.length() <= 0) {
            hasError = true;
        }

        if (!hasError) {
            imageMetaData.filePathPrepared = finalOut;
            this.completeAttachment(position, true);
        } else {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("position", "FFMPEG onComplete");
            crashlytics.setCustomKey("command", invokedCommand);
            crashlytics.recordException(new Exception(
                String.format("FFmpeg process exited with state %s and rc %s.%s", currentState, returnCode, session.getFailStackTrace())
            ));

            // delete corrupted file
            if (dstFile.exists()) {
                dstFile.delete();
            }
            fallbackToOriginal(position, imageMetaData, finalOut);
        }
    }

    /**
     * Each log line overwrites the same Crashlytics key, so a report holds only the most recent
     * FFmpeg message.
     */
    private static void onFfmpegLog(Log log) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("FFMPEG last log", log.toString());
    }

    private static void onFfmpegStatistics(Statistics statistics) {
        // statistics are not evaluated
    }
}
