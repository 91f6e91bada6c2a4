/*
 * Shows a trip progress bar with a day label and lets the user drag that label sideways to scroll
 * an attached RecyclerView. setTripProgress takes a Footprint and fades the container in or out.
 * On reveal it posts work so the label text and lastProgress are set after layout, then passes the
 * progress to the subclass's applyProgress. While a drag is active, touching blocks touches on the
 * list and keeps setTripProgress from redrawing the bar; on release the last received progress is
 * drawn again with animation. After each fade-in, the container's visible area is registered as a
 * system gesture exclusion rect.
 */
package com.zenvalio.ui.view

import androidx.viewbinding.ViewBinding
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.R
import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.util.dpToPx
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Base view that shows a trip progress bar with a day label.
 *
 * Dragging the label across the screen scrolls an attached [RecyclerView] to the matching position.
 *
 * After fading in, a gesture exclusion rectangle is set on the container so that the progress bar can be dragged
 * without the system interpreting the gesture.
 */
abstract class TripProgressOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Binding of the inflated layout
     */
    protected abstract val binding: ViewBinding

    /**
     * Subclasses must assign these lateinit views before any public method here runs, because
     * reading one earlier throws.
     */
    protected lateinit var container: ViewGroup
    protected lateinit var tripProgressLabel: TextView
    protected lateinit var tripProgressTriangle: ImageView


    protected lateinit var tripProgressBase: View
    protected lateinit var tripProgressBar: View


    protected lateinit var recyclerView: RecyclerView
    /**
     * Chooses in handleDragScroll between scrolling by item position (VERTICAL) and scrolling by
     * pixels (HORIZONTAL).
     */
    private lateinit var scrollDirection: ScrollDirection


    enum class ProgressAlignment {
        TOP,
        BOTTOM,
    }

    /**
     * Pixel distance used only when a vertical drag targets item 0: the offset becomes at most
     * -tripMapStickyPosition. For example, sticky 120 and pixelOffset -30 give min(-120, -30) =
     * -120.
     */
    var tripMapStickyPosition: Int = 0
    /**
     * 11 dp converted to whole pixels and exposed to subclasses.
     */
    protected var minSideDistance = dpToPx(
        11f,
        context
    ).roundToInt()

    /**
     * When set, drag progress is mapped to the vertical list in reverse order
     */
    private var animated = false


    /**
     * Draws the given progress, optionally animated
     */
    protected abstract fun applyProgress(progress: Float, animate: Boolean)

    /**
     * Installs the drag handling on the label, so the label views must already be assigned. Each
     * call replaces the earlier label listener and list reference.
     */
    fun setScrollRecyclerView(
        recyclerView: RecyclerView,
        scrollDirection: ScrollDirection,
        onDragStart: (() -> Unit)? = null,
        onDragEnd: (() -> Unit)? = null
    ) {
        this.recyclerView = recyclerView
        this.scrollDirection = scrollDirection

        tripProgressLabel.isClickable = true
        tripProgressLabel.isFocusable = true

        // Drag the label to scroll through the trip
        tripProgressLabel.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                    onDragStart?.invoke() // Optional callback
                    // A listener that consumes every event stops the list from scrolling on its
                    // own while the label drives it; it is removed on release.
                    recyclerView.setOnTouchListener { _, _ ->
                        true // Block all touches on the recyclerView
                    }
                    // Keeps scrolling ancestors from taking over the horizontal drag once it has
                    // started.
                    parent?.requestDisallowInterceptTouchEvent(true)

                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    // Scroll recyclerview
                    handleDragScroll(event)

                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Both UP and CANCEL may post this block. The first run clears touching, so
                    // any later run returns early and the callbacks fire once.
                    post {
                        // Re-enable touches on the recyclerView once the drag has ended
                        if (!touching) {
                            return@post
                        }

                        // lastProgress holds the newest value from setTripProgress, which
                        // updateLabel stored while drawing was suppressed, so the bar animates
                        // back to the real trip progress.
                        applyProgress(lastProgress, true)
                        touching = false
                        recyclerView.setOnTouchListener(null)
                        onDragEnd?.invoke() // Optional callback
                    }

                    true
                }

                // other actions are not handled
                else -> false
            }
        }
    }


    /**
     * Maps the finger's raw screen X to a fraction of the system display width; for example, width
     * 1080 and rawX 270 give 0.25.
     */
    private fun handleDragScroll(event: MotionEvent) {
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val newProgress = (event.rawX / screenWidth.toFloat()).coerceIn(0f, 1f)

        applyProgress(event.rawX / screenWidth.toFloat(), false)

        if (scrollDirection == ScrollDirection.VERTICAL) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return

            // This is the last index. With 11 items and progress 0.25, targetPosition is 2.5, so
            // firstPos is 2 and fraction is 0.5. If the first attached child is 200 px tall, the
            // offset is -100 and item 2 is half scrolled past the top. With no child the height is
            // 0 and the offset is 0.
            val totalItemCount = layoutManager.itemCount - 1
            val scrollFraction = if (animated) 1f - newProgress else newProgress
            val targetPosition = (scrollFraction * totalItemCount)

            val firstPos = targetPosition.toInt()
            val firstView = layoutManager.getChildAt(0)
            val viewHeight = firstView?.height ?: 0
            val fraction = (targetPosition - firstPos)
            val pixelOffset = -(fraction * viewHeight).roundToInt()

            // move under the sticky position
            val tripMapOffset = if (firstPos == 0) min(
                -tripMapStickyPosition,
                pixelOffset
            ) else pixelOffset

            layoutManager.scrollToPositionWithOffset(
                firstPos,
                tripMapOffset
            )
        } else {
            // Scrollable width is the content range minus the viewport. The list is moved by the
            // difference from its current offset because scrollBy is relative. For example, range
            // 3000 and width 1000 give 2000, and progress 0.25 targets 500; from offset 300 that
            // scrolls 200.
            val scrollableWidth = recyclerView.computeHorizontalScrollRange() - recyclerView.width
            val targetX = (newProgress * scrollableWidth).toInt()
            val currentX = recyclerView.computeHorizontalScrollOffset()
            val deltaX = targetX - currentX
            recyclerView.scrollBy(deltaX, 0)
        }
    }


    /**
     * touching is true from ACTION_DOWN until the posted release block runs. lastProgress is the
     * latest value passed in through setTripProgress.
     */
    private var touching = false
    private var lastProgress = 0f
    /**
     * For VISIBLE, a null footprint or null progress does nothing. INVISIBLE and GONE fade alpha
     * to 0 and only then set the visibility. animated is stored and reverses the vertical drag
     * mapping.
     */
    fun setTripProgress(
        footprint: Footprint?,
        visibility: ProgressVisibility,
        animated: Boolean = false
    ) {
        this.animated = animated
        when (visibility) {

            ProgressVisibility.VISIBLE -> {
                // post so the view is laid out before showing
                footprint?.progress?.let { progress ->
                    val newProgress = progress.toFloat()
                    binding.root.post {
                        revealProgress(footprint, newProgress)
                    }
                }
            }

            ProgressVisibility.INVISIBLE -> fadeOutContainer { makeContainerInvisible() }
            ProgressVisibility.GONE -> fadeOutContainer { makeContainerGone() }
        }
    }

    protected var progressAnimator: ValueAnimator? = null;
    /**
     * needShow is read before visibility is forced to VISIBLE, so it records whether the container
     * was hidden.
     */
    private fun revealProgress(footprint: Footprint, newProgress: Float) {

        val needShow = container.differsFromVisibility(View.VISIBLE)
        // Stops a running fade-out so its end action does not hide the container again.
        container.animate().cancel()
        container.visibility = View.VISIBLE

        if (needShow) {
            // fade in
            fadeInContainer()
        } else if (container.alpha < 1f) {
            // A fade-out not yet ended is replaced, with its end action, by a fade back in.
            container.animate().alpha(1f).setDuration(animationDuration).withEndAction { onFadeInEnd() }.start()
        }

        // update the label and progress once the container is laid out
        container.post {
            // On a first reveal the progress is drawn without animation, because the container is
            // fading in anyway; later updates animate.
            updateLabel(footprint, newProgress, needShow)
        }
    }

    /**
     * A null day is formatted as an empty string. Texts longer than 7 characters get slightly
     * tighter letter spacing.
     */
    private fun updateLabel(
        footprint: Footprint,
        newProgress: Float,
        needShow: Boolean
    ) {
        // label
        val day = footprint.day
        val text = context.getString(R.string.footprint_day, day ?: "")
        tripProgressLabel.letterSpacing = if (text.length > 7) -0.03f else 0f
        tripProgressLabel.text = text


        // Stored before the touching check so the drag release can redraw the newest value.
        lastProgress = newProgress

        if (touching) {
            return
        }

        applyProgress(newProgress, !needShow)
    }

    private fun View.differsFromVisibility(visibility: Int): Boolean {
        return this.visibility != visibility
    }

    /**
     * Shared by the fade-in, fade-out and re-fade animations, in milliseconds.
     */
    private val animationDuration = 200L
    private fun fadeOutContainer(onAnimationEnd: () -> Unit) {
        container.animate()
            .alpha(0f)
            .setDuration(animationDuration)
            .withEndAction {
                onAnimationEnd()
            }
            .start()
    }

    private fun fadeInContainer() {


        // The fade always starts from fully transparent, whatever alpha the container held before.
        container.alpha = 0f
        container.animate()
            .alpha(1f)
            .setDuration(animationDuration)
            .withEndAction {
                onFadeInEnd()
            }
            .start()
    }

    private fun onFadeInEnd() {
        // Re-apply exclusion rect after animation

        postExclusionRectUpdate()
    }


    private fun makeContainerInvisible() {
        container.visibility = View.INVISIBLE
    }


    private fun makeContainerGone() {
        container.visibility = View.GONE
    }

    /**
     * Places the bar, label and triangle against the bottom for [ProgressAlignment.TOP]
     * and against the top for [ProgressAlignment.BOTTOM]
     */
    fun setTripProgressBarAlignment(alignment: ProgressAlignment) {
        tripProgressBar.layoutParams =
            (tripProgressBar.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = when (alignment) {
                    ProgressAlignment.TOP -> Gravity.BOTTOM
                    ProgressAlignment.BOTTOM -> Gravity.TOP
                }
            }
        tripProgressBase.layoutParams =
            (tripProgressBase.layoutParams as FrameLayout.LayoutParams).apply {
                gravity = when (alignment) {
                    ProgressAlignment.TOP -> Gravity.BOTTOM
                    ProgressAlignment.BOTTOM -> Gravity.TOP
                }
            }

        (tripProgressLabel.layoutParams as FrameLayout.LayoutParams).apply {
            // The 13 dp margin goes on the same side the bar is pushed to, and the other side is
            // zeroed.
            topMargin = when (alignment) {
                ProgressAlignment.TOP -> 0
                ProgressAlignment.BOTTOM -> dpToPx(13f, context).toInt()
            }
            bottomMargin = when (alignment) {
                ProgressAlignment.TOP -> dpToPx(13f, context).toInt()
                ProgressAlignment.BOTTOM -> 0
            }
            // Assigning the params back triggers a new layout; changing the object in place would
            // not.
            tripProgressLabel.layoutParams = this
        }

        (tripProgressTriangle.layoutParams as FrameLayout.LayoutParams).apply {
            // The triangle sits 7 dp from the same edge, with matching gravity.
            topMargin = when (alignment) {
                ProgressAlignment.TOP -> 0
                ProgressAlignment.BOTTOM -> dpToPx(7f, context).toInt()
            }
            bottomMargin = when (alignment) {
                ProgressAlignment.TOP -> dpToPx(7f, context).toInt()
                ProgressAlignment.BOTTOM -> 0
            }
            gravity = when (alignment) {
                ProgressAlignment.TOP -> Gravity.BOTTOM
                ProgressAlignment.BOTTOM -> Gravity.TOP
            }
            tripProgressTriangle.layoutParams = this
        }

        // flip the triangle for bottom alignment
        tripProgressTriangle.rotation = when (alignment) {
            ProgressAlignment.TOP -> 0f
            ProgressAlignment.BOTTOM -> 180f
        }
    }

    /**
     * Posted so the rect is measured after the layout pass that follows the fade.
     */
    private fun postExclusionRectUpdate() {
        container.post {
            updateGestureExclusionRect()
        }
    }

    /**
     * getLocalVisibleRect yields the visible part in the container's own coordinates, which is the
     * space the exclusion rects use. On platforms without gesture exclusion, ViewCompat makes this
     * call do nothing.
     */
    private fun updateGestureExclusionRect() {
        val rect = Rect()
        container.getLocalVisibleRect(rect)
        container.let {
            ViewCompat.setSystemGestureExclusionRects(container, listOf(rect))
        }
    }

    /**
     * Visibility applied to the container: VISIBLE reveals it, and the others set the matching
     * View state after the fade-out.
     */
    enum class ProgressVisibility {
        VISIBLE,
        INVISIBLE,
        GONE

    }

    /**
     * Selects the scrolling strategy used by handleDragScroll.
     */
    enum class ScrollDirection {
        HORIZONTAL,
        VERTICAL

    }
}
