/*
 * Turns vertical touch movement on the gallery into a swipe-down gesture that drags the pager down
 * and fades a view, keeping the shared gesture state in GalleryPagerViewModel. On the first move,
 * onScroll decides whether the touch is a swipe-down or a page scroll. It then records the start y
 * and the distance moved, and onFling swallows downward flings while a swipe-down is active.
 */
package app.gallery.media

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class GalleryGestureListener(
    private val viewModel: GalleryPagerViewModel,
    private val swipeThreshold: Float,
    private val pager: ViewPager2?,
    private val view: View?
) : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // Consume single taps.
        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Consume a downward fling above the swipe threshold while swiping down
        if (e1 != null && e2.y - e1.y > swipeThreshold && abs(velocityY) > swipeThreshold) {
            if (viewModel.state.value!!.swipeDownInProgress) {
                return true
            }
        }
        return super.onFling(e1, e2, velocityX, velocityY)
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (viewModel.state.value!!.pageScrollInProgress) {
            return false
        }

        if (e1 == null) {
            return false
        }

        val verticalDistance = e2.y - e1.y
        val horizontalDistance = e2.x - e1.x

        if (!viewModel.state.value!!.swipeDownInProgress) {
            // check that direction is down
            if (verticalDistance < 0f || abs(horizontalDistance.toDouble()) * 2f > abs(verticalDistance.toDouble())) {
                viewModel.setPageScrollInProgress(true)
                return false
            }

            // Start the swipe-down gesture.
            viewModel.updateState(
                swipeDownInProgress = true,
                gestureStartY = e1.y
            )
            viewModel.setPageScrollInProgress(false)
        }

        // set gesture start if not set yet
        if (viewModel.state.value!!.gestureStartY == -1f) {
            viewModel.updateState(gestureStartY = e1.y)
        }

        val gestureDistance = e2.y - viewModel.state.value!!.gestureStartY
        viewModel.updateState(
            swipeDownInProgress = true,
            gestureDistanceMovedY = gestureDistance
        )

        // Move the pager down and fade the view as the swipe progresses.
        val progress = (swipeThreshold - viewModel.state.value!!.gestureDistanceMovedY) / swipeThreshold

        pager?.translationY = max(0f, viewModel.state.value!!.gestureDistanceMovedY)
        view?.alpha = max(0f, .4f + 0.6f * progress)
        return true
    }
}
