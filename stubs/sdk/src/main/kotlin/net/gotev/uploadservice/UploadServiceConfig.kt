// Stand-in for gotev android-upload-service 4.x (net.gotev:uploadservice), not the real library.
package net.gotev.uploadservice

import android.app.Application
import android.content.Context
import net.gotev.uploadservice.data.RetryPolicyConfig
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.network.HttpStack
import net.gotev.uploadservice.network.hurl.HurlStack
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Settings of the uploads: HTTP stack, retry policy, thread pool and notification defaults. */
object UploadServiceConfig {
    const val defaultUserAgent = "AndroidUploadService/4.9.2"

    /** Keeps the package name and default notification channel (no service is started). */
    @JvmStatic
    fun initialize(context: Application, defaultNotificationChannel: String, debug: Boolean) {
        namespace = context.packageName
        this.defaultNotificationChannel = defaultNotificationChannel
    }

    @JvmStatic
    var namespace: String? = null
        private set

    @JvmStatic
    var defaultNotificationChannel: String? = null
        private set

    @JvmStatic
    var threadPool: AbstractExecutorService = ThreadPoolExecutor(
        Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors(),
        5L, TimeUnit.SECONDS, LinkedBlockingQueue(),
    )

    @JvmStatic
    var httpStack: HttpStack = HurlStack()

    @JvmStatic
    var retryPolicy = RetryPolicyConfig(initialWaitTimeSeconds = 1, maxWaitTimeSeconds = 100, multiplier = 2, defaultMaxRetries = 3)

    @JvmStatic
    var bufferSizeBytes = 4096

    @JvmStatic
    var uploadProgressNotificationIntervalMillis: Long = 1000 / 3

    @JvmStatic
    var idleTimeoutSeconds = 10

    @JvmStatic
    var isForegroundService = true

    /** Notification settings used when a request sets none (notifications are not shown here). */
    @JvmStatic
    var notificationConfigFactory: (context: Context, uploadId: String) -> UploadNotificationConfig = { _, _ ->
        val status = UploadNotificationStatusConfig(title = "Upload", message = "")
        UploadNotificationConfig(defaultNotificationChannel ?: "", true, status, status, status, status)
    }
}
