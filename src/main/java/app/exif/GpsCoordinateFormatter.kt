/*
 * Formats a coordinate given in degrees as text, in decimal, degree:minute or degree:minute:second
 * form. The two public entry points guard the input differently and then share formatCoordinate.
 * That method strips the sign, splits off whole units and prints the remainder with up to six
 * decimals.
 */
package app.exif

import app.map.normalizeLongitude
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.floor

object GpsCoordinateFormatter {

  fun formatCoordinateChecked(value: Double, outputType: Int): String {
    // NaN or values outside -90..90 give "0" rather than an exception.
    if (value.isNaN() || value < -90 || value > 90) {
      return "0"
    }
    return formatCoordinate(value, outputType)
  }

  fun formatRoundedCoordinate(value: Double, outputType: Int): String {
    if (value.isNaN()) {
      return "0"
    }
    // Only NaN is rejected here. Any other value passes through normalizeLongitude before
    // formatting.
    return formatCoordinate(normalizeLongitude(value), outputType)
  }

  // outputType 0: decimal, 1: whole part and minutes, 2: whole part, minutes and seconds
  private fun formatCoordinate(value: Double, outputType: Int): String {
    // Any other outputType throws IllegalArgumentException.
    require(outputType == 0 || outputType == 1 || outputType == 2) {
      "outputType=$outputType"
    }
    var mutableValue = value
    val builder = StringBuilder()
    // The sign is written once up front, so the floor calls below work on a non-negative value.
    if (mutableValue < 0) {
      builder.append('-')
      mutableValue = -mutableValue
    }

    // Locale.ENGLISH fixes '.' as the decimal separator, and the pattern keeps at least one
    // integer digit.
    val formatter: NumberFormat = DecimalFormat("##0.######", DecimalFormatSymbols(Locale.ENGLISH))
    if (outputType == 1 || outputType == 2) {
      val degrees = floor(mutableValue).toInt()
      builder.append(degrees)
      builder.append(':')
      // For 12.5 with type 2: degrees 12, minutes 30.0, whole minutes 30, seconds 0, which gives
      // "12:30:0".
      val minutes = (mutableValue - degrees) * 60.0
      if (outputType == 2) {
        val wholeMinutes = floor(minutes).toInt()
        builder.append(wholeMinutes)
        builder.append(':')
        mutableValue = (minutes - wholeMinutes) * 60.0
      } else {
        mutableValue = minutes
      }
    }
    builder.append(formatter.format(mutableValue))
    return builder.toString()
  }
}
