package com.zenvalio.core.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads the server's local date-times, "yyyy-MM-dd HH:mm:ss"; null when the text is null or does
 * not parse.
 */
object DateParser {
    fun parse(dateString: String?): Date? {
        if (dateString == null) return null
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateString)
        } catch (e: ParseException) {
            null
        }
    }
}
