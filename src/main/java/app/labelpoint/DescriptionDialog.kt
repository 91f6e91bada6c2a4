package app.labelpoint

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A visited country on the statistics map: its outline as a GeoJSON feature, the point its flag
 * is drawn at (none for a country too small to label) and the code of its continent ("EU", "AS" ...).
 */
@Serializable
data class DescriptionDialog(
    val geoJson: JsonObject,
    val position: LabelPoint? = null,
    val continent: String = "UNKNOWN",
)
