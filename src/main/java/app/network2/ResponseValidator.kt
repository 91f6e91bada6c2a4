/*
 * Turns HTTP responses into ApiFailure exceptions: a non-2xx status is mapped by its range, and a
 * 2xx response whose body is a JSON object without an OK status becomes an ApiError. intercept
 * returns the same response when neither check throws.
 */
package app.network2

import app.api.ApiFailure
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive

// Custom validation interceptor
class ResponseValidator {
    suspend fun intercept(response: HttpResponse): HttpResponse {
        if (response.status.isSuccess()) {
            validateResponse(response)
        } else {
            throwForStatus(response)
        }
        return response
    }

    private fun throwForStatus(response: HttpResponse) {
        // Ranges map e.g. 404 to HttpError and 503 to ServerError; codes outside 300..599, such as
        // 1xx, fall to UnknownError.
        throw when (response.status.value) {
            in 300..399 -> ApiFailure.RedirectError(Throwable("Redirect error: ${response.status.value}"))
            in 400..499 -> ApiFailure.HttpError(Throwable("Client error: ${response.status.value}"))
            in 500..599 -> ApiFailure.ServerError(Throwable("Server error: ${response.status.value}"))
            else -> ApiFailure.UnknownError(Throwable("Unexpected error: ${response.status.value}"))
        }
    }

    private suspend fun validateResponse(response: HttpResponse) {
        val body = response.bodyAsText()
        // An empty body passes validation.
        if (body.isNotEmpty()) {
            // A body that is not a JSON object is not validated
            val json = try {
                Json.decodeFromString(JsonObject.serializer(), body)
            } catch (e: Exception) {
                null
            } ?: return
            val status = json[Headers.STATUS]
            // The primitive's text keeps its quotes, so a status "OK" matches; a missing status
            // gives the text "null", which does not match, and the body is treated as an error.
            if (status?.jsonPrimitive.toString().contains("OK")) return

            val message: String? = json[Headers.MESSAGE]?.jsonPrimitive?.contentOrNull
            // A code that is absent or not an integer falls back to 400 Bad Request.
            val code: Int = json[Headers.CODE]?.jsonPrimitive?.intOrNull ?: HttpStatusCode.BadRequest.value

            // E.g. {"status":"fail","message":"bad"} with no code throws ApiError(400, "bad").
            throw ApiFailure.ApiError(code, Throwable(message ?: "Unknown"))
        }
    }

    /**
     * Keys of the JSON body fields read by validateResponse.
     */
    object Headers {
        val STATUS = "status"
        val MESSAGE = "message"
        val CODE = "code"
    }
}
