/*
 * Extends PDFView with two callbacks: one fires when a touch gesture's first scroll step is mostly
 * vertical, and one fires whenever a gesture lifts or is cancelled. dispatchTouchEvent resets the
 * per-gesture state on ACTION_DOWN. It then passes every event to the GestureDetector before
 * PDFView, so the detector only observes touches and never takes them away from the view.
 */
package app.gallery.media

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.github.barteksc.pdfviewer.PDFView
import kotlin.math.abs

class PdfScrollView(context: Context, attrs: AttributeSet?) : PDFView(context, attrs) {
    /**
     * Set to null on each ACTION_DOWN, and to true or false by the scroll steps of that gesture.
     */
    private var verticalScrollFlag: Boolean? = null
    private var verticalScrollListener: (() -> Unit)? = null
    private var scrollEndListener: (() -> Unit)? = null

    private val gestureDetector: GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (abs(distanceY) > abs(distanceX)) {
                // Fires only when no scroll step has been seen yet. A horizontal first step sets
                // false, which blocks firing for the rest of the gesture.
                if (verticalScrollFlag == null) {
                    verticalScrollFlag = true
                    fireVerticalScroll()
                }
            } else {
                verticalScrollFlag = false
            }
            return false
        }
    })

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            android.view.MotionEvent.ACTION_DOWN -> {
                verticalScrollFlag = null
            }
            android.view.MotionEvent.ACTION_UP,
            android.view.MotionEvent.ACTION_CANCEL -> {
                fireScrollEnd()
            }
        }
        gestureDetector.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    fun setOnVerticalScrollListener(listener: () -> Unit) {
        verticalScrollListener = listener
    }

    fun setOnScrollEndListener(listener: () -> Unit) {
        scrollEndListener = listener
    }

    private fun fireVerticalScroll() {
        verticalScrollListener?.invoke()
    }

    private fun fireScrollEnd() {
        scrollEndListener?.invoke()
    }
}
