/*
 * Captures the scroll position of several kinds of scrolling view as a ListState holding saved
 * state, the top offset of the first child and the first visible position. The two scroll views
 * store only scrollY, in the middle slot.
 */
package app.extensions

import android.widget.AbsListView
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.liststate.ListStateViewModel.ListState
import com.zenvalio.ui.view.HeaderGridView

fun AbsListView.toScrollState(): ListState {
    val view = getChildAt(0)
    return ListState(onSaveInstanceState(), view?.top, firstVisiblePosition)
}

fun ScrollView.toScrollState(): ListState {
    return ListState(null, scrollY, null)
}

fun NestedScrollView.toScrollState(): ListState {
    return ListState(null, scrollY, null)
}

fun RecyclerView.toScrollState(): ListState {
    val state = layoutManager?.onSaveInstanceState()
    val view = getChildAt(0)
    // Only a LinearLayoutManager yields a position; any other manager, or no manager, gives null.
    val firstPosition = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
    return ListState(state, view?.top, firstPosition)
}

fun HeaderGridView.toScrollState(): ListState {
    val view = getChildAt(0)
    return ListState(onSaveInstanceState(), view?.top, firstVisiblePosition)
}
