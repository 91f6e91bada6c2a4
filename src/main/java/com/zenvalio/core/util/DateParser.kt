package com.zenvalio.core.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads a footprint date as the server writes it, `yyyy-MM-dd HH:mm:ss` in local time. Text in
 * another form throws ParseException.
 */
object DateParser {
    fun parse(dateString: String): Date? =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateString)
}
