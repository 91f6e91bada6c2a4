/*
 * Reports eligibility from the default locale's country: the three listed codes are ineligible,
 * and any other code, including an empty one, is eligible.
 */
package app.locale

import java.util.Locale

object CountryChecker {
    fun isEligibleCountry(): Boolean {
        val countryCode = Locale.getDefault().country.uppercase(Locale.getDefault())
        return when (countryCode) {
            "US" -> false
            "LR" -> false
            "MM" -> false
            else -> true
        }
    }
}
