/*
 * Supplies the row TripAdapter puts at position 1 for an empty trip when the viewer is offline and
 * not the owner. The holder just inflates a linear binding, detached from the parent, and binds
 * nothing.
 */
package com.zenvalio.features.trip

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.core.util.ViewHolderBase
import app.ui.binding.SimpleLinearBinding

class TripSpacerViewHolder private constructor(binding: SimpleLinearBinding) :
    ViewHolderBase(binding.root) {

    companion object {
        fun create(parent: ViewGroup): TripSpacerViewHolder {
            return TripSpacerViewHolder(
                SimpleLinearBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

}
