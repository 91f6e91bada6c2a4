/*
 * Flattens a Gson object's top-level members into a LinkedTreeMap that keeps insertion order,
 * where each value is the string form of a primitive or the JSON text of a nested element.
 */
package app.extensions

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.internal.LinkedTreeMap

fun JsonObject.toLinkedTreeMap(): LinkedTreeMap<String, Any> {
    val map = LinkedTreeMap<String, Any>()
    for ((key, value) in entrySet()) {
        // A JSON null becomes the literal text "null".
        map[key] = if (value.isJsonNull) {
            "null"
        } else {
            // Arrays, and elements whose asString throws UnsupportedOperationException, are
            // stored as their JSON text instead.
            if (value.isJsonArray) {
                value.toString()
            } else {
                try {
                    value.asString
                } catch (e: UnsupportedOperationException) {
                    value.toString()
                }
            }
        }
    }
    return map
}
