/*
 * Supplies an empty row for the trip list. It only inflates a linear layout binding into the
 * parent, without attaching it, and has no listeners or bind method.
 */
package com.zenvalio.features.trip

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zenvalio.core.util.ViewHolderBase
import app.ui.binding.LinearLayoutBinding

class TripBlankViewHolder private constructor(binding: LinearLayoutBinding) :
    ViewHolderBase(binding.root) {

    companion object {

        fun create(parent: ViewGroup): TripBlankViewHolder {
            return TripBlankViewHolder(
                LinearLayoutBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }
    }
}
