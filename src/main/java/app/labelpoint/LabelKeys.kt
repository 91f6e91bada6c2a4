package app.labelpoint

/**
 * Keys that tell whether a set of countries has changed since it was last drawn.
 */
object LabelKeys {

    /** The country codes in order with their continents; equal sets give equal keys. */
    fun keyOf(countries: Map<String, DescriptionDialog>): String =
        countries.entries
            .sortedBy { it.key }
            .joinToString(",") { (code, country) -> "$code:${country.continent}" }
}
