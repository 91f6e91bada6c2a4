/*
 * Pairs a country's code and data with its parsed Feature for continent grouping.
 */
package app.countryflags

import app.labelpoint.DescriptionDialog
import com.mapbox.geojson.Feature

data class FeaturePerCountry(
    val countryFeature: Pair<String, DescriptionDialog>, val features: Feature
)
