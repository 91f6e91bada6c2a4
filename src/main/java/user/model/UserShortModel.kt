package user.model

import app.attachments.asset.AttachmentUrlsModel

/**
 * A user as a footprint lists it: id, name, picture, and whether they own the footprint.
 */
data class UserShortModel(
    val id: String,
    val name: String?,
    val picture: AttachmentUrlsModel?,
    val owner: Boolean?,
)
