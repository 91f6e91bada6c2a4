/*
 * Holds an HTTP client together with a JSON configuration, both supplied by the caller.
 */
package app.network

import io.ktor.client.HttpClient
import kotlinx.serialization.json.Json

class ApiService(
    private val client: HttpClient,
    private val json: Json,
)
