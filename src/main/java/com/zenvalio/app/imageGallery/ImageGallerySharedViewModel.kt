/*
 * Declares the shared view model that carries the image gallery's navigation arguments, passing
 * the argument class and the id to the base class. The pager view model reads
 * ImageGallerySharedArgs through it by navArgsId and calls clear on it when the pager is cleared.
 */
package com.zenvalio.app.imageGallery

import android.app.Application
import com.zenvalio.app.sharedViewModel.BaseSharedViewModel
import com.zenvalio.app.sharedViewModel.BaseSharedViewModelArgs
import com.zenvalio.datamodel.ImageMetaData
import com.zenvalio.datamodel.UserInfo

class ImageGallerySharedViewModel(
    id: String,
    application: Application
) :
    BaseSharedViewModel<ImageGallerySharedViewModel.ImageGallerySharedArgs>(
        application,
        ImageGallerySharedViewModel.ImageGallerySharedArgs::class.java, id
    ) {

    /**
     * imagesFromHolder decides whether the pager takes its list from ImageGalleryDataHolder or
     * from attachments, and imageIndex gives the starting page.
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
    ) : BaseSharedViewModelArgs()



}
