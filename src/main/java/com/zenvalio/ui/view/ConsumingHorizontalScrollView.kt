/*
 * Horizontal scroll view that takes every touch away from its children and decides, per gesture,
 * whether its parent may intercept. ACTION_DOWN records the start point and blocks the parent; the
 * first ACTION_MOVE that leaves that point fixes the gesture as horizontal or not, and each later
 * move keeps the parent blocked only for a horizontal gesture. UP and CANCEL release the parent,
 * and every event still reaches the scroll view's own handling.
 */
package com.zenvalio.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class ConsumingHorizontalScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {
    private var downX = 0f
    private var downY = 0f
    private var gestureDecided = false
    private var horizontalGesture = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true sends every event, ACTION_DOWN included, to onTouchEvent, so child views
        // receive none.
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        when(action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                gestureDecided = false
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.x != downX || event.y != downY) {
                    val deltaX = event.x - downX
                    val deltaY = event.y - downY
                    // The direction is decided once per gesture; only horizontal gestures stay with this view.
                    if (!this.gestureDecided) {
                        this.gestureDecided = true
                        // Example: a move of 30 px right and 10 px down gives 30 > 10, horizontal;
                        // equal distances count as vertical.
                        this.horizontalGesture = Math.abs(deltaX) > Math.abs(deltaY)
                    }
                    parent.requestDisallowInterceptTouchEvent(this.horizontalGesture)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        return super.onTouchEvent(event)
    }
}
