/*
 * Wraps the model's sizes, mapped through LocationDtoMapper, in a new storage entity.
 */
package datamapping

import app.attachments.asset.AttachmentUrlsModel
import app.attachments.data.AttachmentUrlsEntity

class TripDtoMapper {

    fun map(from: AttachmentUrlsModel): AttachmentUrlsEntity {
        return AttachmentUrlsEntity(
                sizes = LocationDtoMapper().map(from.sizes)
        )
    }
}
