/*
 * Exposes a single Mapbox map through the MapProvider facets by assigning the same MapboxMap
 * instance to most of the interface-typed properties. The viewport comes from the MapController
 * instead. The attribution module is built lazily from the map, the telemetry and the geofencing
 * consent.
 */
package app.mapcore

import app.mapcore.delegates.MapAttributionDelegate
import app.mapcore.delegates.MapCameraOps
import app.mapcore.delegates.MapDelegate
import app.mapcore.delegates.MapExtensions
import app.mapcore.delegates.MapGeofenceOps
import app.mapcore.delegates.MapGeofencingConsentOps
import app.mapcore.delegates.MapProvider
import app.mapcore.delegates.MapScale
import app.mapcore.delegates.MapTelemetryOps
import app.mapcore.delegates.MapViewport
import com.mapbox.maps.MapController
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.MapboxStyleManager
import com.mapbox.maps.Style
import com.mapbox.maps.geofencing.MapGeofencingConsent
import com.mapbox.maps.module.MapTelemetry

/**
 * Mapbox implementation of the MapProvider interface
 */
class MapboxMapProvider(
    val mapboxMap: MapboxMap,
    mapController: MapController,
    telemetry: MapTelemetry,
    mapGeofencingConsent: MapGeofencingConsent
) : MapProvider {
    /**
     * These assignments compile only because MapboxMap is assignable to each declared type, so all
     * these properties share one map instance.
     */
    override val camera: MapCameraOps = mapboxMap
    override val gestures: MapScale = mapboxMap
    override val telemetry: MapTelemetryOps = mapboxMap

    /**
     * Built on first access; inside the lambda, telemetry is the constructor's MapTelemetry
     * parameter, which shadows the property of the same name.
     */
    override val coreModule : MapAttributionDelegate by lazy {
        GeofencingHelper(
            mapboxMap,
            telemetry,
            mapGeofencingConsent
        )
    }
    private val annotations: MapGeofenceOps = mapboxMap
    override val viewport: MapViewport = mapController
    override val delegate: MapDelegate = mapboxMap
    private val style: MapGeofencingConsentOps = mapboxMap

    override val styleManager: MapboxStyleManager = mapboxMap

    override val extensions: MapExtensions = mapboxMap


    /**
     * Forwards to the map's asynchronous getStyle, so the callback runs once a style is available
     * rather than necessarily before this returns.
     */
    override fun fetchStyle(callback: (Style) -> Unit) {
        mapboxMap.getStyle { style ->
            callback(style)
        }
    }
}
