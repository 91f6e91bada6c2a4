/*
 * Builds a feed row holding a single button. create inflates the layout without attaching it to
 * the parent, and every tap on the button goes straight to the caller's onAction.
 */
package com.zenvalio.features.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.core.util.ViewHolderBase
import databinding.ButtonBinding

class ButtonViewHolder private constructor(
    binding: ButtonBinding,
    private val callbacks: Callbacks
) : ViewHolderBase(binding.root) {

    fun interface Callbacks { fun onAction() }

    init {
        binding.button.setOnClickListener {
            callbacks.onAction()
        }
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: Callbacks) = ButtonViewHolder(
            binding = ButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            callbacks = callbacks
        )
    }
}
