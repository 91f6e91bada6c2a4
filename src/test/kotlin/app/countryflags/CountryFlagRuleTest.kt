/*
 * Tests CountryFlagLayer on a loaded Mapbox style under Robolectric, and the
 * AccountGeoJsonUnpackerService taken from the Koin graph. setCountries takes DescriptionDialog
 * entries keyed by country code, each holding a shape and a continent code. refresh then fills one
 * GeoJSON source per continent, named country-polygons-source_ plus the continent, and sets the
 * visibility of the matching layers. Source contents are polled with awaitTrue, while layer
 * visibility is read at once.
 */
package app.countryflags

import app.labelpoint.AccountGeoJsonUnpackerService
import app.labelpoint.DescriptionDialog
import app.labelpoint.LabelPoint
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.layers.properties.generated.Visibility
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSourceAs
import com.zenvalio.testing.AppTestBase
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Each visited country outlined on its continent's layer, looked up in the bundled shapes. */
class CountryFlagRuleTest : AppTestBase() {
    /**
     * Every country gets the same triangle, so the features can only be told apart by the
     * countryCode property they carry after refresh.
     */
    private fun shape(code: String) = Json.parseToJsonElement(
        """{"type":"Feature","properties":{"code":"$code"},"geometry":{"type":"Polygon","coordinates":[[[0,40],[5,40],[5,45],[0,40]]]}}"""
    ).jsonObject

    /** A map's loaded style and a flag layer for it. */
    private fun styleAndLayer(): Pair<Style, CountryFlagLayer> {
        val context = RuntimeEnvironment.getApplication()
        val map = MapView(context).mapboxMap
        // Idling the main looper lets the MapView load its style before getStyle, whose result is
        // asserted non-null with !!.
        ShadowLooper.idleMainLooper()
        return map.getStyle()!! to CountryFlagLayer(context)
    }

    @Test
    fun visitedCountriesAreOutlinedOnTheirContinentsLayer() {
        val (style, layer) = styleAndLayer()
        // Without label points (the flag images need the device's emoji font) no flag is placed.
        layer.setCountries(
            mapOf(
                "FR" to DescriptionDialog(shape("FR"), null, "EU"),
                "MC" to DescriptionDialog(shape("MC"), null, "EU"),
                "JP" to DescriptionDialog(shape("JP"), null, "AS"),
            )
        )
        // refresh returns true when it changed the style; a second call with unchanged countries
        // returns false.
        assertTrue(layer.refresh(style))
        assertTrue(awaitTrue { style.getSourceAs<GeoJsonSource>("country-polygons-source_EU")?.features?.size == 2 })
        // FR and MC share the EU source and are expected in the order they were passed in.
        assertEquals(
            listOf("FR", "MC"),
            style.getSourceAs<GeoJsonSource>("country-polygons-source_EU")!!.features.map { it.getStringProperty("countryCode") },
        )
        assertEquals("JP", style.getSourceAs<GeoJsonSource>("country-polygons-source_AS")!!.features.single().getStringProperty("countryCode"))
        assertEquals(Visibility.VISIBLE, style.getLayer("country-polygons-layer_EU")!!.visibility)

        // The same countries are not drawn again; none hides the layers.
        assertFalse(layer.refresh(style))
        // A null set of countries hides both the flag layer and the continent layers, and refresh
        // still reports a change.
        layer.setCountries(null)
        assertTrue(layer.refresh(style))
        assertEquals(Visibility.NONE, style.getLayer("country-flags-layer")!!.visibility)
        assertEquals(Visibility.NONE, style.getLayer("country-polygons-layer_EU")!!.visibility)
    }

    @Test
    fun continentWithoutCountriesLeftIsEmptied() {
        val (style, layer) = styleAndLayer()
        layer.setCountries(mapOf("FR" to DescriptionDialog(shape("FR"), null, "EU"), "JP" to DescriptionDialog(shape("JP"), null, "AS")))
        assertTrue(layer.refresh(style))
        assertTrue(awaitTrue { style.getSourceAs<GeoJsonSource>("country-polygons-source_AS")?.features?.size == 1 })

        // Japan is no longer visited, so Asia's outline goes.
        layer.setCountries(mapOf("FR" to DescriptionDialog(shape("FR"), null, "EU")))
        assertTrue(layer.refresh(style))
        // The AS source is expected to remain but hold no features, since !! requires it to exist.
        assertTrue(awaitTrue { style.getSourceAs<GeoJsonSource>("country-polygons-source_AS")!!.features.isEmpty() })
    }

    @Test
    fun visitedCountryCodesAreLookedUpInTheBundledShapes() {
        val unpacker = GlobalContext.get().get<AccountGeoJsonUnpackerService>()
        // Codes match in any case. "fr" and "FR" give a single FR key, "XX" has no bundled shape
        // and is dropped, and keys come back upper-case in first-seen order.
        val found = runBlocking { unpacker.unpack(listOf("fr", "XX", "FR", "jp")) }
        assertEquals(listOf("FR", "JP"), found.keys.toList())
        assertEquals("EU", found.getValue("FR").continent)
        assertEquals(LabelPoint(138.3, 36.2), found.getValue("JP").position)
    }
}
