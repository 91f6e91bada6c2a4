/*
 * Turns a sizes model into a storage entity by mapping each of ms, l and origin with
 * PhotoDtoMapper; a null size stays null.
 */
package datamapping

import app.attachments.asset.AttachmentUrlsSizesModel
import app.attachments.data.AttachmentUrlsSizesEntity

class LocationDtoMapper {

    fun map(from: AttachmentUrlsSizesModel): AttachmentUrlsSizesEntity {
        return AttachmentUrlsSizesEntity(
                ms = from.ms?.run { PhotoDtoMapper().map(this) },
                l = from.l?.run { PhotoDtoMapper().map(this) },
                origin = from.origin?.run { PhotoDtoMapper().map(this) }
        )
    }
}
