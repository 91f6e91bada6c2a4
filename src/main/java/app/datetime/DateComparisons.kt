/*
 * Named comparison helpers for kotlinx LocalDate built on its natural ordering, plus a conversion
 * to a LocalDateTime at midnight.
 */
package app.datetime

import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.atTime

fun LocalDate.isAfter(other: LocalDate): Boolean {
    return this > other

}

fun LocalDate.isBefore(other: LocalDate): Boolean {
    return this < other
}

/**
 * Inclusive: equal dates return true.
 */
fun LocalDate.isAtOrBefore(other: LocalDate): Boolean {
    return this <= other
}

fun LocalDate.atStartOfDay(): LocalDateTime {
    return this.atTime(0, 0)
}
