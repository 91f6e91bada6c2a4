package app.geo2

import app.serialization.adapters.LocalDateTimeSerializer
import kotlinx.datetime.LocalDateTime

/**
 * Room column form of date-times: "yyyy-MM-dd HH:mm:ss" text. Reading also accepts the ISO form
 * with 'T'.
 */
object Converters {
    fun fromLocalDateTime(value: LocalDateTime?): String? =
        value?.toString()?.replace("T", " ")

    fun toLocalDateTime(value: String?): LocalDateTime? =
        value?.let { LocalDateTimeSerializer.parse(it) }
}
