/*
 * Renders either end row of the footprint list as three images, where the icon type picks which
 * single image is shown, or hides them all. The type is fixed when create builds the holder, so a
 * recycled holder keeps the icon it was built with. bindIcons must run on every bind to apply
 * visibility and to size the container. TYPE_FIRST and TYPE_LAST share one numbering with
 * FootprintViewHolder.TYPE_CUSTOM, so all three must stay distinct.
 */
package app.footprints

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.ui.binding.ThreeImageBinding
import com.zenvalio.core.util.ViewHolderBase

class FootprintIconViewHolder constructor(
    private val binding: ThreeImageBinding,
    private val iconType: IconType
) : ViewHolderBase(binding.root) {

    /**
     * START_ICON shows imageThree, END_ICON shows imageTwo and CURRENT_ICON shows imageOne.
     * NO_ICON hides all three but still keeps the row's width.
     */
    enum class IconType {
        START_ICON,
        END_ICON,
        CURRENT_ICON,
        NO_ICON
    }

    fun bindIcons() {
        when (iconType) {
            // Every branch sets all three images, so no visibility is left over from the layout's
            // defaults.
            IconType.START_ICON -> {
                binding.imageTwo.visibility = View.GONE
                binding.imageThree.visibility = View.VISIBLE
                binding.imageOne.visibility = View.GONE
            }

            IconType.END_ICON -> {
                binding.imageTwo.visibility = View.VISIBLE
                binding.imageThree.visibility = View.GONE
                binding.imageOne.visibility = View.GONE
            }

            IconType.NO_ICON -> {
                binding.imageThree.visibility = View.GONE
                binding.imageTwo.visibility = View.GONE
                binding.imageOne.visibility = View.GONE
            }

            IconType.CURRENT_ICON -> {
                binding.imageTwo.visibility = View.GONE
                binding.imageThree.visibility = View.GONE
                binding.imageOne.visibility = View.VISIBLE
            }
        }
        // half the screen width so the first and last items can be centered
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Example: on a 1080-pixel-wide screen the container becomes 540 pixels wide and as tall
        // as its parent. This replaces the layout params that came from inflation.
        binding.frameContainer.layoutParams = FrameLayout.LayoutParams(
            screenWidth / 2,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    companion object {
        /**
         * Inflates with attachToRoot false, so the RecyclerView attaches the view itself.
         */
        fun create(parent: ViewGroup, iconType: IconType): FootprintIconViewHolder {
            val binding = ThreeImageBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return FootprintIconViewHolder(binding, iconType)
        }

        /**
         * Must differ from FootprintViewHolder.TYPE_CUSTOM (1), since the adapter switches on all
         * three values.
         */
        const val TYPE_FIRST = 0
        const val TYPE_LAST = 2
    }
}
