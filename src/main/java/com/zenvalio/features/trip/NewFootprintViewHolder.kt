/*
 * Builds the trip-list row that sits under the header and passes taps on its message view to a
 * NewFootprintListener. The constructor is private, so holders come only from create, which
 * inflates the binding first.
 */
package com.zenvalio.features.trip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zenvalio.core.util.ViewHolderBase
import app.ui.binding.MessageBinding

class NewFootprintViewHolder private constructor(
    binding: MessageBinding, private val callbacks: NewFootprintListener
) : ViewHolderBase(binding.root) {

    interface NewFootprintListener {
        fun onNewFootprintClick()
    }

    init {
        // The listener is registered once per holder, so a recycled holder keeps forwarding taps
        // to the same listener.
        binding.message.setOnClickListener(::onButtonClick)
    }

    private fun onButtonClick(view: View) {
        callbacks.onNewFootprintClick()
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: NewFootprintListener): NewFootprintViewHolder {
            return NewFootprintViewHolder(
                MessageBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                callbacks
            )
        }
    }

}
