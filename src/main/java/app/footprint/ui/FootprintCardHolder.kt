/*
 * Wraps an empty frame layout in a list-item holder; the layout is inflated against the parent
 * without being attached, so the RecyclerView can add it itself, and binding does nothing.
 */
package app.footprint.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.binding.EmptyFrameBinding

class FootprintCardHolder(
    binding: EmptyFrameBinding
) : FootprintViewHolder2(binding.root) {
    companion object Factory {
        fun create(parent: ViewGroup): FootprintCardHolder {
            val inflater = LayoutInflater.from(parent.context)
            val itemBinding = EmptyFrameBinding.inflate(inflater, parent, false)
            return FootprintCardHolder(itemBinding)
        }
    }

    fun onBind() {}
}
