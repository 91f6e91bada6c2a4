package footprint

import app.api.ApiFailure
import app.footprint.model.FootprintSeenResponse
import app.storage.JsonProvider
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.ParametersBuilder
import io.ktor.http.contentType
import io.ktor.http.path
import kotlin.coroutines.cancellation.CancellationException

class SeenFootprintSender(
    private val client: HttpClient
) {
    /**
     * Throws only on cancellation: any other exception, including a failed parse of a success
     * body, is returned as ApiFailure.UnknownError.
     */
    suspend fun send(footprintId: String, page: Int): Result<FootprintSeenResponse> {
        return try {
            val req = HttpRequestBuilder()
            req.url {
                path("footprint", "seen")
            }

            req.contentType(ContentType.Application.FormUrlEncoded)

            // form body with the footprint id and the page
            val parameters = ParametersBuilder()
            parameters.append("footprint", footprintId)
            // Page goes out as its decimal text, so zero or negative values pass through
            // unchanged.
            parameters.append("page", page.toString())
            req.setBody(FormDataContent(parameters.build()))
            req.method = HttpMethod.Post

            val response = HttpStatement(req, client).execute()
            val body = response.bodyAsText()

            // Only 200 parses the body; any other returns ApiError with the status code
            // and the raw body as message.
            if (response.status == HttpStatusCode.OK) {
                Result.success(
                    JsonProvider.getJson().decodeFromString(FootprintSeenResponse.serializer(), body)
                )
            } else {
                Result.failure(ApiFailure.ApiError(response.status.value, Exception(body)))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(ApiFailure.UnknownError(e))
        }
    }
}
