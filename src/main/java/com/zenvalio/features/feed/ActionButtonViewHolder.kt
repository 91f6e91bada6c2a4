/*
 * Wraps an inflated action-button layout as a list row whose whole root view is clickable and
 * forwards each click to an OnActionClickListener; the listener takes no arguments, so the row
 * carries no bound data.
 */
package com.zenvalio.features.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.core.util.ViewHolderBase
import databinding.ItemActionButtonBinding

class ActionButtonViewHolder private constructor(
    binding: ItemActionButtonBinding,
    private val callbacks: OnActionClickListener,
) : ViewHolderBase(binding.root) {

    fun interface OnActionClickListener {
        fun onActionClick()
    }

    init {
        binding.root.setOnClickListener {
            callbacks.onActionClick()
        }
    }

    companion object {
        fun create(parent: ViewGroup, callbacks: OnActionClickListener): ActionButtonViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the RecyclerView attaches the row itself.
            val binding = ItemActionButtonBinding.inflate(layoutInflater, parent, false)
            return ActionButtonViewHolder(binding, callbacks)
        }
    }
}
