/*
 * Hosts the trip row as one item of an outer list and passes a single listener to the adapter as
 * both its trip and its tracker callbacks. Every scroll pushes the layout manager's saved state
 * out through saveScrollState. The first bind feeds a saved state back in, so the caller can keep
 * the row's position when the holder is recreated.
 */
package app.trips.ui

import android.os.Parcelable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecyclerBinding
import com.zenvalio.core.util.ViewHolderBase

class CurrentTripsViewHolder private constructor(
    private val binding: RecyclerBinding,
    private val callbacks: CurrentTripsListener
) : ViewHolderBase(binding.root) {

    interface CurrentTripsListener : TripViewHolder.TripListener, TrackerButtonViewHolder.TrackerButtonListener {
        fun saveScrollState(scrollState: Parcelable)
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: CurrentTripsListener): CurrentTripsViewHolder =
            CurrentTripsViewHolder(
                binding = RecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                callbacks = callbacks
            )
    }

    /**
     * Nested so it can reach the holder's private callbacks. It does nothing while the list has no
     * layout manager.
     */
    private class ScrollStateListener(
        private val binding: RecyclerBinding,
        private val holder: CurrentTripsViewHolder
    ) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            binding.list.layoutManager
                ?.onSaveInstanceState()
                ?.also { holder.callbacks.saveScrollState(it) }
        }
    }

    /**
     * Declared before the init block, so it is already built when init attaches it to the list.
     */
    private val adapter = CurrentTripsAdapter(callbacks, callbacks)
    private var scrollRestored = false

    init {
        // Scroll state needs to be persisted each time it is scrolled
        binding.list.addOnScrollListener(ScrollStateListener(binding, this))

        // Setup list
        val context = binding.root.context
        binding.list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.list.setHasFixedSize(true)
        binding.list.adapter = adapter
    }

    fun bind(
        hasNewTripButton: Boolean,
        state: CurrentTripsViewState,
        restoreScrollState: Parcelable?,
        scrollToTop: Boolean
    ) {
        adapter.updateState(hasNewTripButton, state)

        if (scrollToTop) {
            scrollToTop()
        }

        // Restoring runs once per holder and after scrollToTop, so on the first bind a saved
        // position wins over a requested jump to the start. Later binds never restore, even when
        // given a state.
        if (!scrollRestored) {
            restoreScrollState?.also { scrollState ->
                binding.list.layoutManager?.onRestoreInstanceState(scrollState)
            }
            scrollRestored = true
        }
    }

    fun scrollToTop(smooth: Boolean = false): Any =
        if (smooth) {
            binding.list.post {
                binding.list.smoothScrollToPosition(0)
            }
        } else {
            binding.list.scrollToPosition(0)
        }
}
