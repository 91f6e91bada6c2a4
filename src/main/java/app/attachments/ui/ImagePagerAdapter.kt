/*
 * Supplies a ViewPager2 with one GalleryItemFragment per image, backed by a mutable list that
 * removeImage shrinks by key. Item ids come from computeKey, so FragmentStateAdapter can match the
 * fragments it keeps to images after the list changes.
 */
package app.attachments.ui

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.gallery.media.GalleryCallbacksHelper
import com.zenvalio.core.datamodel.ImageMetaData
import app.gallery.GalleryItemFragment

class ImagePagerAdapter(
    fragment: Fragment,
    private var images: MutableList<ImageMetaData>,
    private val callbacks: GalleryCallbacksHelper
) : FragmentStateAdapter(fragment) {
    private fun removeImageAt(position: Int) {
        if (position == -1) return
        images.removeAt(position)
        images = images.map {
            it.recordAttempt()
            it
        }.toMutableList()
        notifyItemRemoved(position)
        // Later pages shift down one index and are refreshed to match their new positions.
        notifyItemRangeChanged(position, images.size - position)
    }

    override fun getItemCount(): Int = images.size

    /**
     * containsItem uses the same key conversion, so the fragment of a removed image is found
     * missing and dropped.
     */
    override fun getItemId(position: Int): Long = images[position].computeKey().toLong()

    override fun containsItem(itemId: Long): Boolean = images.any { it.computeKey().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        val image = images[position]
        // The page index is fixed into the fragment when it is created.
        return GalleryItemFragment.create(image, position, callbacks)
    }

    fun removeImage(item: ImageMetaData) {
        val index = images.indexOfFirst { it.computeKey() == item.computeKey() }
        removeImageAt(index)
    }
}
