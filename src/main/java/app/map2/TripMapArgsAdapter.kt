/*
 * Converts TripMapSharedViewModel.TripMapSharedArgs to and from a JSON object, one key at a time.
 * serializeArgs writes each non-null field under its key: user, trip, initialFootprint,
 * footprintCoordinates and cameraState. deserialize reads the same keys back and turns any absent
 * key into a null field, so the two methods must keep their key names in step. The injected gson
 * converts the nested values, while CameraState is written and rebuilt by hand.
 */
package app.map2

import com.zenvalio.core.datamodel.Footprint
import com.zenvalio.core.datamodel.Map
import com.zenvalio.core.datamodel.UserInfo
import app.footprint.model2.FootprintCoordinateModel
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraState
import com.mapbox.maps.EdgeInsets
import java.lang.reflect.Type

internal class TripMapArgsAdapter(
    private val gson: Gson,
) : JsonSerializer<TripMapSharedViewModel.TripMapSharedArgs>,
    JsonDeserializer<TripMapSharedViewModel.TripMapSharedArgs>
{

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): TripMapSharedViewModel.TripMapSharedArgs {
        val jsonObject = json.asJsonObject

        // A missing "user" key gives a null field rather than an error, and the same holds for the
        // other top-level keys.
        val userInfo = jsonObject.get("user")?.let {
            gson.fromJson(it, UserInfo::class.java)
        }

        val footprintMap = jsonObject.get("trip")?.let {
            gson.fromJson(it, Map::class.java)
        }

        val initialFootprint = jsonObject.get("initialFootprint")?.let {
            // normalizeImages runs on the parsed footprint before it goes into the args.
            gson.fromJson(it, Footprint::class.java).apply {
                normalizeImages(gson)
            }
        }

        val footprintCoordinates = jsonObject.get("footprintCoordinates")?.let {
            // The array class keeps the element type at runtime, so the coordinates are parsed as
            // an array and then copied into a List.
            gson.fromJson(it, Array<FootprintCoordinateModel>::class.java)?.toList()
        }

        val cameraStateJson = jsonObject.getAsJsonObject("cameraState")
        val cameraState = cameraStateJson?.let {

            val centerJson = it["center"]
            val center = gson.fromJson(centerJson, Point::class.java)

            // Missing values fall back to 0.0, so {"zoom": 12} gives zoom 12.0, pitch 0.0 and
            // bearing 0.0.
            val zoom = it["zoom"]?.asDouble ?: 0.0
            val pitch = it["pitch"]?.asDouble ?: 0.0
            val bearing = it["bearing"]?.asDouble ?: 0.0

            val paddingJson = it.getAsJsonObject("padding")
            // The sides are read as top, left, bottom, right, the same keys serializeArgs writes,
            // and each absent side becomes 0.0.
            val padding = EdgeInsets(
                paddingJson["top"]?.asDouble ?: 0.0,
                paddingJson["left"]?.asDouble ?: 0.0,
                paddingJson["bottom"]?.asDouble ?: 0.0,
                paddingJson["right"]?.asDouble ?: 0.0,
            )

            // The constructor takes center, padding, zoom, bearing, pitch in that order, which
            // differs from the JSON key order.
            CameraState(
                center,
                padding,
                zoom,
                bearing,
                pitch
            )
        }

        return TripMapSharedViewModel.TripMapSharedArgs(
            userInfo,
            footprintMap,
            cameraState,
            initialFootprint,
            footprintCoordinates
        )
    }

    /**
     * The tree is built with the injected gson and not with the passed context.
     */
    override fun serialize(
        src: TripMapSharedViewModel.TripMapSharedArgs,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
       return serializeArgs(src, typeOfSrc, context)
    }

    fun serializeArgs(
        src: TripMapSharedViewModel.TripMapSharedArgs,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        // Null fields are left out rather than written as JSON null, and deserialize reads a
        // left-out key as null.
        val json = JsonObject()

        src.userInfo?.let {
            json.add("user", gson.toJsonTree(it))
        }

        src.trip?.let {
            json.add("trip", gson.toJsonTree(it))
        }

        src.initialFootprint?.let {
            json.add("initialFootprint", gson.toJsonTree(it))
        }

        src.footprintCoordinates?.let {
            json.add("footprintCoordinates", gson.toJsonTree(it))
        }

        src.cameraState?.let {
            val cameraStateJson = JsonObject()

            val centerJson = gson.toJsonTree(it.center)
            cameraStateJson.add("center", centerJson)

            cameraStateJson.addProperty("zoom", it.zoom)
            cameraStateJson.addProperty("pitch", it.pitch)
            cameraStateJson.addProperty("bearing", it.bearing)

            val paddingJson = JsonObject()
            paddingJson.addProperty("top", it.padding.top)
            paddingJson.addProperty("left", it.padding.left)
            paddingJson.addProperty("bottom", it.padding.bottom)
            paddingJson.addProperty("right", it.padding.right)

            cameraStateJson.add("padding", paddingJson)

            json.add("cameraState", cameraStateJson)
        }

        return json
    }
}
