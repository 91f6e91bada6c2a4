/*
 * Turns route path models into a JSONArray with one object per route, in list order.
 */
package app.map2

import app.maps.model.MapRoutePathModel
import org.json.JSONArray
import org.json.JSONObject

// JSON helpers for route data
fun List<MapRoutePathModel>.toJson(): JSONArray =
    JSONArray().apply {
        // this@toJson is the list; a plain this here would be the JSONArray.
        this@toJson.forEach { route ->
            put(JSONObject().apply {
                put("id", route.id)
                put("polyline", route.polyline)
                put("transport", route.transport)
                put("planned", route.planned)
            })
        }
    }
