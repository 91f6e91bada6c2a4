/*
 * Posts a form-encoded request to the coordinates path and decodes a 200 reply into
 * MapCoordinatesResponse using the Json instance from JsonProvider. Only the path is set here, so
 * the rest of the URL is left to the HttpClient's own defaults. A non-200 status becomes
 * ApiFailure.ApiError with the raw body. Cancellation is rethrown, and any other exception becomes
 * ApiFailure.UnknownError.
 */
package app.geo.search

import app.address.MapCoordinatesResponse
import app.api.ApiFailure
import app.maps.model.MapCoordinatesInputModel
import app.storage.JsonProvider
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.ParametersBuilder
import io.ktor.http.contentType
import io.ktor.http.path
import kotlin.coroutines.cancellation.CancellationException

class CoordinateLookup(private val client: HttpClient) {

    suspend fun lookupCoordinates(input: MapCoordinatesInputModel): Result<MapCoordinatesResponse> {
        try {
            val response = client.post {
                url {
                    path("coordinates")
                }
                contentType(ContentType.Application.FormUrlEncoded)
                val params = ParametersBuilder()
                // A null tripId or userId is left out of the form entirely. An input with both
                // null posts an empty form.
                input.tripId?.let { params.append("map", it) }
                input.userId?.let { params.append("user", it) }
                setBody(FormDataContent(params.build()))
            }
            // The text is read once and used either for decoding or as the error message.
            val bodyText = response.bodyAsText()
            if (response.status == HttpStatusCode.OK) {
                val json = JsonProvider.getJson()
                val parsed = json.decodeFromString(
                    MapCoordinatesResponse.serializer(),
                    bodyText
                )
                return Result.success(parsed)
            } else return Result.failure(ApiFailure.ApiError(response.status.value, Exception(bodyText)))
        } catch (exception: CancellationException) {
            // Rethrown so that the generic catch below does not swallow coroutine cancellation.
            throw exception
        } catch (exception: Exception) {
            // Also catches decode errors from a 200 reply whose body does not match
            // MapCoordinatesResponse.
            return Result.failure(ApiFailure.UnknownError(exception))
        }
    }
}
