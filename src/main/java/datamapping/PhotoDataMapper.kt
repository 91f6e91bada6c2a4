package datamapping

import app.obtalor.remote.AttachmentUrlSizeResponse
import app.attachments.asset.AttachmentUrlSizeModel

class PhotoDataMapper {

    /**
     * Network response to model; only the url is carried over.
     */
    fun map(from: AttachmentUrlSizeResponse): AttachmentUrlSizeModel {
        return AttachmentUrlSizeModel(
                url = from.url
        )
    }
}
