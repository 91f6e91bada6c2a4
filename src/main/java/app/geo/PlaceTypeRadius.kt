/*
 * Maps a place type name to a radius, with larger divisions getting larger values, from 5.0 for
 * suburbs up to 1500.0 for countries.
 */
package app.geo

import java.util.Locale

class PlaceTypeRadius(private val placeType: String?) {

    val radius: Double
        get() {
            // A null type and any unlisted name both give 2.0. Locale.ROOT keeps lowercasing
            // independent of the device language, so "CITY" still yields 15.0.
            val type = placeType?.lowercase(Locale.ROOT) ?: return 2.0

            return when (type) {
                "city" -> 15.0
                "region" -> 100.0
                "state" -> 300.0
                "province" -> 300.0
                "county" -> 50.0
                "municipality" -> 15.0
                "district" -> 15.0
                "subdistrict" -> 15.0
                "borough" -> 5.0
                "suburb" -> 5.0
                "neighbourhood" -> 5.0
                "quarter" -> 5.0
                "country" -> 1500.0
                else -> 2.0
            }
        }
}
