/*
 * Formats distances for display, choosing a band by size and passing numbers through locale-aware
 * formatting.
 */
package com.zenvalio.core.util

import android.content.Context
import com.zenvalio.core.R
import java.text.NumberFormat
import java.util.Locale

/**
 * Formats a distance in meters for display, appending a unit string for values
 * in the thousands and millions.
 */
fun format(
    context: Context,
    meters: Double,
    level: LengthLevel = LengthLevel.SHORT,
    locale: Locale = Locale.getDefault(),
): String {
    // Worked cases at SHORT level: 0.46 gives 0.5; exactly 0.0 falls through to the next band as
    // 0; 750 gives 750; 1,500 gives 1.5 plus the km string; 150,600 gives 151 plus km; 2,345,678
    // gives 2.3 plus the megaMeter string.
    return when {
        meters > -1 && meters < 1 && meters != 0.0 -> {
            val value = formatFixed(locale, meters, 1)
            "$value"
        }
        // MEDIUM keeps plain meters up to 9,999 instead of switching to km above 999; negatives
        // below -1 also land here.
        meters <= 999 || (level == LengthLevel.MEDIUM && meters <= 9999) -> {
            formatFixed(locale, meters, 0)
        }
        meters <= 99999 -> {
            // Floors to tenths instead of rounding: 12,399 gives 12.3, and 999.5 gives 0.9.
            val value = Math.floor(meters / 1000 * 10) / 10
            formatFixed(locale, value, 1) + context.resources.getString(R.string.km)
        }
        meters <= 999999 -> {
            val value = formatFixed(locale, meters / 1000, 0)
            value + context.resources.getString(R.string.km)
        }
        else -> {
            val value = Math.floor(meters / 1000000 * 10) / 10
            formatFixed(locale, value, 1) + context.resources.getString(R.string
                .megaMeter)
        }
    }
}

/**
 * Setting both minimum and maximum fraction digits makes the count exact, so 2 with one digit
 * shows as 2.0; separators follow the locale, giving 12,3 under German.
 */
private fun formatFixed(locale: Locale, value: Double, fractionDigits: Int = 0): String {
    val numberFormat: NumberFormat = NumberFormat.getNumberInstance(locale)
    numberFormat.maximumFractionDigits = fractionDigits
    numberFormat.minimumFractionDigits = fractionDigits
    return numberFormat.format(value)
}
