/*
 * Wraps the entity's sizes, mapped through LocationMapper, in a new AttachmentUrlsModel.
 */
package datamapping

import app.attachments.asset.AttachmentUrlsModel
import app.attachments.data.AttachmentUrlsEntity

class TripMapper {

    fun map(from: AttachmentUrlsEntity): AttachmentUrlsModel {
        return AttachmentUrlsModel(
                sizes = LocationMapper().map(from.sizes)
        )
    }
}
