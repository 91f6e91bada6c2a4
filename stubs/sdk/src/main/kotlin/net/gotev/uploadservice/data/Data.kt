// Stand-in for gotev android-upload-service 4.x (net.gotev:uploadservice), not the real library.
package net.gotev.uploadservice.data

import android.app.PendingIntent
import android.graphics.Bitmap
import java.util.ArrayList
import java.util.LinkedHashMap

/** Waits between retries: initial, times multiplier each time, at most max; and the default retry count. */
data class RetryPolicyConfig(
    val initialWaitTimeSeconds: Int,
    val maxWaitTimeSeconds: Int,
    val multiplier: Int,
    val defaultMaxRetries: Int,
)

/** A file of an upload. */
data class UploadFile @JvmOverloads constructor(
    val path: String,
    val properties: LinkedHashMap<String, String> = LinkedHashMap(),
) {
    var successfullyUploaded: Boolean = false
}

/** State of an upload. */
data class UploadInfo @JvmOverloads constructor(
    val uploadId: String,
    val startTime: Long = 0,
    val uploadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val numberOfRetries: Int = 0,
    val files: ArrayList<UploadFile> = ArrayList(),
) {
    val progressPercent: Int get() = if (totalBytes == 0L) 0 else (uploadedBytes * 100 / totalBytes).toInt()
    val successfullyUploadedFiles: Int get() = files.count { it.successfullyUploaded }
}

data class UploadNotificationAction(val icon: Int, val title: CharSequence, val intent: PendingIntent)

data class UploadNotificationStatusConfig @JvmOverloads constructor(
    val title: String,
    val message: String,
    val iconResourceID: Int = android.R.drawable.ic_menu_upload,
    val iconColorResourceID: Int = 0,
    val largeIcon: Bitmap? = null,
    val clickIntent: PendingIntent? = null,
    val actions: ArrayList<UploadNotificationAction> = ArrayList(3),
    val clearOnAction: Boolean = false,
    val autoClear: Boolean = false,
    val onDismissed: PendingIntent? = null,
)

data class UploadNotificationConfig(
    val notificationChannelId: String,
    val isRingToneEnabled: Boolean,
    val progress: UploadNotificationStatusConfig,
    val success: UploadNotificationStatusConfig,
    val error: UploadNotificationStatusConfig,
    val cancelled: UploadNotificationStatusConfig,
)
