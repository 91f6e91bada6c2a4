/*
 * A FrameLayout that hands touch events directly to the footprint recycler view inside it as well
 * as dispatching them normally. The recycler view is looked up once inflation finishes, so the
 * layout must contain a view with that id, and touches arriving before onFinishInflate would hit
 * an unset lateinit field.
 */
package com.zenvalio.core.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenvalio.core.R

class TripContainerScrollFixFrameLayout(context: Context, attrs: AttributeSet) :
    FrameLayout(context, attrs) {

    private lateinit var recyclerView: RecyclerView

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // forward every event except ACTION_UP to the recycler view as well
        if (ev.action != MotionEvent.ACTION_UP) recyclerView.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        recyclerView = findViewById(R.id.footprint_recycler_view)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return super.onInterceptTouchEvent(ev)
    }
}
