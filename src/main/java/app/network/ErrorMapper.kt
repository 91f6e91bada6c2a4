package app.network

import app.api.ApiFailure
import app.api.Resource
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.serialization.SerializationException

/**
 * Turns an error of a network call into the error resource the repositories publish. An
 * ApiFailure is kept as it is; other errors become the ApiFailure of their kind.
 */
class ErrorMapper {
    fun map(throwable: Throwable): Resource<Nothing> = Resource.Error(toApiFailure(throwable))

    private fun toApiFailure(throwable: Throwable): ApiFailure = when (throwable) {
        is ApiFailure -> throwable
        is SocketTimeoutException -> ApiFailure.TimeoutError(throwable)
        is SerializationException -> ApiFailure.ParseError(throwable)
        is IOException -> ApiFailure.IOError(throwable)
        else -> ApiFailure.UnknownError(throwable)
    }
}
