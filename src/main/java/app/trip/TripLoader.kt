/*
 * Sends a trip id as a form-encoded POST to the trip/calendar path and turns the reply into a
 * Result of TripCalendarResponse. loadTrip first sends the request, then reads the whole body as
 * text, and only then looks at the status. Only 200 is parsed as JSON. Any other status becomes
 * ApiFailure.ApiError carrying the status code and the body text.
 */
package app.trip

import app.api.ApiFailure
import app.tripcalendar.TripCalendarResponse
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.ParametersBuilder
import io.ktor.http.contentType
import io.ktor.http.path
import app.storage.JsonProvider
import kotlin.coroutines.cancellation.CancellationException

/**
 * Posts a trip id and wraps every outcome in a Result. Request, read and parse exceptions become
 * ApiFailure.UnknownError; a cancellation is passed on.
 */
class TripLoader(
    private val client: HttpClient
) {

    /**
     * Only the path is set here; the host and scheme are left to the client.
     */
    private fun HttpRequestBuilder.configureTripRequest(tripId: String) {
        url {
            path("trip", "calendar")
        }

        contentType(ContentType.Application.FormUrlEncoded)

        setBody(
            FormDataContent(
                ParametersBuilder().apply {
                    // A single form field, so tripId "42" gives the body trip=42.
                    append("trip", tripId)
                }.build()
            )
        )
    }

    suspend fun loadTrip(
        tripId: String
    ): Result<TripCalendarResponse> {

        val response = try {
            client.post {
                configureTripRequest(tripId)
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the coroutine still stops the caller instead of becoming
            // a failure.
            throw e
        } catch (e: Exception) {
            return Result.failure(ApiFailure.UnknownError(e))
        }

        val body = try {
            response.bodyAsText()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return Result.failure(ApiFailure.UnknownError(e))
        }

        return try {
            // For example, a 404 reply yields ApiError with code 404 and the body text as the
            // message.
            if (response.status == HttpStatusCode.OK) {
                val parsed = JsonProvider.getJson().decodeFromString<TripCalendarResponse>(body)

                Result.success(parsed)
            } else {
                Result.failure(
                    ApiFailure.ApiError(
                        code = response.status.value,
                        throwable = Exception(body)
                    )
                )
            }
        } catch (e: Exception) {
            Result.failure(ApiFailure.UnknownError(e))
        }
    }
}
