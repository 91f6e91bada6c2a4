/*
 * Builds the Json configuration. It ignores unknown keys, accepts non-strict input, and replaces
 * invalid values with property defaults.
 */
package app.storage

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object JsonProvider {
    private var json: Json? = null

    fun getJson() = json ?: Json {
        configureJson(this)
    }

    private fun configureJson(it: JsonBuilder) {
        it.ignoreUnknownKeys = true
        it.isLenient = true
        it.coerceInputValues = true
    }
}
