/*
 * Binds one attachment to a strip cell. It sets a click that reports the bound position and loads
 * a square Glide thumbnail. It also switches the type icons, shows a marker for private items and
 * highlights the cell when its position equals the selected one. Every bind resets each of these,
 * because recycled views still carry state from their previous item. The owning adapter supplies
 * position and selectedPosition and must rebind rows whenever either changes.
 */
package app.attachments.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zenvalio.R
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.util.ViewHolderBase
import app.ui.binding.ImageStripBinding
import com.bumptech.glide.load.engine.DiskCacheStrategy

class AttachmentViewHolder(
    private val binding: ImageStripBinding,
    private val callbacks: ItemClickListener
) : ViewHolderBase(binding.root) {

    fun bind(item: ImageMetaData, position: Int, selectedPosition: Int) {
        // The position is captured when the row is bound. The adapter rebinds shifted rows after a
        // removal so this value stays current.
        binding.root.setOnClickListener {
            callbacks.onItemClick(position)
        }

        bindImage(item)
        bindStatus(item)
        bindCheckmark(item)
        bindBackground(position, selectedPosition)
    }

    private fun bindImage(item: ImageMetaData) {
        // The same icon serves for the placeholder, failure and a null model, and the result is
        // cropped to a square cropped_image_size on each side.
        val options = RequestOptions()
            .placeholder(R.drawable.ic_image_24)
            .error(R.drawable.ic_image_24)
            .fallback(R.drawable.ic_image_24)
            .override(
                resources.getDimensionPixelSize(R.dimen.cropped_image_size),
                resources.getDimensionPixelSize(R.dimen.cropped_image_size)
            )
            .centerCrop()
        when {
            // Online items load the small-size URL. If there is none, the view is cleared so a
            // recycled cell does not keep the previous image.
            item.online -> {
                item.sizes?.small?.url?.let {
                    Glide.with(binding.root.context)
                        .load(it)
                        .apply(options)
                        .into(binding.secondImage)
                } ?: Glide.with(binding.root.context).clear(binding.secondImage)
            }
            // Local photos and videos load from filePathPrepared and skip the disk cache. Other
            // local types skip loading, because bindStatus hides secondImage for them.
            item.isPhoto() || item.isVideo() -> {
                Glide.with(binding.root.context)
                    .load(item.filePathPrepared)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .apply(options)
                    .into(binding.secondImage)
            }
        }
    }

    private fun bindBackground(position: Int, selectedPosition: Int) {
        // Non-selected rows set the background to null so a recycled cell does not keep the
        // highlight.
        binding.root.background = if (position == selectedPosition) {
            ContextCompat.getDrawable(context, R.drawable.bg_selected_image_strip)
        } else null
    }

    private fun bindCheckmark(item: ImageMetaData) {
        // Only an explicit true shows the marker, so both false and null hide it.
        binding.fifthImage.visibility = if (item.isPrivate == true) View.VISIBLE else View.GONE
    }

    private fun bindStatus(item: ImageMetaData) {
        // Exactly one of firstImage, secondImage and thirdImage ends up visible for photo, video,
        // gpx and pdf, and none for other types.
        when {
            item.isPhoto() -> {
                binding.secondImage.visibility = View.VISIBLE
                binding.firstImage.visibility = View.GONE
                binding.thirdImage.visibility = View.GONE
            }
            item.isVideo() -> {
                binding.secondImage.visibility = View.VISIBLE
                binding.firstImage.visibility = View.GONE
                binding.thirdImage.visibility = View.GONE
                binding.fourthImage.visibility = View.VISIBLE
                // This early return keeps fourthImage visible for videos. Every other branch falls
                // through and hides it below.
                return
            }
            item.isGpx() -> {
                binding.secondImage.visibility = View.GONE
                binding.firstImage.visibility = View.VISIBLE
                binding.thirdImage.visibility = View.GONE
            }
            item.isPdf() -> {
                binding.secondImage.visibility = View.GONE
                binding.firstImage.visibility = View.GONE
                binding.thirdImage.visibility = View.VISIBLE
            }
            else -> {
                binding.secondImage.visibility = View.GONE
                binding.firstImage.visibility = View.GONE
                binding.thirdImage.visibility = View.GONE
            }
        }
        binding.fourthImage.visibility = View.GONE
    }

    /**
     * The owner implements this to receive the tapped row's position as it was at bind time.
     */
    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    companion object {
        /**
         * The view is inflated without attaching it to the parent, because RecyclerView attaches
         * holders itself.
         */
        fun create(parent: ViewGroup, callbacks: ItemClickListener): AttachmentViewHolder =
            AttachmentViewHolder(
                ImageStripBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                callbacks
            )
    }
}
