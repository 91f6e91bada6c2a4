package footprint

import app.api.ApiFailure
import app.footprint.model.LikePageResponse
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

class LikeFootprintSender(
    private val client: HttpClient
) {
    /**
     * Exceptions from building, sending or parsing never escape, except cancellation; each
     * becomes ApiFailure.UnknownError.
     */
    suspend fun send(footprintId: String, page: Int): Result<LikePageResponse> {
        return try {
            val req = HttpRequestBuilder()
            req.url {
                path("footprint", "likes")
            }

            req.contentType(ContentType.Application.FormUrlEncoded)

            // form body with the footprint id and the page
            val parameters = ParametersBuilder()
            parameters.append("footprint", footprintId)
            parameters.append("page", page.toString())
            req.setBody(FormDataContent(parameters.build()))
            req.method = HttpMethod.Post

            val response = HttpStatement(req, client).execute()
            val body = response.bodyAsText()

            // A status other than 200 skips parsing and wraps the raw body text in ApiError with
            // the status code.
            if (response.status == HttpStatusCode.OK) {
                Result.success(
                    JsonProvider.getJson().decodeFromString(LikePageResponse.serializer(), body)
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
