/*
 * Plays a video file in a loop on a preview screen and offers five buttons that each pass the same
 * share data to a different share action. The view model, resolved through Koin with args.id,
 * supplies both the app bar configuration and that share data, whose video path feeds an
 * ExoPlayer. The player is kept only on binding.playerView, and every later step reads it back
 * through the player property. Tapping the video pauses or resumes it and shows or hides the
 * controls. onPause records whether playback was wanted, so that onResume restarts only in that
 * case.
 */
package com.zenvalio.features.shareAppData.shareVideoPreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.fragment.navArgs
import app.share2.FacebookStoryShare
import app.share2.InstagramStoryShare
import app.share2.ShareAction
import app.share2.VideoSaver
import app.share2.VideoSharer
import app.share2.WhatsAppShare
import app.ui.actionbar.ActionBarHelper
import appbar.ActionBarConfig
import app.ui.binding.PlayerControlsBinding
import app.ui.fragments.BaseFragment
import com.zenvalio.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import share.preview.ShareArgs
import share.preview.ShareVideoPreviewInitialArgs
import share.preview.ShareVideoPreviewNavArgs

class ShareVideoPreviewFragment : BaseFragment(true) {
    // Navigation arguments of this screen
    private val args: ShareArgs by navArgs()
    private lateinit var binding: PlayerControlsBinding
    private val viewModel: ShareVideoPreviewNavArgs by viewModel {
        // The view model receives the id its arguments are kept under through Koin parameters.
        parametersOf(args.id)
    }

    override fun getAppBarProvider() = viewModel

    /**
     * The cast throws if getViewModel() returns any other type, and it is re-evaluated on each
     * access.
     */
    private val shareData get() = viewModel.getViewModel() as ShareVideoPreviewInitialArgs

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // When the view is rebuilt while an earlier binding still exists, the earlier binding's
        // player is released before the binding is replaced; afterwards the player getter can no
        // longer reach it.
        if (::binding.isInitialized) player?.release()
        binding = PlayerControlsBinding.inflate(inflater)

        setupToolbar()
        setupPlayer()
        bindClickListeners()

        return binding.root
    }

    // Setup the toolbar for the fragment
    private fun setupToolbar() {
        val provider = getAppBarProvider()
        val config = provider.mergeAppBarConfigurator(
            ActionBarHelper(
                mainActivity,
                binding.controls.appBar
            )
        )

        // The up button, with its word beside it, goes back to the screen the preview was opened from.
        config.applyActionBarConfig(
            ActionBarConfig(R.drawable.ic_arrow_back),
            "",
            false
        )
    }

    private fun bindClickListeners() {
        with(binding) {
            // Each click builds a new share action from the current share data rather than reusing
            // one.
            rewindButton.setOnClickListener { shareTo(FacebookStoryShare(mainActivity, shareData)) }
            forwardButton.setOnClickListener { shareTo(InstagramStoryShare(mainActivity, shareData)) }
            previousButton.setOnClickListener { shareTo(VideoSaver(mainActivity, shareData)) }
            playButton.setOnClickListener { shareTo(VideoSharer(mainActivity, shareData)) }
            fullscreenButton.setOnClickListener { shareTo(WhatsAppShare(mainActivity, shareData)) }
        }
    }

    // Initialize and set up the video player
    private fun setupPlayer() {
        val player = ExoPlayer.Builder(requireContext()).build()
        binding.playerView.player = player

        val mediaItem = MediaItem.fromUri(shareData.getVideoFilePath())
        player.setMediaItem(mediaItem)
        player.prepare()
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(PlayerEventListener(player, this))

        // Returning true for ACTION_DOWN consumes the touch, so a press toggles playback once and
        // the player view does not handle that gesture itself.
        binding.playerView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                toggleControls()
                true
            } else {
                false
            }
        }

        // Allow toggling of controls on view click
        findControlsView().setOnClickListener { toggleControls() }


        // Playback starts on its own once prepare() has loaded the item.
        player.playWhenReady = true
    }

    private fun findControlsView(): View = binding.playerView.findViewById(R.id.pv_controlsView)

    // Custom listener for handling player events
    class PlayerEventListener(
        private val player: ExoPlayer,
        private val fragment: ShareVideoPreviewFragment
    ) : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // On end the player rewinds and the controls are shown, but playback is not restarted,
            // so the next tap goes through toggleControls and plays it.
            if (playbackState == Player.STATE_ENDED) {
                player.seekTo(0)
                fragment.findControlsView().visibility = View.VISIBLE
            }
        }
    }

    // Toggle visibility of controls based on player state
    private fun toggleControls() {
        // With no player, isPlaying == true is false, so the else branch only hides the controls
        // and play() is skipped.
        if (player?.isPlaying == true) {
            findControlsView().visibility = View.VISIBLE
            player?.pause()
        } else {
            findControlsView().visibility = View.GONE
            player?.play()
        }
    }

    // Share functionality
    fun shareTo(toPlatform: ShareAction) {
        // The launched share is tied to the fragment's lifecycle scope, so it is cancelled when
        // the fragment is destroyed.
        lifecycleScope.launch {
            toPlatform.share()
        }
    }

    // Set status bar appearance
    override fun setStatusBar(color: Int, isLight: Boolean) {
        // The light status bar style is forced whatever isLight says, then the color becomes
        // colorAccent with alpha 110 of 255, about 43% opaque.
        super.setStatusBar(color, true)
        barController.clearStatusBar()
        barController.setStatusBarColor2(
            ColorUtils.setAlphaComponent(
                requireContext().resources.getColor(R.color.colorAccent, null),
                110
            )
        )

    }

    /**
     * Because this is a getter, it becomes null once onDestroyView detaches the player, which
     * turns the later calls here into no-ops.
     */
    private val player get() = binding.playerView.player

    // Lifecycle methods to manage player state
    private var resumePlayback = true

    override fun onPause() {
        super.onPause()
        // The value is read before pause() so it reflects the state the user left, not the pause
        // itself.
        resumePlayback = player?.playWhenReady == true
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        if (resumePlayback) player?.play()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release must come before detaching, since the getter finds the player only while the
        // view still holds it.
        player?.release()
        binding.playerView.player = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // If onDestroyView already ran, player is null here and nothing is released twice.
        player?.release()
    }
}
