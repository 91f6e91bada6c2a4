/*
 * Keeps an optional ImageGalleryPagerCallbacks in a ViewModel, which survives configuration
 * changes; it stays null until assigned.
 */
package com.zenvalio.app.imageGallery

import androidx.lifecycle.ViewModel

class ImageGalleryPagerItemCallbackViewModel(
): ViewModel() {
    var fragmentCallbacks: ImageGalleryPagerCallbacks? = null
}
