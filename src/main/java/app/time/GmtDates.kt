/*
 * Converts epoch milliseconds into a GMTDate by reading fields from a GMT Calendar in the root
 * locale.
 */
package app.time

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

private val GMT: TimeZone = TimeZone.getTimeZone("GMT")

/**
 * A null timestamp leaves the fresh Calendar at the current time.
 */
fun fromMillis(timestamp: Long? = null): GMTDate {
  val calendar = Calendar.getInstance(GMT, Locale.ROOT)
  return calendar.fromCalendar(timestamp)
}

fun nowMillis(): Long {
  return System.currentTimeMillis()
}

fun Calendar.fromCalendar(timestamp: Long?): GMTDate {
  if (timestamp != null) timeInMillis = timestamp

  val gmtTimestamp = run {
    val zoneOffset = this[Calendar.ZONE_OFFSET]
    val daylightSavingTime = this[Calendar.DST_OFFSET]

    // Adds the calendar's zone and daylight offsets; with the GMT calendar from fromMillis both
    // are zero, so the timestamp is unchanged.
    timeInMillis + zoneOffset + daylightSavingTime
  }
  val seconds = this[Calendar.SECOND]
  val minutes = this[Calendar.MINUTE]
  val hours = this[Calendar.HOUR_OF_DAY]
  // Calendar numbers Sunday 1 through Saturday 7; adding 5 modulo 7 gives Monday 0 and Sunday 6.
  val dayOfWeek = DayOfWeek.from((this[Calendar.DAY_OF_WEEK] + 5) % 7)
  val dayOfMonth = this[Calendar.DAY_OF_MONTH]
  val dayOfYear = this[Calendar.DAY_OF_YEAR]
  val month = Month2.from(this[Calendar.MONTH])
  val year = this[Calendar.YEAR]

  return GMTDate(
     seconds = seconds,
     minutes = minutes,
     hours = hours,
     dayOfWeek = dayOfWeek,
     dayOfMonth = dayOfMonth,
     dayOfYear = dayOfYear,
     month = month,
     year = year,
     timestamp = gmtTimestamp
  )
}
