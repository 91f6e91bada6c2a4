/*
 * Shows the owner's empty-trip row: a text plus two buttons whose taps go straight to an
 * EmptyTripListener. TripAdapter sets the text through setEmptyMessage on each bind.
 */
package com.zenvalio.features.trip

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.R
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.pick
import com.zenvalio.core.util.setClickAction
import app.ui.binding.ButtonPairBinding

class TripEmptyViewHolder private constructor(
    private val binding: ButtonPairBinding,
    private val callbacks: EmptyTripListener,
) : ViewHolderBase(binding.root) {

    init {
        // Listeners are set once at creation, so rebinding only has to change the message text.
        binding.buttonNewFootprintInTrip.setClickAction { callbacks.onNewFootprintClick() }
        binding.buttonInvite.setClickAction { callbacks.onShareTripClick() }
    }


    fun setEmptyMessage(isPrivate: Boolean) {
        // The string resource is chosen with pick, based on the trip's private flag.
        binding.text.setText(
            isPrivate.pick(
                R.string.toast_trip_marked_private_cannot_be_edited,
                R.string.text_description_can_be_edited_by_trip_owners
            )
        )
    }

    interface EmptyTripListener {
        fun onShareTripClick()
        fun onNewFootprintClick()
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: EmptyTripListener): TripEmptyViewHolder {
            return TripEmptyViewHolder(
                ButtonPairBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                callbacks
            )
        }
    }
}
