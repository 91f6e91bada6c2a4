/*
 * Shows a full-screen preview of the view model's fileToShare and lets the user send it to one of
 * five share targets. onCreateView inflates the binding, then sets up the app bar, the player and
 * the click listeners. The player is stored on binding.playerView and read back through the player
 * getter, so setupPlayer must run before togglePlayback or the lifecycle callbacks find a player.
 * The overlay's visibility records whether playback was left stopped: togglePlayback flips it, and
 * onResume reads it to decide whether to call g().
 */
package com.zenvalio.app.shareAppData.shareVideoPreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.fragment.navArgs
import com.zenvalio.app.BaseFragment
import com.zenvalio.app.R
import com.zenvalio.util.AppBarConfigurator
import com.zenvalio.view.AppBarBinder
import databinding.ShareVideoPreviewBinding
import f0.B_2
import f0.u_2
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import sharepreview.ShareArgs
import sharepreview.ShareVideoPreviewViewModel
import shareplatforms.ShareToPlatformA
import shareplatforms.ShareToPlatformB
import shareplatforms.ShareToPlatformC
import shareplatforms.ShareToPlatformD
import shareplatforms.ShareToPlatformF
import shareplatforms.SharePlatform

class ShareVideoPreviewFragment : BaseFragment(isFullScreen = true) {
    /**
     * Replaced on each onCreateView; overlayView and player read through it, so they follow the
     * current view.
     */
    private lateinit var binding: ShareVideoPreviewBinding
    /**
     * Koin passes args.shareData as the constructor parameter; the lambda runs only when the view
     * model is first created.
     */
    override val viewModel: ShareVideoPreviewViewModel by viewModel {
        parametersOf(args.shareData)
    }
    private val args: ShareArgs by navArgs()

    /**
     * Looked up again on every access, inside the player view's own layout.
     */
    private val overlayView: View get() = binding.playerView.findViewById<View>(R.id.video_overlay)
    /**
     * Null until setupPlayer assigns a player to the view.
     */
    private val player get() = binding.playerView.player


    private fun setupAppBar() = with(viewModel) {
        AppBarBinder.bind(
            viewModel = this,
            appBarConfigurator = AppBarConfigurator(mainActivity, binding.appBar.appBarLayout)
        ).configure(AppBarConfigurator.AppBarColor.TRANSPARENT, "", false)
    }

    /**
     * Each click builds a new platform object from mainActivity and the view model's fileToShare.
     */
    private fun setupClickListeners() = with(viewModel) {
        binding.platformCButton.setOnClickListener {
            sendToPlatform(ShareToPlatformC(mainActivity, fileToShare))
        }
        binding.platformDButton.setOnClickListener {
            sendToPlatform(ShareToPlatformD(mainActivity, fileToShare))
        }
        binding.platformAButton.setOnClickListener {
            sendToPlatform(ShareToPlatformA(mainActivity, fileToShare))
        }
        binding.platformBButton.setOnClickListener {
            sendToPlatform(ShareToPlatformB(mainActivity, fileToShare))
        }
        binding.platformFButton.setOnClickListener {
            sendToPlatform(ShareToPlatformF(mainActivity, fileToShare))
        }
    }

    /**
     * A new ExoPlayer is built each time the view is created; the value u_2.c derives from
     * fileToShare.uri is passed to y before prepare.
     */
    private fun setupPlayer() = with(viewModel) {
        val player = ExoPlayer.Builder(requireContext())
            .build()

        binding.playerView.player = player

        val exoPlayerMedia = u_2.c(fileToShare.uri)

        player.y(exoPlayerMedia)
        player.prepare()
        player.N(2)

        player.e0(
            object : B_2.d_2 {
                // Only state 4 is handled; every other state is ignored.
                override fun J(state: Int) {

                    when (state) {
                        /**
                         * When the video is ended, we loop
                         * to the beginning and show the overlay
                         */

                        4 -> {
                            player.z(0)
                            overlayView.isVisible = true
                        }
                    }
                }
            }
        )
        // toggle playback when the video or its overlay is touched
        binding.playerView.apply {
            // Only ACTION_DOWN toggles, so one tap toggles once rather than on both press and
            // release.
            setOnTouchListener { view, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    togglePlayback()

                    true
                } else false
            }

            overlayView.setOnClickListener {
                togglePlayback()
            }

        }.also {
            player.B(true)
        }
    }

    /**
     * If player is null, I() yields null, so the else branch runs: the overlay is hidden and the
     * safe call skips g().
     */
    private fun togglePlayback() {
        if (player?.I() == true) {
            overlayView.isVisible = true
            player?.c()
        } else {
            overlayView.isVisible = false
            player?.g()
        }
    }

    fun sendToPlatform(toPlatform: SharePlatform) {
        // Runs on the fragment's lifecycleScope, so the share coroutine is cancelled when the
        // fragment is destroyed.
        lifecycleScope.launch {
            toPlatform.share()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // On view recreation, the old binding's player is released before a new one is built, so
        // it is not left alongside the new one.
        if (::binding.isInitialized) player?.release()
        binding = ShareVideoPreviewBinding.inflate(inflater)
        setupAppBar()
        setupPlayer()
        setupClickListeners()

        return binding.layout
    }

    override fun setNavigationBarColor(color: Int, isLight: Boolean) {
        // The isLight argument is ignored; true is always passed, then the bar colour is replaced
        // with virtual_blue at alpha 110 of 255.
        super.setNavigationBarColor(color, true)

        windowUtils.prepareNavigationBar()
        windowUtils.setNavigationBarColor(
            ColorUtils.setAlphaComponent(requireContext().resources.getColor(R.color.virtual_blue, null), 110)
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        // Released in onDestroy, and also in onCreateView when the view is rebuilt.
        player?.release()
    }

    override fun onPause() {
        super.onPause()
        player?.c()
    }

    override fun onResume() {
        super.onResume()
        // g() runs only when the overlay is hidden, so a video left stopped with the overlay
        // showing stays stopped after resume.
        if (!overlayView.isVisible) player?.g()
    }
}
