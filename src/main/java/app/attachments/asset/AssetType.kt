package app.attachments.asset

import app.serialization.adapters.AttachmentAssetTypeSerializer
import kotlinx.serialization.Serializable

/**
 * Kind of an attachment; value is the type string stored with it ("photo", "video", "gpx",
 * "pdf"), as ImageMetaData.type holds it.
 */
@Serializable(with = AttachmentAssetTypeSerializer::class)
enum class AssetType(val value: String) {
    PHOTO("photo"),
    VIDEO("video"),
    GPX("gpx"),
    PDF("pdf")
}
