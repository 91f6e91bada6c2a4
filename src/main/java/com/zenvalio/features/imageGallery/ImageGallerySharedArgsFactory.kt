/*
 * Defines the argument bundle the image gallery shares, and a SharedArgsViewModel subclass that
 * hands it the application, the bundle's class and an id.
 */
package com.zenvalio.features.imageGallery

import android.app.Application
import com.zenvalio.core.datamodel.ImageMetaData
import com.zenvalio.core.datamodel.UserInfo
import app.sharedsaved.RandomIdBase
import app.sharedsaved.SharedArgsViewModel

class ImageGallerySharedArgsFactory(
    id: String,
    application: Application
) :
    SharedArgsViewModel<ImageGallerySharedArgsFactory.ImageGallerySharedArgs>(
        application,
        ImageGallerySharedArgs::class.java, id
    ) {

    /**
     * imageIndex is the starting page, and imagesFromHolder makes the view model load images from
     * ListCache instead of attachments.
     */
    data class ImageGallerySharedArgs(
        val user: UserInfo,
        val attachmentId: String,
        val attachmentName: String,
        val attachmentTitle: String,
        val attachments: List<ImageMetaData>? = null,
        val imagesFromHolder: Boolean = false,
        val admin: Boolean = false,
        val imageIndex: Int = 0,
        val singleFootprint: Boolean = false
    ) : RandomIdBase()
}
