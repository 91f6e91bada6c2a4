package app.gallery.media

/**
 * One item controller of a gallery page (photo, video, GPX or PDF): bound when its page becomes
 * current, unbound when the page stops.
 */
interface PlaybackController {
    fun bind()

    fun unbind()

    /** Hides the retry overlay and the progress bar. */
    fun resetViews()
}
