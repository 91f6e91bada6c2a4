package datamapping

import app.obtalor.remote.AttachmentUrlsSizesResponse
import app.attachments.asset.AttachmentUrlsSizesModel

class LocationDataMapper {

    /**
     * Response names differ: medium becomes mSize, large lSize, extraLarge origin. Null sizes stay
     * null.
     */
    fun map(from: AttachmentUrlsSizesResponse): AttachmentUrlsSizesModel {
        return AttachmentUrlsSizesModel(
                ms = from.ms?.run { PhotoDataMapper().map(this) },
                l = from.l?.run { PhotoDataMapper().map(this) },
                origin = from.origin?.run { PhotoDataMapper().map(this) }
        )
    }
}
