/*
 * Mirrors touch events to the RecyclerView with id recycler_view in this layout's view tree, in
 * addition to the layout's normal dispatch.
 */
package com.zenvalio.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.app.R

class TripContainerScrollFixFrameLayout constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    private lateinit var recyclerView: RecyclerView

    // forward every touch except the final ACTION_UP to the recycler view as well
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // recyclerView is assigned only in onFinishInflate, so this layout must be inflated from
        // XML holding that id before any touch reaches this point.
        if (ev.action != MotionEvent.ACTION_UP) {

            recyclerView.dispatchTouchEvent(ev)
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        return super.onInterceptTouchEvent(ev)
    }
}
