// Stand-in for gotev android-upload-service 4.x (net.gotev:uploadservice), not the real library.
package net.gotev.uploadservice.observer.request

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.network.ServerResponse
import java.util.concurrent.CopyOnWriteArrayList

/** Receives the events of uploads. */
interface RequestObserverDelegate {
    fun onProgress(context: Context, uploadInfo: UploadInfo)
    fun onSuccess(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse)
    fun onError(context: Context, uploadInfo: UploadInfo, exception: Throwable)
    fun onCompleted(context: Context, uploadInfo: UploadInfo)
    fun onCompletedWhileNotObserving()
}

/** Passes the events of every upload to [delegate] on the main thread while registered (from construction on, as the library's is). */
open class GlobalRequestObserver @JvmOverloads constructor(
    private val application: Application,
    private val delegate: RequestObserverDelegate,
    private val shouldAcceptEventsFrom: (UploadInfo) -> Boolean = { true },
) {
    init {
        register()
    }

    fun register() {
        if (!observers.contains(this)) observers.add(this)
    }

    fun unregister() {
        observers.remove(this)
    }

    internal companion object {
        private val observers = CopyOnWriteArrayList<GlobalRequestObserver>()
        private val main = Handler(Looper.getMainLooper())

        /** Sends an event to every registered observer that accepts the upload. */
        fun dispatch(info: UploadInfo, event: (RequestObserverDelegate, Context) -> Unit) {
            main.post {
                observers.filter { it.shouldAcceptEventsFrom(info) }.forEach { event(it.delegate, it.application) }
            }
        }
    }
}
