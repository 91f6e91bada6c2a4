package datamapping

import app.attachments.remote.AttachmentUrlsSizesResponse
import app.attachments.asset.AttachmentUrlsSizesModel

class LocationDataMapper {

    /**
     * Response names differ: medium becomes ms, large l, extraLarge origin. Null sizes stay
     * null.
     */
    fun map(from: AttachmentUrlsSizesResponse): AttachmentUrlsSizesModel {
        return AttachmentUrlsSizesModel(
                ms = from.medium?.run { PhotoDataMapper().map(this) },
                l = from.large?.run { PhotoDataMapper().map(this) },
                origin = from.extraLarge?.run { PhotoDataMapper().map(this) }
        )
    }
}
