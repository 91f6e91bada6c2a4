/*
 * Builds a GET request from the configured base URL, a fixed path and query parameters, then reads
 * the reply body as text. A 200 reply is decoded as a JSON list of places. Any other status
 * becomes ApiFailure.ApiError, which carries the numeric status and the raw body. Other
 * exceptions, including a decode failure, become ApiFailure.UnknownError.
 */
package app.geo.search

import app.address.AutocompletePlaceResponse
import app.api.ApiFailure
import app.storage.JsonProvider
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.takeFrom
import io.ktor.http.path
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlin.coroutines.cancellation.CancellationException

/**
 * Wraps the autocomplete endpoint. Every outcome except cancellation comes back as a Result, so callers check success
 * or failure instead of catching exceptions.
 */
class AutocompleteClient(
    private val client: HttpClient,
    /** The service's base URL, from the `autocomplete_base_url` setting. */
    private val baseUrl: String
) {
    private val path: String = "/v1/autocomplete.php"
    private val key: String = "LOCATIONIQ_API_KEY"

    /**
     * ignoreUnknownKeys lets a reply carry fields that AutocompletePlaceResponse does not declare
     * without failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    suspend fun autocomplete(
        query: String,
        normalizeCity: Int = 1,
        limit: Int = 10,
        viewBox: String? = null,
        language: String = "en"
    ): Result<List<AutocompletePlaceResponse>> {
        return try {
            val response = client.get {
                url {
                    // takeFrom copies the scheme, host and port from baseUrl before the fixed path
                    // is set.
                    takeFrom(baseUrl)
                    path(this@AutocompleteClient.path)

                    parameters.append("key", key)
                    parameters.append("q", query)
                    parameters.append("dedupe", "1")
                    parameters.append("normalizecity", normalizeCity.toString())
                    parameters.append("limit", limit.toString())
                    // viewbox is the only parameter left out when absent. The others always go
                    // out, with defaults such as normalizecity=1, limit=10 and accept-language=en.
                    viewBox?.let { parameters.append("viewbox", it) }
                    parameters.append("accept-language", language)
                }
            }

            // The body is read before the status check, so the same text serves either as JSON to
            // decode or as the error message.
            val bodyText = response.bodyAsText()

            if (response.status == HttpStatusCode.OK) {
                // Falls back to the shared Json instance when this client has none
                val json = this.json ?: JsonProvider.getJson()
                val parsed = json.decodeFromString(
                    ListSerializer(AutocompletePlaceResponse.serializer()),
                    bodyText
                )

                Result.success(parsed)
            } else {
                // For example, a 401 reply yields ApiError(401, Exception(body)).
                Result.failure(ApiFailure.ApiError(response.status.value, Exception(bodyText)))
            }

        } catch (e: CancellationException) {
            // CancellationException is an Exception subclass, so without this rethrow the catch
            // below would turn cancellation into a failure Result.
            throw e
        } catch (e: Exception) {
            // Network errors and a malformed body on a 200 reply both end up here.
            Result.failure(ApiFailure.UnknownError(e))
        }
    }
}
