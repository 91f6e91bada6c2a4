/*
 * A serializable short user record where only id is required. The name, picture and owner fields
 * default to null when they are missing from the input.
 */
package app.user.model

import app.attachments.remote.AttachmentUrlsResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.zenvalio.shared.features.user.data.remote.models.UserShortResponse")
data class UserShortResponse(
    val id: String,
    val name: String? = null,
    val picture: AttachmentUrlsResponse? = null,
    val owner: Int? = null
)
