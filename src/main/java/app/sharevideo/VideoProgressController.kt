/*
 * Shows progress while a video is generated. start plays a timed 0–100 estimate over the expected
 * duration, then turns the bar indeterminate. setProgress hands the bar over to reported values,
 * and showErrorMessage and hide close the panel. UI work in the callbacks first checks isPresent.
 */
package app.sharevideo

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import app.ui.binding.SettingsBinding2
import com.zenvalio.R
import app.videooptions.UrlTransformer

class VideoProgressController(
  private val binding: SettingsBinding2,
  private val initialData: UrlTransformer,
  private val context: Context,
  private val isNetworkAvailable: () -> Boolean,
  private val isPresent: () -> Boolean,
  private val displayMessage: (Int) -> Unit,
  private val displayMessageWithString: (String) -> Unit,
) {
  /**
   * Holds the estimate animation; it stays null until start runs.
   */
  private var animator: ValueAnimator? = null

  /**
   * Returns true when online; otherwise shows the no-network message and returns null, never
   * false.
   */
  fun checkNetwork(): Boolean? {
    if (!isNetworkAvailable()) {
      displayMessage(R.string.error_no_network)
      return null
    }
    return true
  }

  fun hide() = hideProgress()

  fun start() {
    binding.progress.isIndeterminate = false

    binding.progressContainer.visibility = View.VISIBLE
    binding.statusText.text =
      context.getString(R.string.label_progress, initialData.duration)
    binding.progressContainer.keepScreenOn = true

    animator = ValueAnimator.ofInt(0, 100).apply {
      // Seconds to milliseconds: a duration of 30 runs the estimate for 30000 ms.
      duration = initialData.duration * 1000L
      addUpdateListener { updateProgress(it) }
      start()

      addListener(
        object : Animator.AnimatorListener {
          override fun onAnimationStart(animation: Animator) {
          }

          // The estimate ran out before any real progress arrived, so the bar waits in
          // indeterminate mode.
          override fun onAnimationEnd(animation: Animator) {
            if (!isPresent()) return
            binding.progress.isIndeterminate = true
          }

          override fun onAnimationCancel(animation: Animator) {
          }

          override fun onAnimationRepeat(animation: Animator) {
          }
        },
      )
    }
  }

  /**
   * Zero and negative values are ignored.
   */
  fun setProgress(progress: Int) {
    if (!isPresent()) return

    if (progress > 0) {
      var normalizedProgress = progress
      // On the first real report the estimate is stopped and the bar restarts from 0. For example,
      // a report of 40 while the estimate shows 70 is displayed as 0. Later reports are shown as
      // sent.
      if (animator?.isRunning == true || binding.progress.isIndeterminate) {
        animator!!.cancel()
        binding.statusText.setText(R.string.label_generating_video)
        binding.progress.isIndeterminate = false
        normalizedProgress = 0
      }

      // Only non-zero values animate, so the reset to 0 jumps at once.
      binding.progress.setProgress(normalizedProgress, normalizedProgress > 0)
    }
  }

  /**
   * Online means generation failed, shown with code 101. Offline shows the network message. The
   * panel is hidden either way.
   */
  fun showErrorMessage() {
    if (isNetworkAvailable()) {
      displayMessageWithString(
        "${context.getString(R.string.error_could_not_create_video)} (101)",
      )
    } else {
      displayMessage(R.string.error_no_network)
    }
    hideProgress()
  }

  private fun updateProgress(animation: ValueAnimator) {
    if (!isPresent()) return

    val value = animation.animatedValue as Int
    binding.progress.setProgress(value, true)
  }

  /**
   * Also clears the keepScreenOn set by start.
   */
  private fun hideProgress() {
    if (!isPresent()) return

    binding.progressContainer.visibility = View.GONE
    binding.progressContainer.keepScreenOn = false
  }
}
