/*
 * Builds an ImageSizes from an AttachmentUrlsSizesModel, copying only the url of each present
 * size. ms maps to small, l maps to large and origin maps to extraLarge, while an absent size
 * stays null.
 */
package app.imagedata

import app.attachments.asset.AttachmentUrlsSizesModel
import com.zenvalio.core.datamodel.ImageMetaData

class ImageSizesMapper {

    fun toImageSizes(from: AttachmentUrlsSizesModel) : ImageMetaData.ImageSizes {
        val imageUrls = ImageMetaData.ImageSizes()
        imageUrls.small = from.ms?.let { ImageMetaData.ImageSizes.ImageSize().apply { url = it.url } }
        imageUrls.large = from.l?.let { ImageMetaData.ImageSizes.ImageSize().apply { url = it.url } }
        imageUrls.extraLarge = from.origin?.let { ImageMetaData.ImageSizes.ImageSize().apply { url = it.url } }
        return imageUrls
    }

}
