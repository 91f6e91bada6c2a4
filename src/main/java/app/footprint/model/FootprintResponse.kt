/*
 * Decodes a footprint payload with kotlinx.serialization into one data class with nested map and
 * location types. Nearly every field is nullable or has a default, so JSON that leaves keys out
 * still decodes. @SerialName links snake_case keys to the Kotlin names, and latest comments go
 * through a custom list serializer. isFullDay turns an integer flag into a boolean.
 */
package app.footprint.model

import app.address.PlaceResponse
import app.attachments.remote.AttachmentAssetResponse
import app.chat.ChatMessage
import app.chat.ChatMessageListSerializer
import app.user.model.UserShortResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails when it is missing. Missing keys fall back to an empty
 * text, "ltr" direction, altitude -9999, ixsatia 0 and planned false. The images key fills
 * attachments.
 */
@Serializable
data class FootprintResponse(
	val id: String,
	val next: String? = null,
	val prev: String? = null,
	val name: String? = null,
	val text: String = "",
	@SerialName("lang") val language: String? = null,
	@SerialName("text_dir") val textDirection: String = "ltr",
	@SerialName("text_private") val textPrivate: String? = null,
	val map: MapResponse? = null,
	@SerialName("user_id") val userId: String? = null,
	val users: List<UserShortResponse>? = null,
	val hasAdmin: Boolean? = null,
	val lat: Double? = null,
	val lng: Double? = null,
	@SerialName("subline") val dateString: String? = null,
	@SerialName("date_utc") val dateUTC: String? = null,
	@SerialName("date_local") val dateLocal: String? = null,
	val day: String? = null,
	val progress: Float? = null,
	val seens: String? = null,
	val placemark: String? = null,
	val privacy: String? = null,
	val archived: Boolean? = null,
	val ixsatia: Int = 0,
	@SerialName("private") val isPrivate: Boolean? = null,
	val planned: Boolean = false,
	@SerialName("private_link_secret") val privateLinkSecret: String? = null,
	@SerialName("hide_on_map") val hideOnMap: Boolean? = null,
	@SerialName("weather_icon") val weatherIcon: String? = null,
	@SerialName("weather_temperature") val weatherTemp: String? = null,
	val altitude: Int = -9999,
	val location: LocationResponse? = null,
	@SerialName("likes_total") val likesCount: Int? = null,
	val liked: Boolean? = null,
	val bookmarked: Boolean? = null,
	@SerialName("comments_total") val commentsCount: Int? = null,
	@SerialName("comments_disabled") val commentsDisabled: Boolean? = null,
	@SerialName("full_day") val dateFullDayInt: Int? = null,
	val translate: Boolean? = null,
	@SerialName("upload_error") val uploadError: String? = null,
	val translation: String? = null,
	@Serializable(with = ChatMessageListSerializer::class)
	@SerialName("latest_comments") val latestComments: List<ChatMessage>? = null,
	@SerialName("push_off") val pushOff: Boolean? = null,
	@SerialName("images") val attachments: List<AttachmentAssetResponse>? = null,
) {
	// Both fields are optional, so an empty object decodes with id and name as null.
	@Serializable
	data class MapResponse(
		val id: String? = null,
		val name: String? = null
	) {
		companion object
	}

	// True only when full_day is 1. Null, 0 or any other number gives false. It has no backing
	// field, so it is not serialized.
	val isFullDay: Boolean
		get() = dateFullDayInt == 1

	// Here altitude and temperature are strings, while the top-level altitude is an Int.
	@Serializable
	data class LocationResponse(
		val places: List<PlaceResponse>? = null,
		val temperature: String? = null,
		val altitude: String? = null
	) {
		companion object
	}
	companion object
}
