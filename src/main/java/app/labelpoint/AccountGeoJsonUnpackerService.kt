package app.labelpoint

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Looks up the outlines of the visited countries for the statistics map in the app's bundled
 * country shapes ([ASSET], a GeoJSON FeatureCollection whose features carry the properties
 * "code" (ISO 3166-1 alpha-2), "continent" and "label" ([lng, lat])). The file is read once;
 * without it no country is found.
 */
class AccountGeoJsonUnpackerService(private val context: Context) {

    private var shapes: Map<String, DescriptionDialog>? = null

    /** The countries among [countryCodes] that have a shape, by upper-case code. */
    suspend fun unpack(countryCodes: List<String>): Map<String, DescriptionDialog> {
        val all = shapes ?: withContext(Dispatchers.IO) { readShapes() }.also { shapes = it }
        return countryCodes
            .map { it.uppercase() }
            .distinct()
            .mapNotNull { code -> all[code]?.let { code to it } }
            .toMap()
    }

    private fun readShapes(): Map<String, DescriptionDialog> {
        val text = try {
            context.assets.open(ASSET).bufferedReader().use { it.readText() }
        } catch (e: java.io.IOException) {
            return emptyMap()
        }
        val features = Json.parseToJsonElement(text).jsonObject["features"]?.jsonArray ?: return emptyMap()
        return features.mapNotNull { element ->
            val feature = element as? JsonObject ?: return@mapNotNull null
            val properties = feature["properties"] as? JsonObject ?: return@mapNotNull null
            val code = properties["code"]?.jsonPrimitive?.contentOrNull?.uppercase() ?: return@mapNotNull null
            val label = (properties["label"] as? JsonArray)?.takeIf { it.size >= 2 }?.let {
                LabelPoint(it[0].jsonPrimitive.double, it[1].jsonPrimitive.double)
            }
            val continent = properties["continent"]?.jsonPrimitive?.contentOrNull ?: "UNKNOWN"
            code to DescriptionDialog(feature, label, continent)
        }.toMap()
    }

    companion object {
        const val ASSET = "country_shapes.geojson"
    }
}
