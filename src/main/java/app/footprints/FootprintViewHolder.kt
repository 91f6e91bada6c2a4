/*
 * Binds one footprint to a place row: the image, name, planned overlay, date title, country flag
 * subtitle, selection divider and click handler. bind repeats every step each time the holder is
 * reused, so each view is reset from the new footprint and nothing from an earlier row lingers.
 * Clicks report the bound footprint to the listener passed to create.
 */
package app.footprints

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.PlaceItemBinding
import com.bumptech.glide.Glide
import com.zenvalio.core.util.DateParser
import com.zenvalio.core.util.ViewHolderBase
import com.zenvalio.core.util.setVisible
import app.footprint.model2.FootprintCoordinateModel
import java.text.SimpleDateFormat
import java.util.Locale

class FootprintViewHolder constructor(
    private val binding: PlaceItemBinding,
    private val listener: FootprintClickListener
) : ViewHolderBase(binding.root) {

    /**
     * Returns null for a null input or for a string DateParser cannot read. Otherwise it returns
     * an abbreviated month and a day number in the device locale.
     */
    private fun formatDate(date: String?): String? {
        return date?.let {
            val parsed = DateParser.parse(it) ?: return null
            SimpleDateFormat("MMM d", Locale.getDefault()).format(parsed)
        }
    }

    private fun bindImages(footprint: FootprintCoordinateModel) {
        try {
            // Loads the medium icon, falling back to the plain icon, and requests the plain icon
            // as a thumbnail to show until the main image arrives.
            Glide.with(context).load(footprint.getIconMedium() ?: footprint.icon)
                .thumbnail(Glide.with(context).load(footprint.icon))
                .into(binding.image)
        } catch (e: Exception) {
        }
    }

    private fun bindText(footprint: FootprintCoordinateModel) {
        binding.count.text = footprint.name
        binding.plannedOverlay.setVisible(footprint.isPlanned)
        // The title is cleared when the date does not format.
        binding.title.text = footprint.dateLocal.toString().let(::formatDate) ?: ""
        binding.subtitle.text = footprint.countryFlag ?: ""
    }

    private fun setOverlayVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the divider's space, so selecting a row does not shift
        // its layout.
        binding.divider.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun bindClick(footprint: FootprintCoordinateModel) {
        // Replaces any earlier listener, so a recycled row reports only the footprint it now
        // shows.
        binding.container.setOnClickListener {
            listener.onFootprintClicked(footprint)
        }
    }

    fun bind(footprintCoordinate: FootprintCoordinateModel, selected: Boolean) {
        bindImages(footprintCoordinate)
        bindClick(footprintCoordinate)
        setOverlayVisible(selected)
        bindText(footprintCoordinate)
    }

    interface FootprintClickListener {
        fun onFootprintClicked(footprint: FootprintCoordinateModel)
    }

    companion object {
        fun create(parent: ViewGroup, listener: FootprintClickListener): FootprintViewHolder {
            val binding = PlaceItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return FootprintViewHolder(binding, listener)
        }

        /**
         * Also the default type for every position that is not an icon row.
         */
        const val TYPE_CUSTOM = 1
    }
}
