/*
 * Base for a gallery page controller: binding a page shows it, and unbinding hides the retry
 * button and progress bar. The progress bar appears only after a 500 ms delay, and hiding it also
 * drops that pending post, so a fast load never flashes the spinner.
 */
package app.gallery.media

import android.os.Handler
import android.os.Looper
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class GalleryItemController(galleryItemData: GalleryItemData) : PlaybackController {
    private val mainHandler = Handler(Looper.getMainLooper())

    protected abstract val galleryItemData: GalleryItemData

    /** Loads and shows the item; bind() runs it when the page becomes current. */
    open fun show() {}

    override fun bind() = show()

    override fun unbind() = resetViews()

    override fun resetViews() {
        hideOverlay()
        hideProgressAndCancelPending()
    }

    fun hideProgressAndCancelPending() {
        // Null removes every post on this controller's own handler.
        mainHandler.removeCallbacksAndMessages(null)
        galleryItemData.binding.progressBar.visibility = View.GONE
    }

    fun hideOverlay() {
        galleryItemData.binding.retryButton.visibility = View.GONE
    }

    fun onLoadFailed() {
        // Runs on the main dispatcher so load failures can be reported from any thread.
        CoroutineScope(Dispatchers.Main).launch {
            // Notify about loading error
            galleryItemData.galleryItemFragmentCallbacks.onLoadFailed()
            galleryItemData.binding.retryButton.visibility = View.VISIBLE
            hideProgressAndCancelPending()
        }
    }

    fun postShowProgress() {
        mainHandler.postDelayed({
            galleryItemData.binding.progressBar.visibility = View.VISIBLE
        }, 500)
    }
}
