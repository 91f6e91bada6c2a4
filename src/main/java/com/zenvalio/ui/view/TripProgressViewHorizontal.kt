/*
 * Animates a horizontal progress bar whose end carries a centred label and a triangle marker. The
 * binding's views are assigned to the base class's container, bar, base, label and triangle fields
 * as soon as it is inflated. applyProgress measures the label and triangle, cancels any running
 * animator, and animates the bar width from its current width to the container width times
 * progress, moving the label and triangle on each frame.
 */
package com.zenvalio.ui.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import app.ui.binding.OverlayBinding
import kotlin.math.roundToInt

class TripProgressViewHorizontal @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TripProgressOverlay(context, attrs, defStyleAttr) {

    override val binding: OverlayBinding =
        OverlayBinding.inflate(LayoutInflater.from(context), this).also {
            container = it.overlayFrame
            tripProgressBar = it.firstView
            tripProgressBase = it.secondView
            tripProgressLabel = it.overlayText
            tripProgressTriangle = it.overlayIcon
        }

    override fun applyProgress(progress: Float, animated: Boolean) {
        if (progress.isNaN()) return
        // A zero spec is UNSPECIFIED, so the label and triangle report their natural widths even
        // before layout.
        tripProgressLabel.measure(0, 0)
        tripProgressTriangle.measure(0, 0)

        val triangleWidth = tripProgressTriangle.measuredWidth
        val labelWidth = tripProgressLabel.measuredWidth
        // The container's last measured width; it is 0 before the first measure, which makes the
        // target 0.
        val parentWidth = container.measuredWidth
        val progressBarCurrentWidth = tripProgressBar.width
        // Example: parentWidth 1000 and progress 0.42 give a target of 420 px.
        val progressBarWidth = (parentWidth * progress).roundToInt()
        progressAnimator?.cancel()

        // A zero duration still runs the animator, so non-animated updates pass through the same
        // update listener.
        val animationDuration = (if (animated) 500 else 0).toLong()
        val anim = ValueAnimator.ofInt(progressBarCurrentWidth, progressBarWidth)
        anim.addUpdateListener {
            // The bar end keeps minSideDistance from both edges.
            val barWidth = (it.animatedValue as Int)
                .coerceAtMost(parentWidth - minSideDistance)
                .coerceAtLeast(minSideDistance)
            // The label is centred over the bar end without leaving the container.
            val labelStartMargin = (barWidth - labelWidth / 2)
                .coerceAtLeast(0)
                .coerceAtMost(parentWidth - labelWidth)

            tripProgressLabel.translationX = labelStartMargin.toFloat()
            tripProgressLabel.requestLayout()
            tripProgressTriangle.translationX =
                (barWidth - triangleWidth / 2).toFloat()
            tripProgressBar.layoutParams.width = barWidth
            tripProgressBar.requestLayout()
        }
        anim.addListener(object : Animator.AnimatorListener {
            // A cancel sets the bar straight to its target width, while the label and triangle
            // keep their last frame positions.
            override fun onAnimationCancel(p0: Animator) {
                tripProgressBar.layoutParams.width = progressBarWidth
                tripProgressBar.requestLayout()
            }

            override fun onAnimationEnd(p0: Animator) {

            }

            override fun onAnimationRepeat(p0: Animator) {

            }

            override fun onAnimationStart(p0: Animator) {

            }
        })
        anim.duration = animationDuration
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.start()
        // Stored so the next call can cancel it.
        this.progressAnimator = anim
    }
}
