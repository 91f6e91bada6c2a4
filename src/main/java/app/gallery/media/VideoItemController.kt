/*
 * Drives video playback for one gallery page. bind wires taps, double taps and the transport
 * buttons, then builds an ExoPlayer whose media comes either from a network URL through a disk
 * cache or from a local file. Player callbacks size and reveal the video view when ready, pause
 * and rewind at the end, and toggle a progress indicator while buffering. Play, pause and seek
 * state is written to the pager view model under attachmentIndex and read back through
 * getAttachmentState() to decide what to show. While playing, a runnable repeating every 100 ms
 * keeps notifying the fragment of the player.
 */
package app.gallery.media

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.LoadControl
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.VideoCache
import com.zenvalio.core.util.setVisible
import com.google.firebase.crashlytics.FirebaseCrashlytics
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.CacheDataSink
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import java.io.File
import kotlin.math.max
import kotlin.math.roundToInt

class VideoItemController(private val itemData: GalleryItemData) : GalleryItemController(itemData) {
    override val galleryItemData: GalleryItemData
        get() = itemData

    /**
     * Null until bind reaches preparePlayer, and null again after releasePlayer or clearPlayer.
     * seekBySeconds asserts it with !!, so it needs a player to exist.
     */
    var player: ExoPlayer? = null
        private set
    /**
     * Runs seekRepeater on the main thread. It is created once and kept across rebuilt players.
     */
    private val repeatHandler: Handler = Handler(Looper.getMainLooper())
    private var seekRepeater: Runnable? = null
    /**
     * Created on the first double-tap seek. It holds the 750 ms callbacks that hide the seek
     * overlays.
     */
    private var hideHandler: Handler? = null

    /**
     * In milliseconds: 1500 minimum buffer, 3000 maximum, 1500 buffered before playback starts and
     * 750 before it resumes after a rebuffer. Every player built by preparePlayer uses it.
     */
    private val loadControl: LoadControl = DefaultLoadControl.Builder()
        .setBufferDurationsMs(1500, 3000, 1500, 750)
        .build()

    /**
     * Read through on every access, so metadata replaced in galleryItemData is picked up.
     */
    private val itemMetaData: ImageMetaData?
        get() = galleryItemData.assetMetaData

    /**
     * Does nothing without a player or while the item is not attached. The view model is marked
     * not playing before pause() runs.
     */
    fun pausePlayback() {
        if (player == null || !galleryItemData.getAttachmentState().attachmentDisplayed) return
        // Cancel any pending hiding of the seek buttons
        hideHandler?.removeCallbacksAndMessages(null)
        // The pending hide callbacks were just removed, and they are what would reset
        // videoIsSeeking. So it is cleared here, or updatePlayState would keep skipping the
        // buttons.
        galleryItemData.galleryItemCallbacks.pagerViewModel().setState(
            galleryItemData.attachmentIndex,
            videoIsSeeking = false,
            videoIsPlaying = false
        )
        player!!.pause()
    }

    /**
     * Target is currentPosition plus seconds * 1000, floored at 0 and capped at duration. With currentPosition = 5000 and -10
     * s the target is 0. A target equal to duration seeks to 0 instead.
     */
    private fun seekBySeconds(seconds: Int) {
        // With duration 60000, currentPosition 55000 and +10 s, the sum 65000 is capped to 60000.
        // That equals the duration, so the seek below goes to 0.
        val seekTo = (player!!.duration).coerceAtMost(max(0L, player!!.currentPosition + seconds.toLong() * 1000)).toInt()
        player!!.seekTo(
            if (seekTo.toLong() == (player!!.duration)) {
                0
            } else {
                seekTo.toLong()
            }
        )
    }

    /**
     * Does nothing without a player or while detached. When playerError is non-null the player is rebuilt
     * first, then play() runs and the page is marked playing.
     */
    fun startPlayback() {
        if (player == null || !galleryItemData.getAttachmentState().attachmentDisplayed) return
        // preparePlayer builds a fresh player with playWhenReady false. play() below then starts
        // it.
        if (player!!.playerError != null) {
            preparePlayer()
        }
        player!!.play()
        galleryItemData.galleryItemCallbacks.pagerViewModel().setState(
            galleryItemData.attachmentIndex,
            videoIsPlaying = true
        )
    }

    /**
     * keepScreenOn follows isPlaying. Buttons follow useController, or !isPlaying when it is null.
     * seekRepeater must be assigned before this runs with isPlaying true, or the !! on it throws.
     */
    private fun updatePlayState(useController: Boolean? = null) {
        if (player == null) return
        galleryItemData.binding.videoView.keepScreenOn = player!!.isPlaying
        // While a double-tap seek overlay is shown, the buttons and the repeater are left alone.
        // The 750 ms hide callback calls this again with useController false.
        if (!galleryItemData.getAttachmentState().videoIsSeeking) {
            var showTransportButtons = useController
            if (showTransportButtons == null) {
                showTransportButtons = !player!!.isPlaying
            }
            setTransportButtonsVisible(showTransportButtons)
            if (player!!.isPlaying) {
                // Restarts the loop that seekRepeater itself stops once isPlaying turns false.
                repeatHandler.postDelayed(seekRepeater!!, 100)
            }

            galleryItemData.galleryItemFragmentCallbacks.onPlayerVisibilityChanged(player, true)
        }
    }

    private val playerListener: Player.Listener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            val errorMessage = "Exoplayer Error: " + error.errorCode + ", " + error.errorCodeName + ", " + error.message
            onLoadFailed()
            // Error codes 2000 and 2001 are not reported
            if (error.errorCode != 2000 && error.errorCode != 2001) {
                FirebaseCrashlytics.getInstance().recordException(error)
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // Ready
                3 -> {
                    // Layout sizing and the displayed callback run only while attachmentDisplayed
                    // is false. Later ready states, after seeks or rebuffering, skip them.
                    // updateVideoLayout reads the player's videoSize here.
                    if (!galleryItemData.getAttachmentState().attachmentDisplayed) {
                        updateVideoLayout()
                        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isDisplayed = true)
                    }
                    galleryItemData.binding.videoView.visibility = View.VISIBLE
                    galleryItemData.galleryItemFragmentCallbacks.onPlayerVisibilityChanged(player, true)
                    galleryItemData.galleryItemFragmentCallbacks.onPlayerVisibilityChanged(player, true)
                }
                // Ended
                4 -> {
                    // Pausing and rewinding at the end means a later tap or the play button starts
                    // again from the beginning.
                    pausePlayback()
                    player?.seekTo(0)
                }
                // Idle
                1 -> galleryItemData.galleryItemFragmentCallbacks.onPlayerVisibilityChanged(player, true)
            }
            // The progress indicator shows only while buffering with playWhenReady true. Every other state
            // hides it and cancels any pending show.
            if (galleryItemData.getAttachmentState().attachmentDisplayed) {
                // Buffering
                if (playbackState == 2 && player!!.playWhenReady) {
                    postShowProgress()
                } else {
                    hideProgressAndCancelPending()
                }
            }
        }

        override fun onIsPlayingChanged(value: Boolean) {
            // Every play or pause transition refreshes keepScreenOn, the buttons and the repeater.
            updatePlayState()
        }
    }


    /**
     * Builds a new player, releasing any old one first. It is called by bind with autoPlay and by
     * startPlayback after an error.
     */
    private fun preparePlayer(playWhenReady: Boolean = false) {
        if (player != null) {
            player!!.release()
        }
        if (player != null) {
            player!!.removeListener(playerListener)
        }
        player = null

        // LoadControl that controls when the MediaSource buffers more media, and how much media is buffered.
        // LoadControl is injected when the player is created.
        player = ExoPlayer.Builder(galleryItemData.context)
            .setLoadControl(loadControl).build()

        // Cache configuration
        val videoCache = VideoCache.getInstance(galleryItemData.context)!!
        val cache = videoCache.cache
        val cacheDataSourceFactory = CacheDataSink.Factory()
            .setCache(cache)
            .setFragmentSize((10 * 1024 * 1024).toLong())

        // http and https URLs go through DefaultHttpDataSource, other schemes through
        // DefaultDataSource's own handling. Cached data is read back from files.
        val upstreamFactory = DefaultDataSource.Factory(galleryItemData.context, DefaultHttpDataSource.Factory())
        val cacheReadFactory = FileDataSource.Factory()

        val mediaSource: ProgressiveMediaSource
        // Online items stream sizes.extraLarge.url through the cache. Local items play
        // filePathPrepared with no cache. bind returns early when the field needed here is null.
        if (itemMetaData!!.online) {
            val cachingFactory = CacheDataSource.Factory()
                .setCache(cache)
                .setCacheWriteDataSinkFactory(cacheDataSourceFactory)
                .setFlags(3)
                .setUpstreamDataSourceFactory(upstreamFactory)
                .setCacheReadDataSourceFactory(cacheReadFactory)
            mediaSource = ProgressiveMediaSource.Factory(cachingFactory).createMediaSource(MediaItem.fromUri(itemMetaData!!.sizes.extraLarge.url))
        } else {
            val uri = Uri.fromFile(File(itemMetaData!!.filePathPrepared))
            val localFactory = DefaultDataSource.Factory(galleryItemData.context)
            mediaSource = ProgressiveMediaSource.Factory(localFactory).createMediaSource(MediaItem.fromUri(uri))
        }

        player!!.setMediaSource(
            mediaSource,
            0L
        )

        galleryItemData.binding.videoView.requestFocus()
        player!!.setVideoSurfaceView(galleryItemData.binding.videoView)
        player!!.repeatMode = 0
        // While playWhenReady is false, isPlaying stays false. The direct updatePlayState call
        // below then shows the buttons without reaching seekRepeater!!, which bind assigns only
        // after this returns.
        player!!.playWhenReady = playWhenReady
        player!!.addListener(playerListener)
        player!!.prepare()
        if (!playWhenReady) {
            updatePlayState()
        }
    }

    /**
     * After this, startPlayback, pausePlayback and the gestures do nothing until preparePlayer
     * runs again.
     */
    fun releasePlayer() {
        if (player != null) {
            player!!.release()
        }
        if (player != null) {
            player!!.removeListener(playerListener)
        }
        player = null
    }

    fun clearPlayer() {
        // Drops the reference without calling release() or removing the listener.
        player = null
    }

    fun setTransportButtonsVisible(visible: Boolean) {
        // Showing is refused on any page other than the pager's current one. Hiding always goes
        // through, so off-screen pages can still clear their buttons.
        if (galleryItemData.galleryItemCallbacks.currentPosition != galleryItemData.attachmentIndex && visible) {
            return
        }
        setVisible(galleryItemData.binding.playButton, visible)
        setVisible(galleryItemData.binding.seekButtonMinus, visible)
        setVisible(galleryItemData.binding.seekButtonPlus, visible)
    }

    override fun bind() {
        // Auto-plays only when this page is the current one and the view model already records it
        // as playing.
        val autoPlay = galleryItemData.galleryItemCallbacks.currentPosition == galleryItemData.attachmentIndex
                && galleryItemData.getAttachmentState().videoIsPlaying

        val itemMetaData = galleryItemData.assetMetaData
        when {
            // Each of these cases returns without building a player: the item has an error, or it
            // lacks the URL or file its source needs.
            galleryItemData.getAttachmentState().attachmentError -> return
            itemMetaData == null -> return
            itemMetaData.sizes == null && itemMetaData.online -> return
            itemMetaData.sizes?.extraLarge == null && itemMetaData.online -> return
            itemMetaData.filePathPrepared == null && !itemMetaData.online -> return
            // Already displayed: the existing player is kept, and only playback and the buttons
            // are refreshed.
            galleryItemData.getAttachmentState().attachmentDisplayed -> {
                if (autoPlay) {
                    startPlayback()
                }
                updatePlayState()
                return
            }
        }

        galleryItemData.galleryItemFragmentCallbacks.onLoadStateChanged(isLoading = true)

        postShowProgress()

        hideOverlay()

        // The double-tap zones use the screen width, not the view's width.
        val displayMetrics = galleryItemData.context.resources.displayMetrics

            class SeekGestureListener : GestureDetector.SimpleOnGestureListener() {
                /**
                 * Returning true on ACTION_DOWN makes the touch listener return true. The view
                 * then keeps receiving the rest of the gesture, so taps and double taps can be
                 * detected.
                 */
                override fun onDown(e: MotionEvent): Boolean {
                    return true
                }

                override fun onDoubleTap(e: MotionEvent): Boolean {
                    // Double taps seek only while a player exists and isPlaying is true.
                    if (player == null || !player!!.isPlaying) return true
                    val width = displayMetrics.widthPixels
                    val x = e.x
                    when {
                        // Show only left overlay while seeking back
                        x < width * 0.4 -> {
                            // Setting videoIsSeeking stops updatePlayState from touching the
                            // buttons, so only this overlay stays visible until the hide callback
                            // runs.
                            galleryItemData.galleryItemCallbacks.pagerViewModel().setState(
                                galleryItemData.attachmentIndex,
                                videoIsSeeking = true
                            )
                            galleryItemData.binding.seekButtonMinus.visibility = View.VISIBLE

                            seekBySeconds(-10)

                            if (hideHandler == null) hideHandler = Handler(Looper.getMainLooper())
                            // Each double tap queues its own hide. pausePlayback removes all
                            // pending ones.
                            hideHandler!!.postDelayed({
                                try {
                                    galleryItemData.binding.seekButtonMinus.visibility = View.GONE
                                    galleryItemData.galleryItemCallbacks.pagerViewModel().setState(
                                        galleryItemData.attachmentIndex,
                                        videoIsSeeking = false
                                    )
                                    updatePlayState(useController = false)
                                } catch (e: IllegalStateException) {
                                    // Ignored
                                }
                            }, 750)
                        }
                        // Show only right overlay while seeking forward
                        x > width * 0.6 -> {
                            galleryItemData.galleryItemCallbacks.pagerViewModel().setState(
                                galleryItemData.attachmentIndex,
                                videoIsSeeking = true
                            )
                            galleryItemData.binding.seekButtonPlus.visibility = View.VISIBLE

                            seekBySeconds(10)

                            if (hideHandler == null) hideHandler = Handler(Looper.getMainLooper())
                            hideHandler!!.postDelayed({
                                try {
                                    galleryItemData.binding.seekButtonPlus.visibility = View.GONE
                                    galleryItemData.galleryItemCallbacks.pagerViewModel().setState(
                                        galleryItemData.attachmentIndex,
                                        videoIsSeeking = false
                                    )
                                    updatePlayState(useController = false)
                                } catch (e: IllegalStateException) {
                                    // Ignored
                                }
                            }, 750)
                        }
                        else -> return true // Do nothing for middle taps, but consume them
                    }
                    return true // Indicate that the event was handled
                }

                override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                    if (player == null) return true

                    try {
                        // A single tap, confirmed as not part of a double tap, toggles between
                        // pause and play.
                        if (player!!.isPlaying) {
                            pausePlayback()
                        } else {
                            startPlayback()
                        }
                    } catch (e: IllegalStateException) {
                        // Ignored
                    }
                    return true // Indicate that the event was handled
                }
            }

            val gestureDetector = android.view.GestureDetector(galleryItemData.context, SeekGestureListener())

            // With no player, returning false leaves the touch to other handlers. Otherwise the
            // detector's result decides whether the touch is consumed.
            galleryItemData.viewRoot.setOnTouchListener { view, e ->
                if (player == null) {
                    return@setOnTouchListener false
                }

                // performClick keeps the view's click semantics for accessibility services, since
                // the touch listener takes over touch handling.
                view.performClick()

                // Pass the event to the gesture detector for processing
                gestureDetector.onTouchEvent(e)
            }


        // Attached on each full bind. These replace any earlier listeners on the same views.
        galleryItemData.binding.playButton.setOnClickListener { startPlayback() }
        galleryItemData.binding.seekButtonMinus.setOnClickListener { seekBySeconds(-10) }
        galleryItemData.binding.seekButtonPlus.setOnClickListener { seekBySeconds(10) }

        // Auto-play turns isPlaying true only after prepare has loaded media, by which time
        // seekRepeater below has been assigned.
        preparePlayer(playWhenReady = autoPlay)
        // Reschedules itself every 100 ms while isPlaying is true. It stops when isPlaying is false or any
        // exception is thrown, and updatePlayState restarts it.
        seekRepeater = object : Runnable {
            override fun run() {
                if (player == null) return
                try {
                    // Returning without reposting ends the loop. updatePlayState starts it again
                    // the next time playback begins.
                    if (!player!!.isPlaying) {
                        return
                    }
                    galleryItemData.galleryItemFragmentCallbacks.onPlayerVisibilityChanged(player, true)
                    galleryItemData.galleryItemFragmentCallbacks.onPlayerVisibilityChanged(player, true)
                    repeatHandler.postDelayed(this, 100)
                } catch (e: Exception) {
                    // Ignored
                }
            }
        }
    }

    /**
     * Fits the video into viewRoot keeping its ratio width / height. The ratio is inverted when the rotation is an odd
     * multiple of 90.
     */
    fun updateVideoLayout() {
        if (player == null)
             return
        else if (player!!.videoSize == null)
            return

        // Calculate aspect ratio
        var aspectRatio = player!!.videoSize.width.toFloat() /
                player!!.videoSize.height

        if (player!!.videoSize.unappliedRotationDegrees % 180 != 0 && player!!.videoSize.unappliedRotationDegrees % 90 == 0) {
            // The video has width and height swapped,
            // in order to figure out the correct aspect ratio
            // its dimensions must be swapped
            aspectRatio = 1 / aspectRatio
        }

        // The container ratio is viewRoot's width over binding.root's height. A video ratio of 2.0
        // in a 1000x2000 container is wider, so it fills the width at 1000x500. A ratio of 0.25 is
        // narrower, so it fills the height at 500x2000.
        if (
            aspectRatio > galleryItemData.viewRoot.measuredWidth.toFloat()
            / galleryItemData.binding.root.measuredHeight
        ) {
            galleryItemData.binding.videoView.layoutParams.width = galleryItemData.viewRoot.measuredWidth
            galleryItemData.binding.videoView.layoutParams.height =
                (galleryItemData.viewRoot.measuredWidth / aspectRatio).roundToInt()
        } else {
            galleryItemData.binding.videoView.layoutParams.width =
                (galleryItemData.viewRoot.measuredHeight * aspectRatio).roundToInt()
            galleryItemData.binding.videoView.layoutParams.height =
                galleryItemData.viewRoot.measuredHeight
        }

        // The layoutParams are changed in place, so requestLayout is needed for the new size to
        // take effect.
        galleryItemData.binding.videoView.requestLayout()
    }
}
