/*
 * Supplies ViewPager2 with one page fragment per image, and uses each image's hash code as its
 * page id. Because containsItem and getItemId use the same hash, FragmentStateAdapter can match
 * saved pages to images when the list changes.
 */
package com.zenvalio.app.imageGallery

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zenvalio.datamodel.ImageMetaData

class ImageGalleryFragmentPagerAdapter(
    fragment: Fragment,
    private val images: List<ImageMetaData>,
    private val callbacks: ImageGalleryPagerCallbacks
): FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Images with equal hash codes get the same id, so the adapter treats them as one item.
     */
    override fun containsItem(itemId: Long): Boolean {
        return images.any { it.hashCode().toLong() == itemId }
    }

    override fun getItemId(position: Int): Long {
        return images[position].hashCode().toLong()
    }

    override fun createFragment(position: Int): Fragment {
        return ImageGalleryPagerItemFragment.newInstance(images[position], position, callbacks)
    }
}
