/*
 * Copies only the url of a model size into a new storage entity.
 */
package datamapping

import app.attachments.asset.AttachmentUrlSizeModel
import app.attachments.data.AttachmentUrlSizeEntity

class PhotoDtoMapper {

    fun map(from: AttachmentUrlSizeModel): AttachmentUrlSizeEntity {
        return AttachmentUrlSizeEntity(
                url = from.url
        )
    }
}
