/*
 * Turns an optional Calendar into display text: a fixed numeric year-month-day hour:minute:second
 * stamp, or locale-dependent medium date and short time strings. The date and time methods return
 * null when no calendar was given.
 */
package app.exif

import java.text.DateFormat
import java.util.Calendar

class CalendarFormatter(private val calendar: Calendar?) {

  fun formatTimestamp(): String {
    // Throws NullPointerException when the calendar is null, unlike the other two methods.
    val year = calendar!!.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH) + 1 // January is 0
    val dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
    val hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    val second = calendar.get(Calendar.SECOND)
    // %02d only pads to two digits: a four-digit year stays as is, and month 3 becomes 03.
    return String.format(
      "%02d-%02d-%02d %02d:%02d:%02d",
      year,
      month,
      dayOfMonth,
      hourOfDay,
      minute,
      second
    )
  }

  fun formatDate(): String? {
    calendar ?: return null
    val format = DateFormat.getDateInstance(DateFormat.MEDIUM)
    return format.format(calendar.time)
  }

  fun formatTime(): String? {
    calendar ?: return null
    val format = DateFormat.getTimeInstance(DateFormat.SHORT)
    return format.format(calendar.time)
  }
}
