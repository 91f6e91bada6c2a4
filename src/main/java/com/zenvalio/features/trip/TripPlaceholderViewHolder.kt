/*
 * Supplies the row TripAdapter shows for an empty private trip to an online viewer who is not the
 * owner. It only inflates a plain root binding, detached from the parent, and holds no state.
 */
package com.zenvalio.features.trip

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.core.util.ViewHolderBase
import app.ui.binding.PlainRootBinding

class TripPlaceholderViewHolder private constructor(binding: PlainRootBinding) :
    ViewHolderBase(binding.root) {

    companion object {
        fun create(parent: ViewGroup): TripPlaceholderViewHolder {
            return TripPlaceholderViewHolder(
                PlainRootBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

}
