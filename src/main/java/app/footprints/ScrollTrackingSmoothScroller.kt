/*
 * A smooth scroller that publishes through LiveData whether a scroll is running, and centers the
 * target view instead of aligning it to an edge. onStart and onStop set the state with value, so
 * they must run on the main thread, where RecyclerView drives its scrollers.
 */
package app.footprints

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearSmoothScroller
import com.zenvalio.core.util.getDimensionPixels

class ScrollTrackingSmoothScroller(private val context: Context) : LinearSmoothScroller(context) {

    enum class ScrollState { SCROLLING, IDLE }

    private val state = MutableLiveData(ScrollState.IDLE)

    val scrollState: LiveData<ScrollState> = state

    override fun onStart() {
        super.onStart()
        state.value = ScrollState.SCROLLING
    }

    override fun onStop() {
        super.onStop()
        state.value = ScrollState.IDLE
    }

    // aligns the center of the view with the center of the box
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Example: a box from 0 to 1000 and a view from 100 to 300 give 500 - 200 = 300, which
        // moves the view so its center lands at 500. snapPreference is ignored.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }

    override fun calculateTimeForDeceleration(dx: Int): Int {
        // dimension resource id
        val distSmall = context.getDimensionPixels(2131165279)
        // Moves shorter than that dimension decelerate over 150 ms, and longer ones over 300 ms.
        return if (dx < distSmall) 150 else 300
    }
}
