/*
 * Shows a footprint as a simple text block. bind stores the footprint in the base class's
 * footprint field and sets the label to its name. The listeners set in init read that field when
 * tapped, sending body taps to onOpen and icon taps to onRemove.
 */
package com.zenvalio.features.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.core.datamodel.Footprint
import app.ui.binding.InfoBlockBinding
import app.footprint.ui.FootprintViewHolder2

class TextViewHolder private constructor(
    private val binding: InfoBlockBinding,
    private val callbacks: Callbacks
) : FootprintViewHolder2(binding.root) {

    /**
     * A null footprint is ignored, so the previously bound footprint and its tap targets stay in
     * place.
     */
    fun bind(footprint: Footprint?) {
        binding.bind(footprint ?: return)
    }

    interface Callbacks {
        fun onOpen(footprint: Footprint)
        fun onRemove(footprint: Footprint)
    }

    init {
        binding.body.setOnClickListener {
            footprint?.also(callbacks::onOpen)
        }
        binding.icon.setOnClickListener {
            footprint?.also(callbacks::onRemove)
        }
    }

    private fun InfoBlockBinding.bind(footprint: Footprint) {
        this@TextViewHolder.footprint = footprint
        label.text = footprint.name
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: Callbacks) = TextViewHolder(
            binding = InfoBlockBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            callbacks = callbacks
        )
    }
}
