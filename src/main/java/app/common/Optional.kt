package app.common

/**
 * A value that is either set (possibly to null) or not set. State updates take one per field and
 * keep the old value of every field that is not set.
 */
data class Optional<T>(val value: T?, val isSet: Boolean) {

    /** [other] may be null where it comes from a Java field: a field not set keeps it as it is. */
    @Suppress("UNCHECKED_CAST")
    fun orElse(other: T?): T = (if (isSet) value else other) as T

    fun or(other: T?): T = orElse(other)

    companion object factory {
        fun <T> of(value: T): Optional<T> = Optional(value, true)

        fun <T> ofNullable(value: T?): Optional<T> = Optional(value, true)

        fun <T> empty(): Optional<T> = Optional(null, true)
    }
}
