/*
 * Keeps a fixed, ordered list of continent codes, each paired with a function that turns a Context
 * into a hex color string. AS, NA, AN and UNKNOWN share defaultColorInHex, which reads its color
 * through getHexColorString. The other codes return literal strings. CountryFlagLayer builds one
 * fill layer per entry, in this order.
 */
package app.countryflags

import android.content.Context
import com.zenvalio.core.util.getHexColorString

data class ContinentData(
    val continent: String,
    val colorInHex: (Context) -> String
) {
    companion object {
        private val asia = ContinentData("AS", ::defaultColorInHex)
        private val europe = ContinentData("EU") { "#0e86b5" }
        private val africa = ContinentData("AF") { "#0e9ecd" }
        private val northAmerica = ContinentData("NA", ::defaultColorInHex)
        private val southAmerica = ContinentData("SA") { "#0e86b5" }
        private val oceania = ContinentData("OC") { "#0e86b5" }
        private val antarctica = ContinentData("AN", ::defaultColorInHex)
        /**
         * UNKNOWN is in allContinents, so it gets its own layer and source like any real
         * continent.
         */
        private val unknownContinent = ContinentData("UNKNOWN", ::defaultColorInHex)

        val allContinents: List<ContinentData> = listOf(
            asia,
            europe,
            africa,
            northAmerica,
            southAmerica,
            oceania,
            antarctica,
            unknownContinent
        )

        fun defaultColorInHex(context: Context): String {
            return getHexColorString(context, 2131099804)
        }
    }
}
