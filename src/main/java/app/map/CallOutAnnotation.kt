package app.map

import android.content.Context
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.ViewAnnotationAnchor
import com.mapbox.maps.ViewAnnotationOptions
import com.mapbox.maps.viewannotation.ViewAnnotationManager
import com.mapbox.maps.viewannotation.annotationAnchor
import com.mapbox.maps.viewannotation.geometry

/**
 * The card shown over a tapped map feature: its "callOutTitle" and "icon-url" image in
 * [callOutView], placed above the feature's point (centred on it with [centre]). A tap on the
 * card calls [onCallOutClicked] with the feature.
 */
class CallOutAnnotation(
    context: Context,
    private val viewAnnotationManager: ViewAnnotationManager,
    val feature: Feature,
    private val centre: Boolean = false,
    private val callOutView: MapboxCallOutView = MapboxCallOutView(context),
    private val onCallOutClicked: (Feature) -> Unit = {},
) {
    /** Whether the card is on the map. */
    var isShown: Boolean = false
        private set

    /** Puts the card on the map, fading it in with [animate]; a feature without a point shows nothing. */
    @JvmOverloads
    fun show(animate: Boolean = false) {
        val point = feature.geometry() as? Point ?: return
        remove()
        callOutView.bind(
            MapboxCallOutView.MapboxCallOutViewComponent(
                feature = feature,
                animate = animate,
                imageUrl = if (feature.hasNonNullValueForProperty("icon-url")) feature.getStringProperty("icon-url") else null,
                layer = if (feature.hasNonNullValueForProperty("layer")) feature.getStringProperty("layer") else "",
                onCallOutClicked = onCallOutClicked,
            )
        )
        val options = ViewAnnotationOptions.Builder()
            .geometry(point)
            .allowOverlap(true)
            .annotationAnchor {
                anchor(if (centre) ViewAnnotationAnchor.CENTER else ViewAnnotationAnchor.BOTTOM)
                offsetY(if (centre) 0.0 else PIN_OFFSET * callOutView.resources.displayMetrics.density)
            }
            .build()
        viewAnnotationManager.addViewAnnotation(callOutView, options)
        isShown = true
    }

    /** Takes the card off the map. */
    fun remove() {
        viewAnnotationManager.removeViewAnnotation(callOutView)
        isShown = false
    }

    private companion object {
        /** Height of a footprint pin in dp; the card sits above it. */
        const val PIN_OFFSET = 40.0
    }
}
