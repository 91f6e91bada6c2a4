package app.footprint.model2

import app.datetime.isAfter
import app.datetime.isBefore
import app.datetime.plusTime
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.until

data class FootprintShortModel(
    val id: String,
    val dateStart: LocalDateTime,
    val name: String,
    val nights: Int,
    val planned: Boolean
) {
    /**
     * Start plus one day per night, e.g. start on the 1st with 3 nights ends on the 4th.
     */
    val dateEnd: LocalDateTime
        get() = dateStart.plusTime(nights.toLong(), DateTimeUnit.DAY)

    fun remainingNights(date: LocalDate): Int {
        return if (date.isBefore(dateStart.date)) {
            // Start date is in the future, return all nights
            nights
        } else {
            if (date.isAfter(dateEnd.date)) {
                // the footprint is done.
                0
            } else {
                // Start date is today or in the past, calculate remaining nights
                val daysElapsed = dateStart.date.until(date, DateTimeUnit.DAY).toInt()
                // The end day gives 0, e.g. 3 nights from the 1st: 1 left on the 3rd.
                nights - daysElapsed
            }
        }
    }

    fun overlaps(other: FootprintShortModel): Boolean {
        // Inclusive by date, so one ending the day another starts overlaps it.
        return !(dateStart.date > other.dateEnd.date || dateEnd.date < other.dateStart.date)
    }

}
