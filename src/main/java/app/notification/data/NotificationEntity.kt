/*
 * Holds one notification record as a serializable data class whose content fields are nullable and
 * whose link identifiers default to null.
 */
package app.notification.data

import kotlinx.serialization.Serializable

/**
 * Fields without defaults, such as newsId, updatedOn and linkType, must appear in decoded input,
 * while the link ids with defaults may be omitted.
 */
@Serializable
data class NotificationEntity(
    val newsId: String,
    val date: String?,
    val text: String?,
    val icon: String?,
    val isNew: Boolean,
    val sticky: Boolean,
    val pictureType: String?,
    val pictureUrl: String?,
    val linkTripId: String? = null,
    val linkFootprintId: String? = null,
    val linkAttachmentId: String? = null,
    val updatedOn: Long,
    val linkUserId: String? = null,
    val linkType: Int,
    val linkUrl: String?
)
