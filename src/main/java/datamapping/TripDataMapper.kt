/*
 * Wraps the response's sizes, mapped through LocationDataMapper, in a new AttachmentUrlsModel.
 */
package datamapping

import app.attachments.remote.AttachmentUrlsResponse
import app.attachments.asset.AttachmentUrlsModel

class TripDataMapper {

    fun map(from: AttachmentUrlsResponse): AttachmentUrlsModel {
        return AttachmentUrlsModel(
                sizes = LocationDataMapper().map(from.sizes)
        )
    }
}
