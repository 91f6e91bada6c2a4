package com.zenvalio.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

/**
 * Renders country flag emoji to a bitmap.
 */
class FlagRenderer {

    /**
     * Upper-casing makes the lookup case-insensitive, so "gb-en" finds "GB-EN". Kotlin's
     * uppercase() ignores the device locale, so "it" still becomes "IT" on a Turkish locale.
     * Surrounding spaces are not trimmed, so " US" returns null.
     */
    private fun getFlagEmoji(countryCode: String): String? {
        // Look up the flag emoji for an upper-cased country code
        return COUNTRY_FLAGS[countryCode.uppercase()]
    }

    /**
     * Draws the text at a fixed size on a fresh transparent bitmap. The bitmap is as wide as the
     * text plus the shadow radius on each side, and as tall as the font's ascent-to-descent span.
     */
    private fun drawTextBitmap(context: Context, text: String, withShadow: Boolean): Bitmap {
        // Anti-aliasing smooths the glyph edges, which would otherwise look jagged against
        // whatever the bitmap is drawn over.
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = dpToPx(26f, context)
            // LEFT alignment makes the x passed to drawText the glyph's left edge. With CENTER or
            // RIGHT, the same x would push most of the glyph off the left side of the bitmap.
            textAlign = Paint.Align.LEFT
            typeface = Typeface.DEFAULT
        }

        val textBounds = Rect()
        textPaint.getTextBounds(text, 0, text.length, textBounds)

        // Height comes from the font metrics rather than the glyph bounds, so every flag bitmap at
        // a given size gets the same height whatever its glyph shape.
        val fm = textPaint.fontMetrics
        // Ascent is negative and descent positive, so their difference is the full line height.
        // For example, ascent -70 and descent 18 give 88 px. toInt() drops any fraction.
        val textHeight = (fm.descent - fm.ascent).toInt()
        // Negating the ascent puts the baseline that far down, so the top of the ascent lands on
        // row 0. An ascent of -70 gives a baseline y of 70.
        val baseY = -fm.ascent

        // With no shadow, the radius is 0. The width is then just the measured text, and the text
        // is drawn at x = 0.
        val shadowRadius = if (withShadow) dpToPx(4f, context) else 0f

        // Padding is added on both sides for the shadow blur. For example, text measuring 80 px
        // with a radius of 8 px gives 80 + 16 = 96 px. Bitmap.createBitmap rejects a width or
        // height of 0 or less, so the text must measure at least 1 px wide.
        val width = (textPaint.measureText(text) + 2 * shadowRadius).toInt()
        val height = textHeight

        // ARGB_8888 has an alpha channel, so unpainted pixels stay see-through and the shadow
        // keeps its partial transparency.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // The shadow layer has to be on the paint before drawText runs. Setting it afterwards
        // would leave this bitmap without a shadow.
        if (withShadow) {
            // An alpha of 102 out of 255 is 40% opaque black. The shadow is offset 1 dp downwards
            // with no horizontal offset.
            textPaint.setShadowLayer(shadowRadius, 0f, dpToPx(1f, context), Color.argb(102, 0, 0, 0))
        }

        // x is shifted by the shadow radius so the blur on the left is not clipped. y is the
        // baseline, not the top of the glyph.
        canvas.drawText(text, shadowRadius, baseY, textPaint)
        return bitmap
    }

    /**
     * Returns null without drawing anything when the code has no entry in COUNTRY_FLAGS, including
     * for an empty string. Otherwise it allocates a new bitmap on every call, and the caller owns
     * it.
     */
    fun createFlagBitmap(context: Context, countryCode: String, withShadow: Boolean): Bitmap? {
        val flagEmoji = getFlagEmoji(countryCode) ?: return null
        return drawTextBitmap(context, flagEmoji, withShadow)
    }

    /**
     * Keys must be upper case, because getFlagEmoji upper-cases the code before the lookup; a key
     * with lower-case letters could never be matched. Besides two-letter codes, the table holds
     * "EARTH" and "OCEAN" and hyphenated "GB-" subdivision keys. Some codes reuse another code's
     * emoji, as their comments note. mapOf keeps only the last value for a repeated key and
     * reports nothing, so a duplicate entry silently replaces the earlier one.
     */
    companion object {
        // Map country codes to flag emojis
        private val COUNTRY_FLAGS = mapOf(
            "EARTH" to "\uD83C\uDF0D", // Earth globe
            "OCEAN" to "\uD83C\uDF0A", // Water wave
            "AD" to "\uD83C\uDDE6\uD83C\uDDE9", // Andorra
            "AE" to "\uD83C\uDDE6\uD83C\uDDEA", // United Arab Emirates
            "AF" to "\uD83C\uDDE6\uD83C\uDDEB", // Afghanistan
            "AG" to "\uD83C\uDDE6\uD83C\uDDEC", // Antigua and Barbuda
            "AI" to "\uD83C\uDDE6\uD83C\uDDEE", // Anguilla
            "AL" to "\uD83C\uDDE6\uD83C\uDDF1", // Albania
            "AM" to "\uD83C\uDDE6\uD83C\uDDF2", // Armenia
            "AO" to "\uD83C\uDDE6\uD83C\uDDF4", // Angola
            "AQ" to "\uD83C\uDDE6\uD83C\uDDF6", // Antarctica
            "AR" to "\uD83C\uDDE6\uD83C\uDDF7", // Argentina
            "AS" to "\uD83C\uDDE6\uD83C\uDDF8", // American Samoa
            "AT" to "\uD83C\uDDE6\uD83C\uDDF9", // Austria
            "AU" to "\uD83C\uDDE6\uD83C\uDDFA", // Australia
            "AW" to "\uD83C\uDDE6\uD83C\uDDFC", // Aruba
            "AX" to "\uD83C\uDDE6\uD83C\uDDFD", // Aland Islands
            "AZ" to "\uD83C\uDDE6\uD83C\uDDFF", // Azerbaijan
            "BA" to "\uD83C\uDDE7\uD83C\uDDE6", // Bosnia and Herzegovina
            "BB" to "\uD83C\uDDE7\uD83C\uDDE7", // Barbados
            "BD" to "\uD83C\uDDE7\uD83C\uDDE9", // Bangladesh
            "BE" to "\uD83C\uDDE7\uD83C\uDDEA", // Belgium
            "BF" to "\uD83C\uDDE7\uD83C\uDDEB", // Burkina Faso
            "BG" to "\uD83C\uDDE7\uD83C\uDDEC", // Bulgaria
            "BH" to "\uD83C\uDDE7\uD83C\uDDED", // Bahrain
            "BI" to "\uD83C\uDDE7\uD83C\uDDEE", // Burundi
            "BJ" to "\uD83C\uDDE7\uD83C\uDDEF", // Benin
            "BL" to "\uD83C\uDDE7\uD83C\uDDF1", // Saint Barthelemy
            "BM" to "\uD83C\uDDE7\uD83C\uDDF2", // Bermuda
            "BN" to "\uD83C\uDDE7\uD83C\uDDF3", // Brunei
            "BO" to "\uD83C\uDDE7\uD83C\uDDF4", // Bolivia
            "BQ" to "\uD83C\uDDE7\uD83C\uDDF6", // Bonaire, Sint Eustatius and Saba
            "BR" to "\uD83C\uDDE7\uD83C\uDDF7", // Brazil
            "BS" to "\uD83C\uDDE7\uD83C\uDDF8", // Bahamas
            "BT" to "\uD83C\uDDE7\uD83C\uDDF9", // Bhutan
            "BV" to "\uD83C\uDDE7\uD83C\uDDFB", // Bouvet Island
            "BW" to "\uD83C\uDDE7\uD83C\uDDFC", // Botswana
            "BY" to "\uD83C\uDDE7\uD83C\uDDFE", // Belarus
            "BZ" to "\uD83C\uDDE7\uD83C\uDDFF", // Belize
            "CA" to "\uD83C\uDDE8\uD83C\uDDE6", // Canada
            "CC" to "\uD83C\uDDE8\uD83C\uDDE8", // Cocos (Keeling) Islands
            "CD" to "\uD83C\uDDE8\uD83C\uDDE9", // Democratic Republic of the Congo
            "CF" to "\uD83C\uDDE8\uD83C\uDDEB", // Central African Republic
            "CG" to "\uD83C\uDDE8\uD83C\uDDEC", // Congo
            "CH" to "\uD83C\uDDE8\uD83C\uDDED", // Switzerland
            "CI" to "\uD83C\uDDE8\uD83C\uDDEE", // Cote d'Ivoire
            "CK" to "\uD83C\uDDE8\uD83C\uDDF0", // Cook Islands
            "CL" to "\uD83C\uDDE8\uD83C\uDDF1", // Chile
            "CM" to "\uD83C\uDDE8\uD83C\uDDF2", // Cameroon
            "CN" to "\uD83C\uDDE8\uD83C\uDDF3", // China
            "CO" to "\uD83C\uDDE8\uD83C\uDDF4", // Colombia
            "CR" to "\uD83C\uDDE8\uD83C\uDDF7", // Costa Rica
            "CU" to "\uD83C\uDDE8\uD83C\uDDFA", // Cuba
            "CV" to "\uD83C\uDDE8\uD83C\uDDFB", // Cape Verde
            "CW" to "\uD83C\uDDE8\uD83C\uDDFC", // Curacao
            "CX" to "\uD83C\uDDE8\uD83C\uDDFD", // Christmas Island
            "CY" to "\uD83C\uDDE8\uD83C\uDDFE", // Cyprus
            "CZ" to "\uD83C\uDDE8\uD83C\uDDFF", // Czech Republic
            "DE" to "\uD83C\uDDE9\uD83C\uDDEA", // Germany
            "DJ" to "\uD83C\uDDE9\uD83C\uDDEF", // Djibouti
            "DK" to "\uD83C\uDDE9\uD83C\uDDF0", // Denmark
            "DM" to "\uD83C\uDDE9\uD83C\uDDF2", // Dominica
            "DO" to "\uD83C\uDDE9\uD83C\uDDF4", // Dominican Republic
            "DZ" to "\uD83C\uDDE9\uD83C\uDDFF", // Algeria
            "EC" to "\uD83C\uDDEA\uD83C\uDDE8", // Ecuador
            "EE" to "\uD83C\uDDEA\uD83C\uDDEA", // Estonia
            "EG" to "\uD83C\uDDEA\uD83C\uDDEC", // Egypt
            "EH" to "\uD83C\uDDEA\uD83C\uDDED", // Western Sahara
            "ER" to "\uD83C\uDDEA\uD83C\uDDF7", // Eritrea
            "ES" to "\uD83C\uDDEA\uD83C\uDDF8", // Spain
            "ET" to "\uD83C\uDDEA\uD83C\uDDF9", // Ethiopia
            "FI" to "\uD83C\uDDEB\uD83C\uDDEE", // Finland
            "FJ" to "\uD83C\uDDEB\uD83C\uDDEF", // Fiji
            "FK" to "\uD83C\uDDEB\uD83C\uDDF0", // Falkland Islands
            "FM" to "\uD83C\uDDEB\uD83C\uDDF2", // Micronesia
            "FO" to "\uD83C\uDDEB\uD83C\uDDF4", // Faroe Islands
            "FR" to "\uD83C\uDDEB\uD83C\uDDF7", // France
            "GA" to "\uD83C\uDDEC\uD83C\uDDE6", // Gabon
            "GB" to "\uD83C\uDDEC\uD83C\uDDE7", // United Kingdom
            "GB-NI" to "\uD83C\uDDEC\uD83C\uDDE7", // United Kingdom (Northern Ireland) - uses GB flag
            "GB-EN" to "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC65\uDB40\uDC6E\uDB40\uDC67\uDB40\uDC7F", // England
            "GB-SC" to "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC73\uDB40\uDC63\uDB40\uDC74\uDB40\uDC7F", // Scotland
            "GB-WL" to "\uD83C\uDFF4\uDB40\uDC67\uDB40\uDC62\uDB40\uDC77\uDB40\uDC6C\uDB40\uDC73\uDB40\uDC7F", // Wales
            "GD" to "\uD83C\uDDEC\uD83C\uDDE9", // Grenada
            "GE" to "\uD83C\uDDEC\uD83C\uDDEA", // Georgia
            "GF" to "\uD83C\uDDEC\uD83C\uDDEB", // French Guiana
            "GG" to "\uD83C\uDDEC\uD83C\uDDEC", // Guernsey
            "GH" to "\uD83C\uDDEC\uD83C\uDDED", // Ghana
            "GI" to "\uD83C\uDDEC\uD83C\uDDEE", // Gibraltar
            "GL" to "\uD83C\uDDEC\uD83C\uDDF1", // Greenland
            "GM" to "\uD83C\uDDEC\uD83C\uDDF2", // Gambia
            "GN" to "\uD83C\uDDEC\uD83C\uDDF3", // Guinea
            "GP" to "\uD83C\uDDEC\uD83C\uDDF5", // Guadeloupe
            "GQ" to "\uD83C\uDDEC\uD83C\uDDF6", // Equatorial Guinea
            "GR" to "\uD83C\uDDEC\uD83C\uDDF7", // Greece
            "GS" to "\uD83C\uDDEC\uD83C\uDDF8", // South Georgia
            "GT" to "\uD83C\uDDEC\uD83C\uDDF9", // Guatemala
            "GU" to "\uD83C\uDDEC\uD83C\uDDFA", // Guam
            "GW" to "\uD83C\uDDEC\uD83C\uDDFC", // Guinea-Bissau
            "GY" to "\uD83C\uDDEC\uD83C\uDDFE", // Guyana
            "HK" to "\uD83C\uDDED\uD83C\uDDF0", // Hong Kong
            "HM" to "\uD83C\uDDED\uD83C\uDDF2", // Heard and McDonald Islands
            "HN" to "\uD83C\uDDED\uD83C\uDDF3", // Honduras
            "HR" to "\uD83C\uDDED\uD83C\uDDF7", // Croatia
            "HT" to "\uD83C\uDDED\uD83C\uDDF9", // Haiti
            "HU" to "\uD83C\uDDED\uD83C\uDDFA", // Hungary
            "ID" to "\uD83C\uDDEE\uD83C\uDDE9", // Indonesia
            "IE" to "\uD83C\uDDEE\uD83C\uDDEA", // Ireland
            "IL" to "\uD83C\uDDEE\uD83C\uDDF1", // Israel
            "IM" to "\uD83C\uDDEE\uD83C\uDDF2", // Isle of Man
            "IN" to "\uD83C\uDDEE\uD83C\uDDF3", // India
            "IO" to "\uD83C\uDDEE\uD83C\uDDF4", // British Indian Ocean Territory
            "IQ" to "\uD83C\uDDEE\uD83C\uDDF6", // Iraq
            "IR" to "\uD83C\uDDEE\uD83C\uDDF7", // Iran
            "IS" to "\uD83C\uDDEE\uD83C\uDDF8", // Iceland
            "IT" to "\uD83C\uDDEE\uD83C\uDDF9", // Italy
            "JE" to "\uD83C\uDDEF\uD83C\uDDEA", // Jersey
            "JM" to "\uD83C\uDDEF\uD83C\uDDF2", // Jamaica
            "JO" to "\uD83C\uDDEF\uD83C\uDDF4", // Jordan
            "JP" to "\uD83C\uDDEF\uD83C\uDDF5", // Japan
            "KE" to "\uD83C\uDDF0\uD83C\uDDEA", // Kenya
            "KG" to "\uD83C\uDDF0\uD83C\uDDEC", // Kyrgyzstan
            "KH" to "\uD83C\uDDF0\uD83C\uDDED", // Cambodia
            "KI" to "\uD83C\uDDF0\uD83C\uDDEE", // Kiribati
            "KM" to "\uD83C\uDDF0\uD83C\uDDF2", // Comoros
            "KN" to "\uD83C\uDDF0\uD83C\uDDF3", // Saint Kitts and Nevis
            "KP" to "\uD83C\uDDF0\uD83C\uDDF5", // North Korea
            "KR" to "\uD83C\uDDF0\uD83C\uDDF7", // South Korea
            "KW" to "\uD83C\uDDF0\uD83C\uDDFC", // Kuwait
            "KY" to "\uD83C\uDDF0\uD83C\uDDFE", // Cayman Islands
            "KZ" to "\uD83C\uDDF0\uD83C\uDDFF", // Kazakhstan
            "LA" to "\uD83C\uDDF1\uD83C\uDDE6", // Laos
            "LB" to "\uD83C\uDDF1\uD83C\uDDE7", // Lebanon
            "LC" to "\uD83C\uDDF1\uD83C\uDDE8", // Saint Lucia
            "LI" to "\uD83C\uDDF1\uD83C\uDDEE", // Liechtenstein
            "LK" to "\uD83C\uDDF1\uD83C\uDDF0", // Sri Lanka
            "LR" to "\uD83C\uDDF1\uD83C\uDDF7", // Liberia
            "LS" to "\uD83C\uDDF1\uD83C\uDDF8", // Lesotho
            "LT" to "\uD83C\uDDF1\uD83C\uDDF9", // Lithuania
            "LU" to "\uD83C\uDDF1\uD83C\uDDFA", // Luxembourg
            "LV" to "\uD83C\uDDF1\uD83C\uDDFB", // Latvia
            "LY" to "\uD83C\uDDF1\uD83C\uDDFE", // Libya
            "MA" to "\uD83C\uDDF2\uD83C\uDDE6", // Morocco
            "MC" to "\uD83C\uDDF2\uD83C\uDDE8", // Monaco
            "MD" to "\uD83C\uDDF2\uD83C\uDDE9", // Moldova
            "ME" to "\uD83C\uDDF2\uD83C\uDDEA", // Montenegro
            "MF" to "\uD83C\uDDEB\uD83C\uDDF7", // Saint Martin (French part) - uses France flag
            "MG" to "\uD83C\uDDF2\uD83C\uDDEC", // Madagascar
            "MH" to "\uD83C\uDDF2\uD83C\uDDED", // Marshall Islands
            "MK" to "\uD83C\uDDF2\uD83C\uDDF0", // North Macedonia
            "ML" to "\uD83C\uDDF2\uD83C\uDDF1", // Mali
            "MM" to "\uD83C\uDDF2\uD83C\uDDF2", // Myanmar
            "MN" to "\uD83C\uDDF2\uD83C\uDDF3", // Mongolia
            "MO" to "\uD83C\uDDF2\uD83C\uDDF4", // Macau
            "MP" to "\uD83C\uDDF2\uD83C\uDDF5", // Northern Mariana Islands
            "MQ" to "\uD83C\uDDF2\uD83C\uDDF6", // Martinique
            "MR" to "\uD83C\uDDF2\uD83C\uDDF7", // Mauritania
            "MS" to "\uD83C\uDDF2\uD83C\uDDF8", // Montserrat
            "MT" to "\uD83C\uDDF2\uD83C\uDDF9", // Malta
            "MU" to "\uD83C\uDDF2\uD83C\uDDFA", // Mauritius
            "MV" to "\uD83C\uDDF2\uD83C\uDDFB", // Maldives
            "MW" to "\uD83C\uDDF2\uD83C\uDDFC", // Malawi
            "MX" to "\uD83C\uDDF2\uD83C\uDDFD", // Mexico
            "MY" to "\uD83C\uDDF2\uD83C\uDDFE", // Malaysia
            "MZ" to "\uD83C\uDDF2\uD83C\uDDFF", // Mozambique
            "NA" to "\uD83C\uDDF3\uD83C\uDDE6", // Namibia
            "NC" to "\uD83C\uDDF3\uD83C\uDDE8", // New Caledonia
            "NE" to "\uD83C\uDDF3\uD83C\uDDEA", // Niger
            "NF" to "\uD83C\uDDF3\uD83C\uDDEB", // Norfolk Island
            "NG" to "\uD83C\uDDF3\uD83C\uDDEC", // Nigeria
            "NI" to "\uD83C\uDDF3\uD83C\uDDEE", // Nicaragua
            "NL" to "\uD83C\uDDF3\uD83C\uDDF1", // Netherlands
            "NO" to "\uD83C\uDDF3\uD83C\uDDF4", // Norway
            "NP" to "\uD83C\uDDF3\uD83C\uDDF5", // Nepal
            "NR" to "\uD83C\uDDF3\uD83C\uDDF7", // Nauru
            "NU" to "\uD83C\uDDF3\uD83C\uDDFA", // Niue
            "NZ" to "\uD83C\uDDF3\uD83C\uDDFF", // New Zealand
            "OM" to "\uD83C\uDDF4\uD83C\uDDF2", // Oman
            "PA" to "\uD83C\uDDF5\uD83C\uDDE6", // Panama
            "PE" to "\uD83C\uDDF5\uD83C\uDDEA", // Peru
            "PF" to "\uD83C\uDDF5\uD83C\uDDEB", // French Polynesia
            "PG" to "\uD83C\uDDF5\uD83C\uDDEC", // Papua New Guinea
            "PH" to "\uD83C\uDDF5\uD83C\uDDED", // Philippines
            "PK" to "\uD83C\uDDF5\uD83C\uDDF0", // Pakistan
            "PL" to "\uD83C\uDDF5\uD83C\uDDF1", // Poland
            "PM" to "\uD83C\uDDF5\uD83C\uDDF2", // Saint Pierre and Miquelon
            "PN" to "\uD83C\uDDF5\uD83C\uDDF3", // Pitcairn
            "PR" to "\uD83C\uDDF5\uD83C\uDDF7", // Puerto Rico
            "PS" to "\uD83C\uDDF5\uD83C\uDDF8", // Palestinian Territory
            "PT" to "\uD83C\uDDF5\uD83C\uDDF9", // Portugal
            "PW" to "\uD83C\uDDF5\uD83C\uDDFC", // Palau
            "PY" to "\uD83C\uDDF5\uD83C\uDDFE", // Paraguay
            "QA" to "\uD83C\uDDF6\uD83C\uDDE6", // Qatar
            "RE" to "\uD83C\uDDEB\uD83C\uDDF7", // Reunion - uses France flag
            "RO" to "\uD83C\uDDF7\uD83C\uDDF4", // Romania
            "RS" to "\uD83C\uDDF7\uD83C\uDDF8", // Serbia
            "RU" to "\uD83C\uDDF7\uD83C\uDDFA", // Russia
            "RW" to "\uD83C\uDDF7\uD83C\uDDFC", // Rwanda
            "SA" to "\uD83C\uDDF8\uD83C\uDDE6", // Saudi Arabia
            "SB" to "\uD83C\uDDF8\uD83C\uDDE7", // Solomon Islands
            "SC" to "\uD83C\uDDF8\uD83C\uDDE8", // Seychelles
            "SD" to "\uD83C\uDDF8\uD83C\uDDE9", // Sudan
            "SE" to "\uD83C\uDDF8\uD83C\uDDEA", // Sweden
            "SG" to "\uD83C\uDDF8\uD83C\uDDEC", // Singapore
            "SH" to "\uD83C\uDDF8\uD83C\uDDED", // Saint Helena
            "SI" to "\uD83C\uDDF8\uD83C\uDDEE", // Slovenia
            "SJ" to "\uD83C\uDDF3\uD83C\uDDF4", // Svalbard and Jan Mayen - uses Norway flag
            "SK" to "\uD83C\uDDF8\uD83C\uDDF0", // Slovakia
            "SL" to "\uD83C\uDDF8\uD83C\uDDF1", // Sierra Leone
            "SM" to "\uD83C\uDDF8\uD83C\uDDF2", // San Marino
            "SN" to "\uD83C\uDDF8\uD83C\uDDF3", // Senegal
            "SO" to "\uD83C\uDDF8\uD83C\uDDF4", // Somalia
            "SR" to "\uD83C\uDDF8\uD83C\uDDF7", // Suriname
            "SS" to "\uD83C\uDDF8\uD83C\uDDF8", // South Sudan
            "ST" to "\uD83C\uDDF8\uD83C\uDDF9", // Sao Tome and Principe
            "SV" to "\uD83C\uDDF8\uD83C\uDDFB", // El Salvador
            "SX" to "\uD83C\uDDF8\uD83C\uDDFD", // Sint Maarten
            "SY" to "\uD83C\uDDF8\uD83C\uDDFE", // Syria
            "SZ" to "\uD83C\uDDF8\uD83C\uDDFF", // Eswatini
            "TC" to "\uD83C\uDDF9\uD83C\uDDE8", // Turks and Caicos Islands
            "TD" to "\uD83C\uDDF9\uD83C\uDDE9", // Chad
            "TF" to "\uD83C\uDDF9\uD83C\uDDEB", // French Southern Territories
            "TG" to "\uD83C\uDDF9\uD83C\uDDEC", // Togo
            "TH" to "\uD83C\uDDF9\uD83C\uDDED", // Thailand
            "TJ" to "\uD83C\uDDF9\uD83C\uDDEF", // Tajikistan
            "TK" to "\uD83C\uDDF9\uD83C\uDDF0", // Tokelau
            "TL" to "\uD83C\uDDF9\uD83C\uDDF1", // Timor-Leste
            "TM" to "\uD83C\uDDF9\uD83C\uDDF2", // Turkmenistan
            "TN" to "\uD83C\uDDF9\uD83C\uDDF3", // Tunisia
            "TO" to "\uD83C\uDDF9\uD83C\uDDF4", // Tonga
            "TR" to "\uD83C\uDDF9\uD83C\uDDF7", // Turkey
            "TT" to "\uD83C\uDDF9\uD83C\uDDF9", // Trinidad and Tobago
            "TV" to "\uD83C\uDDF9\uD83C\uDDFB", // Tuvalu
            "TW" to "\uD83C\uDDF9\uD83C\uDDFC", // Taiwan
            "TZ" to "\uD83C\uDDF9\uD83C\uDDFF", // Tanzania
            "UA" to "\uD83C\uDDFA\uD83C\uDDE6", // Ukraine
            "UG" to "\uD83C\uDDFA\uD83C\uDDEC", // Uganda
            "UM" to "\uD83C\uDDFA\uD83C\uDDF2", // United States Minor Outlying Islands
            "US" to "\uD83C\uDDFA\uD83C\uDDF8", // United States
            "UY" to "\uD83C\uDDFA\uD83C\uDDFE", // Uruguay
            "UZ" to "\uD83C\uDDFA\uD83C\uDDFF", // Uzbekistan
            "VA" to "\uD83C\uDDFB\uD83C\uDDE6", // Vatican City
            "VC" to "\uD83C\uDDFB\uD83C\uDDE8", // Saint Vincent and the Grenadines
            "VE" to "\uD83C\uDDFB\uD83C\uDDEA", // Venezuela
            "VG" to "\uD83C\uDDFB\uD83C\uDDEC", // British Virgin Islands
            "VI" to "\uD83C\uDDFB\uD83C\uDDEE", // U.S. Virgin Islands
            "VN" to "\uD83C\uDDFB\uD83C\uDDF3", // Vietnam
            "VU" to "\uD83C\uDDFB\uD83C\uDDFA", // Vanuatu
            "WF" to "\uD83C\uDDFC\uD83C\uDDEB", // Wallis and Futuna
            "WS" to "\uD83C\uDDFC\uD83C\uDDF8", // Samoa
            "XK" to "\uD83C\uDDFD\uD83C\uDDF0", // Kosovo
            "YE" to "\uD83C\uDDFE\uD83C\uDDEA", // Yemen
            "YT" to "\uD83C\uDDFE\uD83C\uDDF9", // Mayotte
            "ZA" to "\uD83C\uDDFF\uD83C\uDDE6", // South Africa
            "ZM" to "\uD83C\uDDFF\uD83C\uDDF2", // Zambia
            "ZW" to "\uD83C\uDDFF\uD83C\uDDFC"  // Zimbabwe
        )
    }
}
