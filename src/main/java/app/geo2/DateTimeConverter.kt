package app.geo2

import kotlinx.datetime.LocalDate

/**
 * Room column form of dates: ISO "yyyy-MM-dd" text.
 */
object DateTimeConverter {
    fun fromLocalDate(value: LocalDate?): String? = value?.toString()

    fun toLocalDate(value: String?): LocalDate? = value?.let { LocalDate.parse(it) }
}
