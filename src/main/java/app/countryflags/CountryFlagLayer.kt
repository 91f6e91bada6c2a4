/*
 * Draws countries on a Mapbox style as one fill layer per continent, each fed by its own GeoJSON
 * source, plus the "country-flags-layer" of flag points. setCountries replaces the shared country
 * map, and refresh acts only when LabelKeys.keyOf of that map differs from the last key it stored.
 * A refresh adds the layers and fills the flag source at once. It also launches a coroutine that
 * parses country features on Dispatchers.Default and writes the continent sources back on Main.
 */
package app.countryflags

import android.content.Context
import app.labelpoint.DescriptionDialog
import app.labelpoint.LabelKeys
import app.map.addFillLayer
import app.map.addLayer
import app.map.fadeLayers
import app.map.getOrCreateGeoJsonSource
import app.map.hideLayer
import app.map.setLayerOpacity
import com.zenvalio.core.util.FlagRenderer
import com.zenvalio.core.util.getHexColorString
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.maps.Style
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate

class CountryFlagLayer(
    private val context: Context
) {
    /**
     * Jobs start on Default for parsing and switch to Main before touching the style.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * Keyed by country code; setCountries replaces it wholesale, and refresh and the feature
     * builders read it.
     */
    private val flagsByCountry = mutableMapOf<String, DescriptionDialog>()
    /**
     * Null until the first refresh that gets past the key check.
     */
    private var lastStyleHash: String? = null

    /**
     * Null and empty input both leave the map empty, so the next refresh that passes its key check
     * hides every layer.
     */
    fun setCountries(countries: Map<String, DescriptionDialog>?) {
        flagsByCountry.clear()
        countries?.let {
            flagsByCountry.putAll(it)
        }
    }

    companion object LayerIds {
        /**
         * For example, "EU" gives "country-polygons-layer_EU" and "country-polygons-source_EU".
         * Layers and sources are matched only by these strings.
         */
        private fun layerId(continentCode: String): String =
            "country-polygons-layer_${continentCode}"

        private fun sourceId(continentCode: String): String =
            "country-polygons-source_${continentCode}"
    }

    /**
     * Returns false with no style work when the key is unchanged, otherwise true. The continent
     * sources are filled later by the coroutine, after the flag source has already been set.
     */
    fun refresh(style: Style): Boolean {
        // Nothing to do while the countries are unchanged since the last refresh
        if (lastStyleHash == LabelKeys.keyOf(flagsByCountry)) return false
        lastStyleHash = LabelKeys.keyOf(flagsByCountry)
        addLayers(style)
        scheduleFlagUpdate(style)
        updateFlagSource(style)
        // The layers were added just above, so an empty map adds them and then hides them again.
        if (flagsByCountry.isEmpty()) removeLayers(style)
        return true
    }

    private fun scheduleFlagUpdate(style: Style): Boolean {
        // Features are built off the main thread, the style is updated on it
        // Works on a copy so building features does not iterate the live map.
        val flagsCopy = flagsByCountry.toMutableMap()
        scope.launch(Dispatchers.Default) {
            val countryFeatures = flagsCopy.toCountryFeatures()
            withContext(Dispatchers.Main) {
                // Continents with at least one country get a new collection; other continent
                // sources are emptied below.
                val featuresByContinent = countryFeatures.groupBy { feature ->
                    feature.countryFeature.second.continent
                }
                // Each source id comes from the country's own continent string, so a code missing
                // from allContinents gets a source but no fill layer.
                featuresByContinent.forEach { (continent, features) ->
                    val source = style.getOrCreateGeoJsonSource(
                        LayerIds.sourceId(continent)
                    )

                    // Each country gives the Feature parsed from its geoJson and tagged with its
                    // countryCode.
                    val geometryEntities = features.map { it.features }

                    val updatedFlagFeatureCollection =
                        geometryEntities.let { FeatureCollection.fromFeatures(it) }

                    source.featureCollection(updatedFlagFeatureCollection)
                }
                ContinentData.allContinents.filter { it.continent !in featuresByContinent }.forEach {
                    style.getOrCreateGeoJsonSource(LayerIds.sourceId(it.continent))
                        .featureCollection(FeatureCollection.fromFeatures(emptyList<Feature>()))
                }

                // This reads the live map, not flagsCopy, so if setCountries has emptied it since
                // the launch, no fade runs.
                if (flagsByCountry.isNotEmpty()) {
                    val layerSpecs = buildLayerSpecs()
                    // Fades all continent layer ids, including UNKNOWN, with the value 0.8.
                    fadeLayers(style, layerSpecs.map { it.layerId }, 0.8)
                    setLayerOpacity(style, listOf("country-flags-layer"))
                }
            }
        }
        return true
    }

    private fun updateFlagSource(style: Style) {
        val collection = buildFlagCollection(flagsByCountry.toMutableMap(), style)
        style.getOrCreateGeoJsonSource("country-flags-source").featureCollection(collection)
    }

    fun addLayers(style: Style) {
        // One fill layer per entry of allContinents, each with its continent color and a shared
        // second color from getHexColorString.
        val layerSpecs = buildLayerSpecs()
        layerSpecs.forEach { spec ->
            addFillLayer(
                style,
                spec.layerId,
                spec.sourceId,
                spec.color,
                true,
                getHexColorString(context, 2131100563), 0.7, null, null
            )
        }

        // This is "country-polygons-layer_UNKNOWN", because UNKNOWN is the last entry of
        // allContinents.
        val lastSpecLayerId = buildLayerSpecs().lastOrNull()?.layerId
        addLayer(
            style,
            "country-flags-layer",
            "country-flags-source",
            lastSpecLayerId,
            null,
            null,
            true,
            interpolate {
                linear()
                zoom()
                stop {
                    literal(1.0)
                    literal(0.5)
                }
                stop {
                    literal(2.0)
                    literal(1.0)
                }
            }
        )
    }

    private fun buildFlagCollection(
        flagsByCountry: Map<String, DescriptionDialog>,
        style: Style
    ): FeatureCollection {
        // A country is dropped when it has no position, when FlagRenderer returns no bitmap, or
        // when it sits at exactly 0,0.
        val features = flagsByCountry.mapNotNull { (countryCode, flags) ->
            createFlagFeature(flags, countryCode, style)
        }
        return FeatureCollection.fromFeatures(features)
    }

    /**
     * Rebuilt on every call, so each continent's colorInHex runs again each time.
     */
    private fun buildLayerSpecs(): List<TripCardActions> {
        return ContinentData.allContinents.map { continentData ->
            TripCardActions(
                layerId = LayerIds.layerId(continentData.continent),
                sourceId = LayerIds.sourceId(continentData.continent),
                color = continentData.colorInHex(context)
            )
        }
    }

    /**
     * Runs on Dispatchers.Default over the copied map, one FeaturePerCountry for each entry.
     */
    private fun Map<String, DescriptionDialog>.toCountryFeatures(): List<FeaturePerCountry> =
        map { (countryCode, flags) ->
            FeaturePerCountry(
                countryFeature = Pair(countryCode, flags),
                features = flags.toFeature(countryCode)
            )
        }

    private fun createFlagFeature(flags: DescriptionDialog, countryCode: String, style: Style): Feature? {
        val position = flags.position ?: return null
        val (lat, lng) = position.lat to position.lng

        val bitmap = FlagRenderer().createFlagBitmap(context, countryCode, true) ?: return null
        val iconId = "flag-$countryCode"

        // An existing image under the same id is removed first, so addImage leaves only the newly
        // rendered bitmap.
        if (style.hasStyleImage(iconId)) style.removeStyleImage(iconId)
        style.addImage(iconId, bitmap)

        // The image is registered before this check, so a country at 0,0 keeps its flag image but
        // gets no point.
        if (lat == 0.0 && lng == 0.0) return null
        // fromLngLat takes longitude first, the reverse of the lat/lng pair above.
        val point = Point.fromLngLat(lng, lat)
        return Feature.fromGeometry(point).apply {
            addStringProperty("icon-id", iconId)
        }
    }

    /**
     * Hides every continent fill layer and the flag layer by id.
     */
    private fun removeLayers(style: Style) {
        val layerSpecs = buildLayerSpecs()
        layerSpecs.forEach { hideLayer(style, it.layerId) }
        hideLayer(style, "country-flags-layer")
    }
}

/**
 * Goes through the string form of geoJson, then adds countryCode so each feature carries its
 * country.
 */
private fun DescriptionDialog.toFeature(countryCode: String): Feature {
    val feature = Feature.fromJson(geoJson.toString())
    feature.addStringProperty("countryCode", countryCode)
    return feature
}
