/*
 * Calendar helpers on kotlinx LocalDateTime: a locale-dependent weekday position, whole-day
 * differences, month length, and date arithmetic that keeps the time of day unchanged. Private
 * java.time helpers supply the locale's first weekday and the leap-year rule.
 */
package app.datetime

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.Month
import kotlinx.datetime.daysUntil
import kotlinx.datetime.isoDayNumber
import kotlinx.datetime.plus

fun LocalDateTime.weekdayIndex(): Int {
    val firstDay = getFirstDayOfWeek()
    // Yields 1..7 counted from the locale's first day; for example, Sunday-first (7) and Wednesday
    // (3) give (3-7+7)%7+1 = 4.
    return (dayOfWeek.isoDayNumber - firstDay + 7) % 7 + 1
}

fun LocalDateTime.daysBetween(other: LocalDateTime): Int {
    // Compares dates only, so the time of day is ignored; the result is negative when other is
    // earlier.
    return date.daysUntil(other.date)
}

fun LocalDateTime.daysInMonth(): Int {
    return when (month) {
        Month.FEBRUARY -> {
            if (year.isLeapYear()) {
                29
            } else {
                28
            }
        }

        Month.APRIL, Month.JUNE, Month.SEPTEMBER, Month.NOVEMBER -> 30

        else -> 31
    }
}
fun LocalDateTime.plusPeriod(datePeriod: DatePeriod): LocalDateTime {
    val newDate = this.date.plus(datePeriod)
    return LocalDateTime(newDate, this.time)
}

fun LocalDateTime.plusTime(value: Long, dayTimeUnit: DateTimeUnit.DayBased): LocalDateTime {
    val newDate = this.date.plus(value, dayTimeUnit)
    return LocalDateTime(newDate, this.time)
}

/**
 * ISO number (Monday 1 … Sunday 7) of the first day of the week in the default locale.
 */
private fun getFirstDayOfWeek(): Int =
    java.time.temporal.WeekFields.of(java.util.Locale.getDefault()).firstDayOfWeek.value

private fun Int.isLeapYear(): Boolean = java.time.Year.isLeap(toLong())
