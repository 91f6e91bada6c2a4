/*
 * Holds a calendar breakdown of a GMT instant; ordering uses only timestamp, while data-class
 * equality compares every field.
 */
package app.time

data class GMTDate(
  private val seconds: Int,
  private val minutes: Int,
  private val hours: Int,
  private val dayOfWeek: DayOfWeek,
  private val dayOfMonth: Int,
  private val dayOfYear: Int,
  private val month: Month2,
  private val year: Int,
  private val timestamp: Long
) : Comparable<GMTDate> {

  private fun compareTimestamp(other: GMTDate) = timestamp.compareTo(other.timestamp)

  override fun compareTo(other: GMTDate) = compareTimestamp(other)

  companion object {
    // Built from millisecond zero, so it is midnight on 1 January 1970 in GMT.
    val EPOCH = fromMillis(0L)
  }
}
