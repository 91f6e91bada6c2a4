/*
 * Copies only the url of a stored size entity into a new model size.
 */
package datamapping

import app.attachments.asset.AttachmentUrlSizeModel
import app.attachments.data.AttachmentUrlSizeEntity

class PhotoMapper {

    fun map(from: AttachmentUrlSizeEntity): AttachmentUrlSizeModel {
        return AttachmentUrlSizeModel(
                url = from.url
        )
    }
}
