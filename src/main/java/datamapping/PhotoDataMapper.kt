/*
 * Copies only the url of a response size into a new model size.
 */
package datamapping

import app.attachments.remote.AttachmentUrlSizeResponse
import app.attachments.asset.AttachmentUrlSizeModel

class PhotoDataMapper {

    fun map(from: AttachmentUrlSizeResponse): AttachmentUrlSizeModel {
        return AttachmentUrlSizeModel(
                url = from.url
        )
    }
}
