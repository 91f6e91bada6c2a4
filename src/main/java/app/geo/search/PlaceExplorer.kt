/*
 * Posts a form-encoded search to the explore/place path and decodes a 200 reply into
 * PlacesExploreResponse with the Json instance from JsonProvider. The form carries an optional
 * bounding box, an optional country code and a page number. A non-200 status becomes
 * ApiFailure.ApiError with the raw body. Cancellation is rethrown, and any other exception becomes
 * ApiFailure.UnknownError.
 */
package app.geo.search

import app.api.ApiFailure
import app.maps.model.PlacesExploreInputModel
import app.address.PlacesExploreResponse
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

class PlaceExplorer(private val client: HttpClient) {

    suspend fun explorePlaces(input: PlacesExploreInputModel, page: Int = 1): Result<PlacesExploreResponse> {
        try {
            val response = client.post {
                url {

                    path("explore/place")
                }
                contentType(ContentType.Application.FormUrlEncoded)
                val params = ParametersBuilder()

                // When a bounding box is present, its two corners become four fields. For example,
                // a southWest of lat 10.5 and lng 20.25 sends south_lat=10.5 and west_lng=20.25.
                // Without a box, none of the four fields are sent.
                input.boundingBoxModel?.apply {
                    params.append("south_lat", southWest.lat.toString())
                    params.append("west_lng", southWest.lng.toString())
                    params.append("north_lat", northEast.lat.toString())
                    params.append("east_lng", northEast.lng.toString())
                }
                // A null or empty code, or the literal text "null", sends no country filter.
                if (!input.countryCode.isNullOrEmpty() && input.countryCode != "null") {
                    params.append("country_code", input.countryCode)
                }
                // page is always sent and defaults to 1, so callers page through results by
                // passing 2, 3 and so on.
                params.append("page", page.toString())
                setBody(FormDataContent(params.build()))

            }
            val bodyText = response.bodyAsText()
            if (response.status == HttpStatusCode.OK) {
                val json = JsonProvider.getJson()
                val parsed = json.decodeFromString(
                    PlacesExploreResponse.serializer(),
                    bodyText
                )
                return Result.success(parsed)
            } else return Result.failure(ApiFailure.ApiError(response.status.value, Exception(bodyText)))
        } catch (exception: CancellationException) {
            // Rethrown so that cancellation is not reported as a failed Result.
            throw exception
        } catch (exception: Exception) {
            // Also covers decode errors when a 200 body does not match PlacesExploreResponse.
            return Result.failure(ApiFailure.UnknownError(exception))
        }
    }
}
