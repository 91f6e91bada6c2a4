/*
 * Feeds a ViewPager2 one GalleryItemFragment per image, passing it the image, its position and the
 * shared callbacks. Item ids come from each image's hashCode, which lets FragmentStateAdapter
 * match saved fragments to items.
 */
package app.gallery2

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenvalio.core.datamodel.ImageMetaData
import app.gallery.GalleryItemFragment
import com.zenvalio.features.imageGallery.ImageGalleryBridge

/**
 * Adapter for displaying gallery images in a [androidx.viewpager2.widget.ViewPager2].
 */
class ImageGalleryPagerAdapter(
    fragment: Fragment,
    private val images: List<ImageMetaData>,
    private val callbacks: ImageGalleryBridge,
) : FragmentStateAdapter(fragment) {

    override fun createFragment(position: Int): Fragment =
        GalleryItemFragment.create(images[position], position, callbacks)

    override fun getItemCount(): Int = images.size

    override fun getItemId(position: Int): Long = images[position].hashCode().toLong()

    /**
     * Checks for an id by scanning the whole list and comparing hashes.
     */
    override fun containsItem(itemId: Long): Boolean = images.any { itemId == it.hashCode().toLong() }
}
