/*
 * Adds a localizeStyle extension to MapboxStyleManager that hands localization to StyleLocalizer
 * and throws for the Mapbox Standard style.
 */
package app.mapbox

import com.mapbox.maps.MapboxStyleManager
import java.util.Locale

fun MapboxStyleManager.localizeStyle(
    locale: Locale,
    layerIds: List<String>? = null,
) {
    // The check is an exact string match on the current style URI.
    if (this.getStyleURI() == "mapbox://styles/mapbox/standard") {
        throw RuntimeException("Mapbox Standard style does not support client-side " +
            "runtime localization. Consider using Mapbox internationalization capability instead: " +
            "https://www.mapbox.com/blog/maps-internationalization-34-languages"
        )
    } else {
        // layerIds, including null, is passed through unchanged.
        StyleLocalizer.localize(locale, this, layerIds)
    }
}
