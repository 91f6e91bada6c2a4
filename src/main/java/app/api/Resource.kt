/*
 * Wraps the state of a request as Success, Error, Loading or Empty, and each state may carry data.
 * Only Error holds an ApiFailure, and errorMessage returns that failure's message; every other
 * state gives null.
 */
package app.api

sealed class Resource<out T>(private val initialData: T? = null) {
    abstract val data: T?

    data class Success<out T>(override val data: T?) : Resource<T>()

    /**
     * Error can carry data next to its failure; data defaults to null.
     */
    data class Error<out T>(
        val error: ApiFailure,
        override val data: T? = null
    ) : Resource<T>()

    data class Loading<out T>(override val data: T? = null) : Resource<T>()

    data class Empty<out T>(override val data: T? = null) : Resource<T>()

    val errorMessage: String?
        get() =
            when (this) {
                is Error -> this.error.message

                else -> null
            }

    /**
     * These three flags are plain type checks, so Empty makes all three false.
     */
    val isError: Boolean
        get() = this is Error

    val isLoading: Boolean
        get() = this is Loading

    val isSuccess: Boolean
        get() = this is Success
}
