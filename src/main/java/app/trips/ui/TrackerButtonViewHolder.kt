/*
 * Shows the tracker button card. Clicks on its layout go to the listener, and bind swaps the image
 * to match one of four states.
 */
package app.trips.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.CardImageBinding
import com.zenvalio.core.util.ViewHolderBase

class TrackerButtonViewHolder private constructor(
    private val binding: CardImageBinding,
    private val callbacks: TrackerButtonListener
) : ViewHolderBase(binding.root) {

    enum class TrackerButtonState {
        OFF, DISABLED, TRACKING, WAITING
    }

    interface TrackerButtonListener {
        fun onClick()
    }

    init {
        // Registered once at creation, so rebinding with a new state never stacks listeners. The
        // click passes no state to the listener.
        binding.layout.setOnClickListener {
            callbacks.onClick()
        }
    }

    fun bind(state: TrackerButtonState) {
        // The when is an expression over the enum, so adding a state fails to compile until it
        // gets a drawable here.
        binding.imageView.setImageResource(
            when (state) {
                TrackerButtonState.OFF -> R.drawable.ic_tracker_button_off
                TrackerButtonState.DISABLED -> R.drawable.ic_tracker_button_disabled
                TrackerButtonState.TRACKING -> R.drawable.ic_tracker_button_tracking
                TrackerButtonState.WAITING -> R.drawable.ic_tracker_button_waiting
            }
        )
    }

    companion object {
        fun create(
            parent: ViewGroup,
            callbacks: TrackerButtonListener
        ): TrackerButtonViewHolder = TrackerButtonViewHolder(
            binding = CardImageBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            callbacks = callbacks
        )
    }
}
