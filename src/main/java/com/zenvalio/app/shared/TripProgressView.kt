/*
 * Shows a trip progress bar whose width follows a label that slides across the screen by a
 * Footprint's progress fraction. bindFootprint styles the label and bar by the planned flag, then
 * calls animateProgress, which animates the label's translationX and resizes the bar on every
 * frame; after that both views are shown, fading in when needed. INVISIBLE and GONE fade both
 * views out before hiding them. currentAnimator is shared between calls so a new progress value
 * cancels the previous slide, and animateVisibilityChanges decides whether a hidden bar slides or
 * jumps.
 */
package com.zenvalio.app.shared

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zenvalio.app.R
import com.zenvalio.datamodel.Footprint
import databinding.TripProgressBinding
import kotlin.math.roundToInt

class TripProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the last started slide so the next animateProgress call can cancel it before starting
     * another.
     */
    private var currentAnimator: ObjectAnimator? = null
    /**
     * Fade length in milliseconds for fadeIn and fadeOut; the slide uses its own 500 ms or 0.
     */
    private val animationDuration = 75L

    enum class Visibility {
        VISIBLE, INVISIBLE, GONE
    }

    enum class Alignment {
        TOP, BOTTOM
    }

    /**
     * When true, progress changes slide over 500 ms even while the bar is not visible; otherwise a
     * hidden bar jumps straight to its target.
     */
    private var animateVisibilityChanges: Boolean = false

    // Binding using ViewBinding
    private val binding = TripProgressBinding.inflate(LayoutInflater.from(context), this)
    private val container: View = binding.progressBar
    private val label: TextView = binding.progressLabel

    /**
     * Slides the label to the progress fraction of the screen width and stretches the bar to its
     * centre. Example: screen 1080 px, label 80 px, progress 0.5 gives targetX (1080 - 80) * 0.5 =
     * 500, so the bar ends 500 + 40 = 540 px wide. NaN leaves both views untouched.
     */
    private fun animateProgress(progress: Float) {
        // Measure the label
        label.measure(0, 0)
        val labelWidth = label.measuredWidth
        if (progress.isNaN()) return // Do not animate when the progress is unknown

        // Subtracting the label width keeps the label on screen at progress 1.
        val targetX = ((resources.displayMetrics.widthPixels - labelWidth) * progress).roundToInt()

        currentAnimator?.cancel() // Cancel any ongoing animation

        // A duration of 0 makes the animator jump straight to its end value.
        val duration = when {
            animateVisibilityChanges || container.visibility == View.VISIBLE -> 500L
            else -> 0L
        }

        // Animate the label due its "x"-coordinate
        val localCurrentAnimator = ObjectAnimator.ofFloat(label, "translationX", targetX.toFloat()).apply {
            addUpdateListener {
                // The bar ends at the label's centre, half the label width past its translation.
                val containerWidth = label.translationX.toInt() + labelWidth / 2
                container.layoutParams.width = containerWidth
                container.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    // A cancelled slide resets the bar to the label width; the replacing animator
                    // resizes it again on its first frame.
                    container.layoutParams.width = labelWidth
                    container.requestLayout()
                }

                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
            setDuration(duration)
        }
        localCurrentAnimator.start()
        currentAnimator = localCurrentAnimator
    }

    private fun needsVisibilityChange(newVisibility: Int): Boolean {
        return container.visibility != newVisibility && label.visibility != newVisibility
    }

    /**
     * Both views restart from fully transparent, so a partly faded view begins again from zero.
     */
    private fun fadeIn() {
        container.alpha = 0f
        label.alpha = 0f
        container.animate().alpha(1f).setDuration(animationDuration).start()
        label.animate().alpha(1f).setDuration(animationDuration).start()
    }

    /**
     * The callback is attached to both fades, so it runs once for each view when its fade ends
     * normally.
     */
    private fun fadeOut(onAnimationEnd: () -> Unit) {
        container.animate().alpha(0f).setDuration(animationDuration).withEndAction {
            onAnimationEnd()
        }.start()
        label.animate().alpha(0f).setDuration(animationDuration).withEndAction {
            onAnimationEnd()
        }.start()
    }

    /**
     * A null footprint with VISIBLE changes nothing; INVISIBLE and GONE ignore the footprint
     * entirely.
     */
    fun bindFootprint(footprint: Footprint?, visibility: Visibility) {
        when (visibility) {
            Visibility.VISIBLE -> {
                // If there is ProgressBar information...
                if (footprint?.progress != null) {
                    val screenProgress: Float = footprint.progress.toFloat()
                    // A null day is formatted as an empty string.
                    val labelText = context.getString(R.string.progress_label, footprint.day ?: "")
                    // A null planned flag gets the happened styling.
                    val isPlanned = footprint.planned == true
                    label.setBackgroundResource(
                        if (isPlanned) R.drawable.trip_progress_planned_ball
                        else R.drawable.trip_progress_happened_ball
                    )
                    label.setTextColor(ContextCompat.getColor(context, if (isPlanned) R.color.only_white else R.color.always_light_grey))
                    // Labels longer than 7 characters get slightly tighter letter spacing.
                    label.letterSpacing = if (labelText.length > 7) -0.03f else 0f
                    label.text = labelText
                    container.setBackgroundColor(
                        ContextCompat.getColor(context, if (isPlanned) R.color.only_white else R.color.always_light_grey)
                    )
                    animateProgress(screenProgress)
                }
                // Update UI visibility
                if (footprint != null) {
                    // Also fades in when an earlier fade left alpha below 1.
                    val animVisibilityChange = needsVisibilityChange(View.VISIBLE) || container.alpha < 1f
                    // Cancelling pending fade-outs skips their end actions, so they cannot hide
                    // the views just made visible.
                    container.animate().cancel()
                    label.animate().cancel()
                    container.visibility = View.VISIBLE
                    label.visibility = View.VISIBLE
                    if (animVisibilityChange) {
                        fadeIn()
                    }
                }
            }
            Visibility.INVISIBLE -> fadeOut {
                container.visibility = View.INVISIBLE
                label.visibility = View.INVISIBLE
            }
            Visibility.GONE -> fadeOut {
                container.visibility = View.GONE
                label.visibility = View.GONE
            }
        }
    }

    fun setAnimationForVisibilityChangeEnabled(enabled: Boolean) {
        animateVisibilityChanges = enabled
    }

    fun setTripProgressBarAlignment(alignment: Alignment) {
        // The cast holds because the bar is inflated directly into this FrameLayout.
        val params = container.layoutParams as LayoutParams
        params.gravity = when (alignment) {
            Alignment.TOP -> Gravity.TOP
            Alignment.BOTTOM -> Gravity.BOTTOM
        }
        container.layoutParams = params
    }
}
