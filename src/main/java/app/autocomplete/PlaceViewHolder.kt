/*
 * Binds one autocomplete suggestion row: the place text, an optional address line, and either a
 * plain icon or a badge for places saved offline. A tap on the row calls onSelect, and a tap on
 * the badge calls onRemove, on the listener passed to create.
 */
package app.autocomplete

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.maps.model.AutocompletePlaceModel
import app.ui.binding.ListItemBinding
import com.zenvalio.core.util.ViewHolderBase

class PlaceViewHolder private constructor(
    private val binding: ListItemBinding,
    private val listener: OnPlaceSelectedListener
) : ViewHolderBase(binding.root) {

    fun bind(model: AutocompletePlaceModel) {
        binding.subtitleText.text = model.displayPlace
        // The address line is hidden when it is missing or equals the address's country code, so a
        // suggestion whose displayAddress equals its countryCode shows only the place text.
        if (model.displayAddress != null && model.displayAddress != model.address?.countryCode) {
            binding.titleText.text = model.displayAddress
            binding.titleText.visibility = View.VISIBLE
        } else {
            binding.titleText.visibility = View.GONE
        }

        // Exactly one of icon and badge is visible, chosen by isOfflineSaved.
        if (model.isOfflineSaved) {
            binding.iconImage.visibility = View.GONE
            binding.badgeImage.visibility = View.VISIBLE
        } else {
            binding.iconImage.visibility = View.VISIBLE
            binding.badgeImage.visibility = View.GONE
        }
        // Both listeners are set again on every bind, so a recycled row reports the model it now
        // shows.
        binding.badgeImage.setOnClickListener {
            listener.onRemove(model)
        }
        binding.root.setOnClickListener { listener.onSelect(model) }
    }

    interface OnPlaceSelectedListener {
        fun onSelect(model: AutocompletePlaceModel)
        fun onRemove(model: AutocompletePlaceModel)
    }

    companion object {
        fun create(parent: ViewGroup, onPlaceSelectedListener: OnPlaceSelectedListener): PlaceViewHolder = PlaceViewHolder(ListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), onPlaceSelectedListener)
    }

}
