/*
 * Turns a stored sizes entity back into a model by mapping each of ms, l and origin with
 * PhotoMapper; a null size stays null.
 */
package datamapping

import app.attachments.asset.AttachmentUrlsSizesModel
import app.attachments.data.AttachmentUrlsSizesEntity

class LocationMapper {

    fun map(from: AttachmentUrlsSizesEntity): AttachmentUrlsSizesModel {
        return AttachmentUrlsSizesModel(
                ms = from.ms?.run { PhotoMapper().map(this) },
                l = from.l?.run { PhotoMapper().map(this) },
                origin = from.origin?.run { PhotoMapper().map(this) }
        )
    }
}
